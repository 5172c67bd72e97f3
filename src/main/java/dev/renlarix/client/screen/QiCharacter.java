package dev.renlarix.client.screen;

import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.ScriptureDefinition;
import dev.renlarix.data.ScriptureManager;

/**
 * The elemental character of the essence, and how it changes over a cultivator's life.
 *
 * Each path reads as a distinct MOTION of the surface: flame leaps, water rolls, lightning flickers,
 * metal and earth hold still, sword cuts in flat planes, dao turns on itself, and the unclassed drift.
 *
 * A previous method leaves an AFTERIMAGE: while its memory lingers, its motion is mixed into the
 * current one in proportion to how much of it remains.
 */
public final class QiCharacter {

    private QiCharacter() {}

    /** The motion a path puts into the surface. */
    public enum Motion { BLAZE, TIDE, SPARK, DRIFT, SPIRAL, SHARD, BLOOM, HUNGER }

    public static Motion motionOf(String path) {
        // A null path is mapped to the empty string so the switch cannot throw; it falls to the
        // default, and so does any unlisted path, giving DRIFT.
        if (path == null) path = "";
        return switch (path) {
            case "flame", "solar", "light", "sun", "sky"        -> Motion.BLAZE;
            case "water", "moon", "dark", "lunar", "frost",
                 "shadow", "reflection"                         -> Motion.TIDE;
            case "lightning", "tempest", "violet", "wind",
                 "inscription", "battle", "escape"              -> Motion.SPARK;
            case "earth", "adamant", "metal", "strength"        -> Motion.DRIFT;
            case "dao", "law", "time", "space", "fate",
                 "aperture", "spirit", "dream"                  -> Motion.SPIRAL;
            case "sword", "star", "slaughter",
                 "sealing", "bone"                              -> Motion.SHARD;
            case "vitality", "wood", "verdant", "rebirth","body",
                 "bloodline", "blood"                           -> Motion.BLOOM;
            case "devour", "deathly", "poison",
                 "heretical", "devil", "demon"                  -> Motion.HUNGER;
            default                                             -> Motion.DRIFT;
        };
    }

    /** The motion a cultivator is practising right now. */
    public static Motion current(CultivatorData data) {
        // A missing scripture gives a null path, which lands on DRIFT through the default case.
        ScriptureDefinition script = ScriptureManager.get(data.getScriptureId());
        return motionOf(script == null ? null : script.path());
    }

    /** The motion of the previously practised method. */
    public static Motion previous(CultivatorData data) {
        return motionOf(data.getPriorMethodPath());
    }

    /** How much of the old method still lingers. */
    public static double blend(CultivatorData data) {
        // Values at or below 0.01 switch blending off in blendedSurface, and at or below 0.05 drop
        // the afterimage from describe.
        return data.getMethodMemory();
    }

    /**
     * The surface offset at a horizontal position, in pixels from the rest line.
     * x is normalised to -1..1 across the globe.
     */
    public static double surface(Motion motion, double xNorm, float time, double amplitude) {
        return switch (motion) {
            // flame leaps: high frequency, rising, unsteady
            case BLAZE -> (Math.sin(xNorm * 7.0 + time * 0.22) * 0.6
                    + Math.sin(xNorm * 13.0 - time * 0.31) * 0.4) * amplitude * 1.4
                    + Math.abs(Math.sin(time * 0.09)) * amplitude * 0.6;

            // water rolls: slow, long, gentle
            case TIDE -> Math.sin(xNorm * 2.2 + time * 0.055) * amplitude * 1.3;

            // lightning flickers: irregular, fast, sudden
            case SPARK -> {
                // The flicker is either zero or a full 2.2 times amplitude, so the surface jumps
                // rather than ramps where the fast wave peaks above 0.72.
                double flicker = Math.sin(xNorm * 19.0 + time * 0.5) > 0.72 ? amplitude * 2.2 : 0;
                yield flicker + Math.sin(xNorm * 3.0 + time * 0.12) * amplitude * 0.4;
            }

            // earth and metal hold still
            case DRIFT -> Math.sin(xNorm * 1.4 + time * 0.02) * amplitude * 0.35;

            // dao turns on itself
            case SPIRAL -> Math.sin(xNorm * 4.0 + time * 0.10)
                           * Math.cos(time * 0.04) * amplitude * 1.1;

            // sword cuts in flat planes: quantised steps
            case SHARD -> {
                double v = Math.sin(xNorm * 3.0 + time * 0.06);
                // Flooring to thirds gives only the steps -1, -2/3, -1/3, 0, 1/3 and 2/3 before
                // scaling; v reaches 1 only at the exact peak.
                yield Math.floor(v * 3.0) / 3.0 * amplitude * 1.5;
            }

            // vitality swells and recedes as one
            case BLOOM -> Math.cos(xNorm * 3.4) * Math.sin(time * 0.07) * amplitude * 1.5;

            // devour draws inward: deep central sag
            case HUNGER -> -Math.exp(-xNorm * xNorm * 2.2)
                           * (1.2 + Math.sin(time * 0.08) * 0.4) * amplitude * 1.6;
        };
    }

    /**
     * The surface offset, with the lingering method layered in.
     * The blend is real mixing, not a switch: the old motion is present in proportion to its weight.
     */
    public static double blendedSurface(CultivatorData data, double xNorm, float time, double amplitude) {
        double mem = blend(data);
        double now = surface(current(data), xNorm, time, amplitude);
        // Below this weight the old motion is skipped entirely, which also saves the second
        // surface evaluation.
        if (mem <= 0.01) return now;

        double was = surface(previous(data), xNorm, time, amplitude);
        // the lingering motion keeps a share, weighted by how much of it remains
        double share = mem * 0.55;
        // The weights do not sum to one. At mem 1 the result is 0.55 now plus 0.55 was, so a full
        // memory damps the current motion rather than replacing it.
        return now * (1.0 - mem * 0.45) + was * share;
    }

    /** A short description of the current character, for the panel. */
    public static String describe(CultivatorData data) {
        String base = switch (current(data)) {
            case BLAZE -> "condensed into a burning core";
            case TIDE -> "settled into slow tides";
            case SPARK -> "restless, flickering";
            case DRIFT -> "still and heavy";
            case SPIRAL -> "turning about itself";
            case SHARD -> "layered in flat planes";
            case BLOOM -> "pulsing outward";
            case HUNGER -> "drawing inward";
        };
        double mem = blend(data);
        // This threshold is higher than the blending cutoff, so a faint memory can move the
        // surface while the text stays silent.
        if (mem <= 0.05) return base;
        String old = switch (previous(data)) {
            case BLAZE -> "embers of an older fire";
            case TIDE -> "an old tide";
            case SPARK -> "old sparks";
            case DRIFT -> "an old stillness";
            case SPIRAL -> "an old turning";
            case SHARD -> "old edges";
            case BLOOM -> "an old blooming";
            case HUNGER -> "an old hunger";
        };
        return base + ", with " + old + " still in it";
    }
}
