package dev.renlarix.world;

import dev.renlarix.sect.SectEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.biome.Biome;

/**
 * QI DENSITY, a reading of how thick the ambient qi is at a position.
 *
 * <p>Every position gets a real number, and the veins raise it rather than gate it.
 *
 * <p>What goes into a reading:
 * <ul>
 *   <li>a slow regional wave, broad enough to make nearby chunks agree with each other;</li>
 *   <li>altitude;</li>
 *   <li>the biome, since some are simply rich;</li>
 *   <li>the nearest vein;</li>
 *   <li>and, in a real level, the dimension, great sites, caves, blessed land, sect terraces,
 *   the hour and how much has been drawn from the chunk.</li>
 * </ul>
 */
public final class QiDensity {

    private static final TagKey<Biome> HIGH_QI = TagKey.create(Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath("sundered_firmament", "high_qi"));

    /** Cell size of the local wave, in blocks; the regional wave uses four times this. */
    private static final int CELL = 96;

    private QiDensity() {}

    /** Ambient qi density at {@code pos}. */
    public static float at(LevelAccessor level, BlockPos pos) {
        // The seed comes from the dimension type's hash, so every level of one type shares a wave.
        // A plain LevelAccessor (one that is not a Level, as in world generation) uses seed 0.
        long seed = level instanceof Level l
                ? l.dimensionTypeRegistration().hashCode() : 0L;

        // Region cell coordinates are computed here but not read again below; the waves derive
        // their own cells.
        int regionX = Math.floorDiv(pos.getX(), CELL);
        int regionZ = Math.floorDiv(pos.getZ(), CELL);

        // A base wave shared by everything in a region, blended with a small local one so two
        // neighbouring cultivators do not read identically but also do not read at random.
        float region = interpolated(seed, pos.getX(), pos.getZ(), CELL * 4);
        // XOR with a constant gives the local wave a different hash grid from the regional one.
        // Otherwise both would sample the same lattice points at every 96th block.
        float local = interpolated(seed ^ 0x5DEECE66DL, pos.getX(), pos.getZ(), CELL);
        // Both waves are in 0..1, so the blend is also 0..1. For example, region 0.8 and local 0.2
        // give 0.52 + 0.07 = 0.59.
        float qi = region * 0.65f + local * 0.35f;

        // Altitude. Below y=0 the qi thins; above y=80 it rises, up to +0.2 at y=160.
        float altitude = pos.getY() < 0 ? -0.15f
                : (float) Math.min(0.2, Math.max(0.0, (pos.getY() - 80) / 400.0));

        // Caves, blessed land and sect terraces each add their own bonus.
        float caveHeaven = level instanceof Level l
                ? CaveHeavenTracker.bonusAt(l, pos) : 0f;
        float blessedLand = level instanceof Level l
                ? BlessedLandTracker.bonusAt(l, pos) : 0f;
        float terrace = level instanceof Level l
                ? SectEffects.terraceBonus(l, pos) : 0f;

        // The nearest dragon vein is the main source.
        float vein = DragonVeins.at(level, pos);

        // Biomes tagged high_qi add a flat bonus.
        float biome = level.getBiome(pos).is(HIGH_QI) ? 0.3f : 0.0f;

        // The dimension scales the land reading.
        float regional = level instanceof Level l
                ? RegionTraits.qiMultiplier(l) : 1.0f;

        // The vein dominates at 75%. Land can add at most 0.25, since clamp01(1*0.85+0.1)=0.95
        // gives 0.2375. With no vein and land at 0.5, the result is 0.1325.
        qi = vein * 0.75f + clamp01(qi * 0.85f + 0.1f) * 0.25f;
        // Great sites add on top of the scaled land reading.
        float site = GreatSites.bonusAt(level, pos);
        // Only the clamped part is scaled by the dimension. Site, cave, blessed and terrace
        // bonuses are added afterwards, so the result can exceed 1.
        qi = clamp01(qi + altitude + biome) * regional + site + caveHeaven + blessedLand + terrace;

        // The hour, the weather and heavenly phenomena scale the result for the ground's aspect,
        // then whatever has been drawn from this chunk is taken off.
        if (level instanceof Level l) {
            // This branch runs only for a real Level. Worldgen-style accessors get the unscaled,
            // undrained reading and no 0.02 floor.
            String aspect = QiAspect.at(l, pos);
            double timed = QiTide.multiplier(l, aspect)
                    * HeavenlyPhenomena.multiplierFor(aspect);
            // Depletion is at most 0.34, so this factor stays between 0.66 and 1.
            double drained = 1.0 - QiDepletion.at(l, pos);
            // The floor keeps a fully drained or off-hour reading from reaching zero.
            return (float) Math.max(0.02, qi * timed * drained);
        }
        return qi;
    }

    /** A word for a density, for displays and messages. */
    public static String describe(float qi) {
        // Thresholds are checked in ascending order. Anything from 0.8 up, including readings
        // above 1, is "Blessed".
        if (qi < 0.2f) return "Barren";
        if (qi < 0.35f) return "Thin";
        if (qi < 0.5f) return "Common";
        if (qi < 0.65f) return "Rich";
        if (qi < 0.8f) return "Abundant";
        return "Blessed";
    }

    /** Smooth interpolation over a cell size, from a hashed grid. */
    private static float interpolated(long seed, int x, int z, int cell) {
        // floorDiv keeps cells aligned across zero. For x=-1 and cell 96, x0 is -1, not 0.
        int x0 = Math.floorDiv(x, cell), z0 = Math.floorDiv(z, cell);
        // The fraction is in [0,1). For x=-1, cell 96, it is (-1+96)/96 ≈ 0.99.
        float fx = smooth((x - (float) x0 * cell) / cell);
        float fz = smooth((z - (float) z0 * cell) / cell);
        float a = hash(seed, x0, z0), b = hash(seed, x0 + 1, z0);
        float c = hash(seed, x0, z0 + 1), d = hash(seed, x0 + 1, z0 + 1);
        return lerp(lerp(a, b, fx), lerp(c, d, fx), fz);
    }

    private static float hash(long seed, int x, int z) {
        // Each axis is multiplied by a different odd constant, so that (x,z) and (z,x) hash
        // differently. The long cast keeps the product from wrapping in int before mixing.
        long h = seed ^ ((long) x * 0x9E3779B97F4A7C15L) ^ ((long) z * 0xC2B2AE3D27D4EB4FL);
        h ^= (h >>> 29);
        h *= 0xBF58476D1CE4E5B9L;
        h ^= (h >>> 32);
        // Sixteen mixed bits are divided by 65535, giving a value in 0..1 inclusive.
        return ((h >>> 8) & 0xFFFF) / 65535f;
    }

    /**
     * Smoothstep has zero slope at 0 and 1, so there are no visible creases at cell edges.
     */
    private static float smooth(float t) { return t * t * (3 - 2 * t); }
    private static float lerp(float a, float b, float t) { return a + (b - a) * t; }
    private static float clamp01(float v) { return Math.max(0f, Math.min(1f, v)); }
}
