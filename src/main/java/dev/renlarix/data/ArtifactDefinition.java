/*
 * Describes one forgeable item read from a JSON data file and decodes it with a codec that fills
 * in fixed defaults for missing optional keys. A helper turns the grade into a chat colour for
 * display.
 */
package dev.renlarix.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;

/**
 * A forgeable artifact or furnace, loaded from JSON, with a grade, its
 * ingredients and the effects it grants.
 */
public record ArtifactDefinition(
        String name,
        String kind,
        int grade,                        // shown by gradeColor(); 5 and up are gold
        List<String> ingredients,
        double difficulty,
        int minProfessionLevel,           // 0 = anyone can attempt
        Map<String, Double> effects,      // EffectId -> value
        String source,
        String description
) {
    /**
     * Only name, kind and ingredients are required. An absent grade becomes 1, difficulty 0.3 and
     * min_profession_level 0, effects becomes an empty map, and source and description become
     * empty strings, so a minimal file decodes as grade 1.
     */
    public static final Codec<ArtifactDefinition> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("name").forGetter(ArtifactDefinition::name),
            Codec.STRING.fieldOf("kind").forGetter(ArtifactDefinition::kind),
            Codec.INT.optionalFieldOf("grade", 1).forGetter(ArtifactDefinition::grade),
            Codec.STRING.listOf().fieldOf("ingredients").forGetter(ArtifactDefinition::ingredients),
            Codec.DOUBLE.optionalFieldOf("difficulty", 0.3).forGetter(ArtifactDefinition::difficulty),
            Codec.INT.optionalFieldOf("min_profession_level", 0).forGetter(ArtifactDefinition::minProfessionLevel),
            Codec.unboundedMap(Codec.STRING, Codec.DOUBLE).optionalFieldOf("effects", Map.of()).forGetter(ArtifactDefinition::effects),
            Codec.STRING.optionalFieldOf("source", "").forGetter(ArtifactDefinition::source),
            Codec.STRING.optionalFieldOf("description", "").forGetter(ArtifactDefinition::description)
    ).apply(i, ArtifactDefinition::new));

    public ChatFormatting gradeColor() {
        // Grades 1 to 4 each get their own colour; every other value, including 0 or a negative
        // grade, falls to the default and shows gold.
        return switch (grade) {
            case 1 -> ChatFormatting.GRAY;
            case 2 -> ChatFormatting.GREEN;
            case 3 -> ChatFormatting.AQUA;
            case 4 -> ChatFormatting.LIGHT_PURPLE;
            default -> ChatFormatting.GOLD;
        };
    }
}
