/*
 * Maps dao path ids, bloodline aspects and a caster's method and technique paths to effect
 * colours. Each lookup ends in of, which switches on the exact string and unpacks a 0xRRGGBB int
 * into a Vector3f of floats in 0..1. Several ids share one colour, and any id not listed falls to
 * a pale default. forAspect and forCaster only choose which path id to hand to of.
 */
package dev.renlarix.cultivation;

import org.joml.Vector3f;

/**
 * One shared palette of effect colours for dao paths.
 */
public final class PathPalette {

    private PathPalette() {}

    /** RGB in 0..1 for a path id; unknown ids get a default colour. */
    public static Vector3f of(String path) {
        // Matching is exact and case-sensitive, so "Flame" falls through to the default colour.
        return switch (path) {
            case "flame", "emberleaf"      -> rgb(0xF07038);
            case "frost", "water"          -> rgb(0x8FD6E8);
            case "lightning"               -> rgb(0xE8E070);
            case "wind", "escape"          -> rgb(0xC8E0D8);
            case "earth"                   -> rgb(0xB08858);
            case "wood"                    -> rgb(0x88C860);
            case "blood", "slaughter"      -> rgb(0xC02830);
            case "bone"                    -> rgb(0xE8E0C8);
            case "devil"                   -> rgb(0x8A2ADC);
            case "shadow"                  -> rgb(0x4A3A66);
            case "reflection"              -> rgb(0xB8D8E8);
            case "poison"                  -> rgb(0x88C038);
            case "moon"                    -> rgb(0xD8D0F0);
            case "star", "spirit", "aperture" -> rgb(0x7CE0C0);
            case "space"                   -> rgb(0x9868D8);
            case "dream", "wisdom"         -> rgb(0xD8A8E6);
            case "devour", "demon", "dark" -> rgb(0x503060);
            case "sealing"                 -> rgb(0xC9A227);
            case "law"                     -> rgb(0xE8C868);
            case "fate", "time"            -> rgb(0xB07840);
            case "dao", "violet"           -> rgb(0x9040C0);
            case "sound"                   -> rgb(0x70C0E0);
            case "rebirth", "vitality"     -> rgb(0xF09098);
            case "sword"                   -> rgb(0xD8E8F0);
            case "heretical"               -> rgb(0x803048);
            case "body", "strength", "battle" -> rgb(0xE09850);
            default                        -> rgb(0xD8D0C0);
        };
    }

    /** Colour for a bloodline aspect. */
    public static Vector3f forAspect(String aspect) {
        // Unknown aspects borrow the spirit colour, not the default from of.
        return switch (aspect) {
            case "solar"   -> of("flame");
            case "lunar"   -> of("moon");
            case "verdant" -> of("wood");
            case "adamant" -> of("earth");
            case "tempest" -> of("lightning");
            case "deathly" -> of("devour");
            default        -> of("spirit");
        };
    }

    /**
     * The colour a caster's effects use: the martial method wins over the
     * technique's own path, unless it is missing, empty or {@code neutral}.
     */
    public static Vector3f forCaster(String methodPath, String techniquePath) {
        // With method "neutral" and technique "frost" the result is the frost colour; with method
        // "blood" and technique "frost" it is the blood colour.
        String c = (methodPath == null || methodPath.isEmpty() || methodPath.equals("neutral"))
            ? techniquePath : methodPath;
        return of(c);
    }

    private static Vector3f rgb(int hex) {
        // Each byte is divided by 255; for 0xF07038, red 0xF0 is 240, giving about 0.941, green
        // 0x70 is 112, giving 0.439, and blue 0x38 is 56, giving 0.220.
        return new Vector3f(((hex >> 16) & 0xFF) / 255f, ((hex >> 8) & 0xFF) / 255f, (hex & 0xFF) / 255f);
    }
}
