package dev.renlarix.world;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Where the blessed lands are, per dimension, with the aspect, radius and
 * density of each. An in-memory index.
 */
public final class BlessedLandTracker {

    private BlessedLandTracker() {}

    /**
     * Radius is in blocks; density is the peak bonus at the centre.
     */
    public record Land(String aspect, int radius, float density) {}

    /** dimension → origin → land. */
    private static final Map<ResourceKey<Level>, Map<BlockPos, Land>> LANDS = new ConcurrentHashMap<>();

    public static void register(Level level, BlockPos origin, String aspect, int radius, float density) {
        LANDS.computeIfAbsent(level.dimension(), d -> new ConcurrentHashMap<>())
                .put(origin.immutable(), new Land(aspect, radius, density));
    }

    public static void unregister(Level level, BlockPos origin) {
        Map<BlockPos, Land> m = LANDS.get(level.dimension());
        // Removal uses the origin as given; it must equal the registered origin exactly.
        if (m != null) m.remove(origin);
    }

    /**
     * The blessed land covering {@code pos}, if any — the densest among
     * overlapping lands wins.
     */
    public static Land at(Level level, BlockPos pos) {
        Map<BlockPos, Land> m = LANDS.get(level.dimension());
        if (m == null || m.isEmpty()) return null;
        Land best = null;
        double bestD = -1;
        for (var e : m.entrySet()) {
            Land l = e.getValue();
            double r = l.radius();
            // Both sides are squared distances, so no square root is needed; the edge itself
            // counts as covered.
            if (e.getKey().distSqr(pos) > r * r) continue;
            // Among covering lands the highest density wins; ties keep the first one seen, which
            // depends on map order.
            if (l.density() > bestD) { bestD = l.density(); best = l; }
        }
        return best;
    }

    /**
     * The density bonus a position receives from any covering land, weighted
     * by closeness to the centre and fading to nothing at the edge.
     */
    public static float bonusAt(Level level, BlockPos pos) {
        Map<BlockPos, Land> m = LANDS.get(level.dimension());
        if (m == null || m.isEmpty()) return 0f;
        float best = 0f;
        for (var e : m.entrySet()) {
            Land l = e.getValue();
            double d = Math.sqrt(e.getKey().distSqr(pos));
            if (d > l.radius()) continue;
            // Linear falloff: with radius 20 and density 0.6, a position 5 blocks out gets 0.6 ×
            // 0.75 = 0.45.
            float weight = (float) (1.0 - (d / l.radius()));
            // Overlapping lands do not add up; the strongest single bonus is kept.
            best = Math.max(best, l.density() * weight);
        }
        return best;
    }

    public static Map<ResourceKey<Level>, Map<BlockPos, Land>> all() {
        // A read-only view of the live map, not a copy; inner maps can still be changed through
        // it.
        return Collections.unmodifiableMap(LANDS);
    }

    public static void clear() { LANDS.clear(); }
}
