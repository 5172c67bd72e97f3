package dev.renlarix.world;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * THE BELT. Everything else we have varies by aspect; this varies by GROUND.
 *
 * <p>Each dimension carries its own qi multiplier, deviation rate, astral reach bonus and spirit
 * beast multiplier, plus a name and a line of flavour.
 */
public final class RegionTraits {

    private RegionTraits() {}

    public record Traits(
            /** A covering word, for the scroll. */
            String name,
            /** Multiplies QiDensity in this dimension, before the hour and weather. */
            float qiMultiplier,
            /** Deviation gained per minute here. */
            double deviationPerMinute,
            /** Bonus to astral reach here. */
            int astralReachBonus,
            /** Multiplier for spirit beasts here. */
            double spiritBeastMultiplier,
            /** What the land feels like, for no mechanical reason. */
            String flavour) {}

    /**
     * Overworld values are all neutral, so multiplying by them leaves other readings unchanged.
     */
    private static final Traits OVERWORLD = new Traits("Mortal Realm", 1.0f, 0.0, 0, 1.0,
            "Balanced ground. Nothing here helps you and nothing here hurries you.");

    private static final Traits NETHER = new Traits("Scorched Abyss", 1.65f, 0.012, 0, 1.8,
            "The qi here is thick and burnt. It gathers fast and it scars.");

    private static final Traits END = new Traits("Star Vault", 0.75f, 0.0, 2, 1.4,
            "Thin ground, close sky. Stars answer here that would ignore you below.");

    public static Traits of(Level level) {
        // A null level falls back to the overworld traits instead of failing.
        if (level == null) return OVERWORLD;
        ResourceKey<Level> dim = level.dimension();
        // Dimension keys are compared by reference, which works because Level.NETHER and Level.END
        // are shared constants. Custom dimensions fall through to the overworld.
        if (dim == Level.NETHER) return NETHER;
        if (dim == Level.END) return END;
        return OVERWORLD;
    }

    public static float qiMultiplier(Level level) {
        return of(level).qiMultiplier();
    }

    public static double deviationPerMinute(Level level) {
        return of(level).deviationPerMinute();
    }

    public static int astralReachBonus(Level level) {
        return of(level).astralReachBonus();
    }

    public static double spiritBeastMultiplier(Level level) {
        return of(level).spiritBeastMultiplier();
    }
}
