/*
 * Keeps per-technique cooldowns on the client as ticks remaining, counted down by tick() and read
 * back as raw ticks or as a display fraction.
 */
package dev.renlarix.client;

import java.util.HashMap;
import java.util.Map;

/**
 * Client-side mirror of technique cooldowns, ticked down locally.
 * Values are ticks remaining.
 */
public final class ClientCooldowns {
    private ClientCooldowns() {}

    private static final Map<String, Integer> REMAINING = new HashMap<>();

    public static void set(String techniqueId, int ticks) {
        REMAINING.put(techniqueId, ticks);
    }

    public static int remaining(String techniqueId) {
        return REMAINING.getOrDefault(techniqueId, 0);
    }

    /** Fraction left (0..1) over a full cooldown. */
    public static float fraction(String techniqueId, int fullTicks) {
        // Example: 30 ticks left of a 60-tick cooldown gives 0.5. A non-positive full length
        // yields 0 rather than dividing by zero.
        if (fullTicks <= 0) return 0f;
        return Math.max(0f, Math.min(1f, remaining(techniqueId) / (float) fullTicks));
    }

    public static void tick() {
        // Each call takes one tick off every entry, then drops any at zero or below; an absent id
        // reads as 0 remaining.
        REMAINING.replaceAll((id, t) -> t - 1);
        REMAINING.values().removeIf(t -> t <= 0);
    }

    public static void clear() { REMAINING.clear(); }
}
