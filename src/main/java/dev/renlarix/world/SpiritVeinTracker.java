package dev.renlarix.world;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * A registry of the Spirit Veins currently alive in each dimension, kept on the server side only.
 */
public final class SpiritVeinTracker {

    private SpiritVeinTracker() {}

    private static final Map<ResourceKey<Level>, Set<BlockPos>> VEINS = new ConcurrentHashMap<>();

    /** Influence falls off linearly to nothing at this distance. */
    public static final double RADIUS = 24.0;

    public static void add(Level level, BlockPos pos) {
        // Clients never add or remove entries, so the map holds server-side veins only.
        if (level.isClientSide()) {
            return;
        }
        // The position is stored immutably because mutable BlockPos values change under a set.
        VEINS.computeIfAbsent(level.dimension(), k -> ConcurrentHashMap.newKeySet()).add(pos.immutable());
    }

    public static void remove(Level level, BlockPos pos) {
        if (level.isClientSide()) {
            return;
        }
        Set<BlockPos> set = VEINS.get(level.dimension());
        if (set != null) {
            // Removal needs a position equal to the stored one. Removing an unknown position does
            // nothing.
            set.remove(pos);
        }
    }

    /** Bonus from the nearest known vein, 1 at the vein and 0 at RADIUS or beyond. */
    public static float bonusAt(Level level, BlockPos pos) {
        Set<BlockPos> set = VEINS.get(level.dimension());
        if (set == null || set.isEmpty()) {
            return 0f;
        }
        double radiusSq = RADIUS * RADIUS;
        // Starting at the squared radius means anything at or beyond the radius is ignored without
        // a separate check.
        double best = radiusSq;
        for (BlockPos vein : set) {
            double d = vein.distSqr(pos);
            if (d < best) {
                best = d;
            }
        }
        if (best >= radiusSq) {
            return 0f;
        }
        // Linear falloff to nothing at the edge.
        return (float) (1.0 - Math.sqrt(best) / RADIUS);
    }

    /** A copy of the known veins in this dimension. */
    public static Set<BlockPos> knownVeins(Level level) {
        // The returned copy can be changed without affecting the registry.
        return new HashSet<>(VEINS.getOrDefault(level.dimension(), Set.of()));
    }

    /** Forgets every known vein. */
    public static void clear() {
        VEINS.clear();
    }
}
