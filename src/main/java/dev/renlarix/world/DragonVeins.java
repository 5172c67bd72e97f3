package dev.renlarix.world;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelReader;

/**
 * Dragon's Veins — the ground remembers the shape of things that lived.
 *
 * <p>This is pure geometry, not data. From the world seed, a handful of
 * meandering channels are derived; a place's qi is a function of its distance
 * to the nearest one. Nothing is stored: the channels are recomputed the same
 * way on every call.
 *
 * <p>The lines run roughly east-west and drift north and south.
 */
public final class DragonVeins {

    private DragonVeins() {}

    private static final int VEIN_COUNT = 7;
    /** Distance from a vein's line at which its qi fades to nothing, in blocks. */
    public static final double REACH = 1200.0;
    /** Length scale of a vein's main bend, in blocks. */
    private static final double MEANDER = 2600.0;

    /**
     * The z coordinate of vein {@code vein} at a given x. This is the whole
     * definition of where the veins run — every other method in this class is
     * built on it.
     */
    private static double pathZ(int vein, double x, long seed) {
        // Only the low 16 bits of the seed feed the phase, so seeds that share those bits lay out
        // identical veins.
        double phase = (vein * 7919 + (seed & 0xFFFF)) * 0.001;
        double spacing = 2200.0;
        // Veins are centred on z = 0. For 7 veins, base runs from −7700 (vein 0) to +5500 (vein 6)
        // in steps of 2200.
        double base = (vein - VEIN_COUNT / 2.0) * spacing;
        // Two superposed sine waves give a channel that bends rather than
        // wiggling.
        return base
                + Math.sin(x / (MEANDER) + phase) * 1500.0
                + Math.sin(x / (MEANDER * 0.37) + phase * 2.3) * (MEANDER * 0.2);
    }

    private static double strength(int vein, long seed) {
        // Some lines run richer than others.
        double s = ((vein * 2654435761L + seed) & 0xFFFF) / 65535.0;
        return 0.55 + s * 0.85;
    }

    /**
     * Qi density at a position. Zero is ordinary ground; the peak lies on a
     * vein's line, scaled by that vein's strength. The falloff is squared, so
     * qi drops quickly away from a line.
     */
    public static float at(LevelReader level, BlockPos pos) {
        long seed = seedOf(level);
        double best = 0.0;
        double x = pos.getX(), z = pos.getZ();
        for (int i = 0; i < VEIN_COUNT; i++) {
            // Distance is measured along z only, not perpendicular to the curve, so it overstates
            // how close a vein is where the line bends steeply.
            double d = Math.abs(z - pathZ(i, x, seed));
            if (d > REACH) continue;
            // The falloff is linear then squared. At half of REACH (600 blocks), f is 0.5, so qi
            // is 0.25 × strength.
            double f = 1.0 - d / REACH;
            best = Math.max(best, f * f * strength(i, seed));
        }
        return (float) best;
    }

    /** Distance along z to the nearest vein's line, in blocks. */
    public static double distanceToNearest(LevelReader level, BlockPos pos) {
        long seed = seedOf(level);
        double best = Double.MAX_VALUE;
        for (int i = 0; i < VEIN_COUNT; i++)
            best = Math.min(best, Math.abs(pos.getZ() - pathZ(i, pos.getX(), seed)));
        return best;
    }

    /**
     * Where the nearest vein runs: north or south, and roughly how far.
     */
    public static String bearingToNearest(LevelReader level, BlockPos pos) {
        long seed = seedOf(level);
        int nearest = 0;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < VEIN_COUNT; i++) {
            double d = Math.abs(pos.getZ() - pathZ(i, pos.getX(), seed));
            if (d < best) { best = d; nearest = i; }
        }
        double targetZ = pathZ(nearest, pos.getX(), seed);
        double dz = targetZ - pos.getZ();
        // Within 90 blocks counts as standing on the vein.
        if (Math.abs(dz) < 90) return "You are standing on one.";
        // In Minecraft +z points south, so a vein with larger z lies south.
        String dir = dz > 0 ? "south" : "north";
        return dir + String.format(", about %d blocks", (int) Math.abs(dz));
    }

    /**
     * Whether a position lies close to two or more veins at once.
     */
    public static boolean isNode(LevelReader level, BlockPos pos) {
        long seed = seedOf(level);
        int near = 0;
        for (int i = 0; i < VEIN_COUNT; i++)
            if (Math.abs(pos.getZ() - pathZ(i, pos.getX(), seed)) < REACH * 0.45) near++;
        return near >= 2;
    }

    private static long seedOf(LevelReader level) {
        // Any level that is not a ServerLevel, such as a client level, uses seed 0, so its veins
        // differ from the server's.
        if (level instanceof ServerLevel sl) return sl.getSeed();
        return 0L;
    }
}
