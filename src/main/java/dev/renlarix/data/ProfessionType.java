/*
 * Lists the four professions with their display text and colour. It also maps a profession level
 * to a tier number and a tier name, using the same thresholds of 6, 15, 25 and 40.
 */
package dev.renlarix.data;

import net.minecraft.ChatFormatting;

public enum ProfessionType {

    ALCHEMY("Alchemy", "I Shall Seal the Heavens", ChatFormatting.GREEN,
            "Refine pills in a furnace. Heat is the whole craft.", true),
    FORMATION("Formation Arts", "Martial God Asura", ChatFormatting.AQUA,
            "Lay arrays into the ground that hold, ward, and kill.", true),
    INSCRIPTION("Inscription", "Ancient Godly Monarch", ChatFormatting.LIGHT_PURPLE,
            "Cut laws into objects and make them permanent.", true),
    REFINEMENT("Refinement", "Reverend Insanity", ChatFormatting.GOLD,
            "Forge treasures and hollow out spaces that should not fit.", true);

    public final String displayName;
    public final String source;
    public final ChatFormatting color;
    public final String blurb;
    public final boolean implemented;

    ProfessionType(String displayName, String source, ChatFormatting color, String blurb, boolean implemented) {
        this.displayName = displayName;
        this.source = source;
        this.color = color;
        this.blurb = blurb;
        this.implemented = implemented;
    }

    /**
     * Checks thresholds from the top down: 14 gives "Adept", 15 gives "Master", and any level
     * below 6, negatives included, gives "Apprentice". Keep these thresholds in step with tierOf.
     */
    public static String tierName(int level) {
        if (level >= 40) return "Venerable";
        if (level >= 25) return "Grandmaster";
        if (level >= 15) return "Master";
        if (level >= 6) return "Adept";
        return "Apprentice";
    }

    /**
     * Same thresholds as tierName, returned as a number from 0 to 4; for example, 25 gives 3.
     */
    public static int tierOf(int level) {
        if (level >= 40) return 4;
        if (level >= 25) return 3;
        if (level >= 15) return 2;
        if (level >= 6) return 1;
        return 0;
    }

    /**
     * Matches the constant name case-insensitively, not displayName: "formation" finds FORMATION,
     * while "Formation Arts" or null give null.
     */
    public static ProfessionType byName(String name) {
        for (ProfessionType t : values()) if (t.name().equalsIgnoreCase(name)) return t;
        return null;
    }
}
