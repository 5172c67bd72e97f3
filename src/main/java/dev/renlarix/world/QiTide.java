package dev.renlarix.world;

import net.minecraft.world.level.Level;

/**
 * THE HOUR. The time of day and the weather, as a multiplier on qi for each aspect.
 */
public final class QiTide {

    private QiTide() {}

    /** The usual gain when the hour suits an aspect. */
    public static final double PEAK = 0.30;
    /** The usual loss when the hour is against an aspect. */
    public static final double TROUGH = 0.12;

    /** The tide for an aspect, at this moment. Never below 0.5. */
    public static double multiplier(Level level, String aspect) {
        // Day time keeps counting across days, so the modulo folds it to one day.
        long t = level.getDayTime() % 24000;
        // Minecraft day: 0 dawn, 6000 noon, 12000 sunset, 18000 midnight.
        boolean midnight = t >= 13000 && t < 23000;
        boolean noon = t > 4000 && t < 8000;
        boolean dawnOrDusk = t < 2000 || t > 23000;
        boolean sunset = t >= 11000 && t < 13500;
        boolean deepNight = t >= 17000 && t < 19000;
        boolean storm = level.isThundering();
        boolean rain = level.isRaining();

        double m = 1.0;
        switch (aspect) {
            case "solar" -> {
                if (noon) m += PEAK; else if (midnight) m -= TROUGH;
                if (rain) m -= 0.06; // cloud turns the hour
            }
            case "lunar" -> {
                if (deepNight) m += PEAK; else if (noon) m -= TROUGH;
                // And a touch more toward the new moon.
                double phase = Math.abs(level.getMoonPhase() - 4) / 8.0;
                m += (0.5 - phase) * 0.2;
            }
            case "verdant" -> { if (dawnOrDusk) m += PEAK; if (rain) m += PEAK * 0.5; }
            case "adamant" -> { if (sunset) m += PEAK; if (storm) m -= TROUGH; }
            // Storm is checked before rain, because thundering levels also report raining. A storm
            // gives +0.45, never +0.45+0.18.
            case "tempest" -> { if (storm) m += PEAK * 1.5; else if (rain) m += PEAK * 0.6; else if (noon) m -= TROUGH; }
            // Deathly wants deep night; noon unsettles it.
            case "deathly" -> { if (deepNight) m += PEAK; else if (noon) m -= 0.18; }
            // Unknown aspects, including an empty string, read as exactly 1.0.
            default -> {}
        }
        // The largest sum from these cases is 1.45, for tempest in a storm. The floor here only
        // matters if these penalties grow.
        return Math.max(0.5, m); // never so far below as to read as punishment
    }

    /** A noticing, for the scroll. */
    public static String describe(Level level, String aspect) {
        double m = multiplier(level, aspect);
        if (m >= 1.25) return "The hour strongly favours it.";
        if (m >= 1.08) return "The hour favours it.";
        if (m <= 0.9) return "The hour is against it.";
        return "The hour is indifferent.";
    }
}
