package dev.renlarix.world;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Where the cave heavens sit, as {@code pos → tier}, keyed by dimension,
 * so the Qi bonus at a position can be looked up by distance.
 */
public final class CaveHeavenTracker {

    private CaveHeavenTracker() {}

    /** dimension → (cave pos → tier). */
    private static final Map<ResourceKey<Level>, Map<BlockPos, Integer>> CAVES = new HashMap<>();
    /**
     * This record is not used by any code in this class.
     */
    private record Cave(BlockPos pos, int tier) {}

    public static void add(Level level, BlockPos pos, int tier) {
        CAVES.computeIfAbsent(level.dimension(), k -> new HashMap<>()).put(pos.immutable(), tier);
    }

    public static void remove(Level level, BlockPos pos) {
        Map<BlockPos, Integer> m = CAVES.get(level.dimension());
        if (m != null) m.remove(pos);
    }

    /**
     * The Qi bonus a cave heaven gives at {@code pos}: that of the richest
     * tier whose radius covers it. 0 if out of range.
     */
    public static float bonusAt(Level level, BlockPos pos) {
        Map<BlockPos, Integer> m = CAVES.get(level.dimension());
        if (m == null || m.isEmpty()) return 0f;
        float best = 0f;
        for (var e : m.entrySet()) {
            int tier = e.getValue();
            double r = radiusFor(tier);
            // Squared distance against squared radius; a position exactly on the edge counts as
            // covered.
            if (e.getKey().distSqr(pos) > r * r) continue;
            best = Math.max(best, qiFor(tier));
        }
        return best;
    }

    /**
     * Tier 1 covers 14 blocks and tier 3 covers 26.
     */
    public static double radiusFor(int tier) { return 8 + tier * 6.0; }
    /**
     * Tier 1 gives 0.18 and tier 3 gives 0.54; bonuses from overlapping caves do not add up.
     */
    public static float  qiFor(int tier)     { return 0.18f * tier; }

    public static void clear() { CAVES.clear(); }
}
