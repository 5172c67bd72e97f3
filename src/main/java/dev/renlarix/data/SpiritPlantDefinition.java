/*
 * Describes one spirit-plant species decoded from JSON. It turns the family string and the grade
 * number into display values: a tint, a name colour and a family label. Families the two switches
 * don't list fall back to white and to the raw family text, and any grade outside 1 to 4 shows
 * gold.
 */
package dev.renlarix.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.ChatFormatting;

/**
 * One spirit-plant species, loaded from data. The family picks the tint and
 * the family label; the grade picks the name colour.
 */
public record SpiritPlantDefinition(
        String name,
        String family,                  // groups visually and lore-wise
        int grade,                      // 1-4 coloured individually; anything higher shows gold
        int model,                      // model variant, default 0
        String habitat,
        String source,
        String description
) {

    /**
     * name and family are required; grade defaults to 1, model to 0 and the text fields to empty.
     */
    public static final Codec<SpiritPlantDefinition> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("name").forGetter(SpiritPlantDefinition::name),
            Codec.STRING.fieldOf("family").forGetter(SpiritPlantDefinition::family),
            Codec.INT.optionalFieldOf("grade", 1).forGetter(SpiritPlantDefinition::grade),
            Codec.INT.optionalFieldOf("model", 0).forGetter(SpiritPlantDefinition::model),
            Codec.STRING.optionalFieldOf("habitat", "").forGetter(SpiritPlantDefinition::habitat),
            Codec.STRING.optionalFieldOf("source", "").forGetter(SpiritPlantDefinition::source),
            Codec.STRING.optionalFieldOf("description", "").forGetter(SpiritPlantDefinition::description)
    ).apply(i, SpiritPlantDefinition::new));

    /** RGB tint picked per family; white for unknown families. */
    public int tint() {
        // Matching is exact and case-sensitive, so "Emberleaf" falls to the default. A new family
        // needs an entry both here and in familyLabel. Values are six-digit hex RGB with no alpha.
        return switch (family) {
            case "emberleaf"  -> 0xF0925A;
            case "frostbell"  -> 0x9FD8E6;
            case "ironvein"   -> 0xC8785A;
            case "stillheart" -> 0xB48CE6;
            case "bloodthorn" -> 0xC04048;
            case "starfall"   -> 0xAFD8F0;
            case "dreamcap"   -> 0xD8A8E6;
            case "cloudmoss"  -> 0xA8E6B4;
            default           -> 0xFFFFFF;
        };
    }

    public ChatFormatting gradeColor() {
        // Grades of 0 and below also land on the default, so they show gold just like grades above
        // 4.
        return switch (grade) {
            case 1 -> ChatFormatting.GRAY;
            case 2 -> ChatFormatting.GREEN;
            case 3 -> ChatFormatting.AQUA;
            case 4 -> ChatFormatting.LIGHT_PURPLE;
            default -> ChatFormatting.GOLD;
        };
    }

    public String familyLabel() {
        // Unknown families show their raw family string in place of a descriptive label.
        return switch (family) {
            case "emberleaf"  -> "Emberleaf  -  flame and vigour";
            case "frostbell"  -> "Frostbell  -  cold and preservation";
            case "ironvein"   -> "Ironvein  -  body forging";
            case "stillheart" -> "Stillheart  -  purging and breakthrough";
            case "bloodthorn" -> "Bloodthorn  -  blood and forbidden work";
            case "starfall"   -> "Starfall  -  soul and insight";
            case "dreamcap"   -> "Dreamcap  -  dream and comprehension";
            case "cloudmoss"  -> "Cloudmoss  -  essence and regeneration";
            default           -> family;
        };
    }
}
