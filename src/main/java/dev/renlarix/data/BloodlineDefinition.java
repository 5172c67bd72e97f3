/*
 * Describes one bloodline as decoded from JSON by CODEC, including its nested PartialForm list,
 * and adds static helpers that map a purity number to a milestone level from 0 to 5 and name that
 * level. Passive keys link the helpers: passive reads a key's value from the definition's map,
 * passiveMilestone gives the level a key belongs to, and passiveLabel gives its display text.
 * color picks a chat color from the path string.
 */
package dev.renlarix.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;

public record BloodlineDefinition(
        String name,
        String path,
        List<String> feedCores,
        double purityPerCore,
        Map<String, Double> attributesAtFull,
        String transformationTechnique,
        Map<String, Double> passives,
        List<PartialForm> forms,
        String source,
        String description
) {
    /**
     * Only name is required, and every other key falls back to the default given here. A file with
     * just a name decodes to path "neutral", no feed cores, 4.0 purity per core and empty maps and
     * lists. The JSON key "transformation" fills transformationTechnique.
     */
    public static final Codec<BloodlineDefinition> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.STRING.fieldOf("name").forGetter(BloodlineDefinition::name),
            Codec.STRING.optionalFieldOf("path", "neutral").forGetter(BloodlineDefinition::path),
            Codec.STRING.listOf().optionalFieldOf("feed_cores", List.of()).forGetter(BloodlineDefinition::feedCores),
            Codec.DOUBLE.optionalFieldOf("purity_per_core", 4.0).forGetter(BloodlineDefinition::purityPerCore),
            Codec.unboundedMap(Codec.STRING, Codec.DOUBLE).optionalFieldOf("attributes_at_full", Map.of()).forGetter(BloodlineDefinition::attributesAtFull),
            Codec.STRING.optionalFieldOf("transformation", "").forGetter(BloodlineDefinition::transformationTechnique),
            Codec.unboundedMap(Codec.STRING, Codec.DOUBLE).optionalFieldOf("passives", Map.of()).forGetter(BloodlineDefinition::passives),
            PartialForm.CODEC.listOf().optionalFieldOf("forms", List.of()).forGetter(BloodlineDefinition::forms),
            Codec.STRING.optionalFieldOf("source", "").forGetter(BloodlineDefinition::source),
            Codec.STRING.optionalFieldOf("description", "").forGetter(BloodlineDefinition::description)
    ).apply(inst, BloodlineDefinition::new));

    /**
     * A key the passives map does not hold reads as 0.0, so callers cannot tell a missing passive
     * from one set to zero.
     */
    public double passive(String key) {
        return passives.getOrDefault(key, 0.0);
    }

    /**
     * Scans the list in order, so with duplicate ids the first form wins. An unknown id gives
     * null, which callers must check.
     */
    public PartialForm form(String id) {
        for (PartialForm f : forms) if (f.id().equals(id)) return f;
        return null;
    }

    public record PartialForm(
            String id,
            String name,
            int milestone,
            String visual,
            double upkeep,
            Map<String, Double> attributes,
            String description
    ) {
        /**
         * id and name are required; a form without the other keys sits at milestone 2, with an
         * "aura" visual and an upkeep of 2.0.
         */
        public static final Codec<PartialForm> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                Codec.STRING.fieldOf("id").forGetter(PartialForm::id),
                Codec.STRING.fieldOf("name").forGetter(PartialForm::name),
                Codec.INT.optionalFieldOf("milestone", 2).forGetter(PartialForm::milestone),
                Codec.STRING.optionalFieldOf("visual", "aura").forGetter(PartialForm::visual),
                Codec.DOUBLE.optionalFieldOf("upkeep", 2.0).forGetter(PartialForm::upkeep),
                Codec.unboundedMap(Codec.STRING, Codec.DOUBLE).optionalFieldOf("attributes", Map.of()).forGetter(PartialForm::attributes),
                Codec.STRING.optionalFieldOf("description", "").forGetter(PartialForm::description)
        ).apply(inst, PartialForm::new));
    }


    /**
     * Thresholds are tested from the top down, so each bound is inclusive: 50 gives 3 while 49.9
     * gives 2. Anything under 10 gives 0, including negative values and NaN, for which every
     * comparison is false.
     */
    public static int milestone(double purity) {
        if (purity >= 100) return 5;
        if (purity >= 75)  return 4;
        if (purity >= 50)  return 3;
        if (purity >= 25)  return 2;
        if (purity >= 10)  return 1;
        return 0;
    }

    /**
     * Level 0 and any value outside 1 to 5 fall to "Dormant", so any int, including milestone's
     * results, gets a name.
     */
    public static String milestoneName(int level) {
        return switch (level) {
            case 1 -> "Stirring";
            case 2 -> "Awakened";
            case 3 -> "Manifest";
            case 4 -> "Ascendant";
            case 5 -> "Atavism";
            default -> "Dormant";
        };
    }

    /**
     * Unknown keys default to milestone 1, and so do night_vision and step_height, which have no
     * case here.
     */
    public static int passiveMilestone(String key) {
        return switch (key) {
            case "fire_immunity", "fall_immunity", "water_breathing" -> 2;
            case "thorns", "freeze_immunity", "regeneration" -> 3;
            case "lifesteal", "soul_defense" -> 4;
            case "second_wind" -> 5;
            default -> 1;
        };
    }

    public static String passiveLabel(String key) {
        return switch (key) {
            case "fire_immunity" -> "Immune to fire and lava";
            case "water_breathing" -> "Breathes water";
            case "fall_immunity" -> "Takes no fall damage";
            case "freeze_immunity" -> "Cannot be frozen";
            case "thorns" -> "Attackers are burned by your blood";
            case "regeneration" -> "Blood knits itself closed";
            case "lifesteal" -> "Melee blows feed you";
            case "soul_defense" -> "Blood shields the soul";
            case "second_wind" -> "Rises once from a killing blow";
            case "night_vision" -> "Sees in the dark";
            case "step_height" -> "Walks over obstacles";
            // Keys without a label are shown with underscores turned into spaces, so "double_jump"
            // becomes "double jump".
            default -> key.replace('_', ' ');
        };
    }

    /**
     * Unlisted paths, including the codec default "neutral", map to GOLD.
     */
    public ChatFormatting color() {
        return switch (path) {
            case "flame" -> ChatFormatting.RED;
            case "frost", "water" -> ChatFormatting.AQUA;
            case "lightning" -> ChatFormatting.YELLOW;
            case "blood", "slaughter" -> ChatFormatting.DARK_RED;
            case "dao", "star" -> ChatFormatting.LIGHT_PURPLE;
            default -> ChatFormatting.GOLD;
        };
    }
}
