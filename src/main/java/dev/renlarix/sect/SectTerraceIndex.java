package dev.renlarix.sect;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * The spirit terraces of every sect, indexed by dimension.
 *
 * <p>{@link #bonusAt} is a plain map read, so it is cheap to ask often.
 */
public final class SectTerraceIndex {

    private SectTerraceIndex() {}

    public record Terrace(UUID sect, BlockPos hall, int radius) {}

    /** dimension id -> terraces in it */
    private static final Map<String, Map<UUID, Terrace>> BY_DIMENSION = new ConcurrentHashMap<>();

    /** Rebuilt from scratch out of the sects' current data. */
    public static void refresh(SectData data) {
        // Clearing first means a sect that has lost its terrace drops out. Readers may briefly see
        // an empty index during a rebuild.
        BY_DIMENSION.clear();
        for (Sect sect : data.all()) {
            if (!sect.has("SPIRIT_TERRACE")) continue;
            BY_DIMENSION.computeIfAbsent(sect.dimension(), k -> new ConcurrentHashMap<>())
                    .put(sect.id(), new Terrace(sect.id(), sect.hall(), sect.radius()));
        }
    }

    /**
     * The fraction a given spot is worth off the spirit terraces.
     * Zero outside every one of them.
     */
    public static float bonusAt(Level level, BlockPos pos) {
        // Keys are the dimension id as a string, the same form refresh() stores from
        // sect.dimension().
        Map<UUID, Terrace> terraces = BY_DIMENSION.get(level.dimension().location().toString());
        if (terraces == null || terraces.isEmpty()) return 0f;
        for (Terrace t : terraces.values()) {
            int r = t.radius();
            // The radius is widened to long before squaring so large radii cannot overflow int.
            // The test is inclusive, and the bonus is a flat 0.22 that does not stack when
            // terraces overlap.
            if (t.hall().distSqr(pos) <= (long) r * (long) r) return 0.22f;
        }
        return 0f;
    }

    public static void clear() { BY_DIMENSION.clear(); }
}
