package dev.renlarix.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;

/**
 * One alchemy recipe, loaded from the "pills" data folder.
 *
 * <p>Effects is a map of named effect keys to numeric amounts.
 */
public record PillDefinition(
        String name,
        int grade,                          // 1-4 coloured individually; anything higher shows gold
        List<String> ingredients,            // ids of the ingredients used in the brew
        double difficulty,                   // defaults to 0.3
        int minProfessionLevel,              // minimum profession level for the recipe to be available
        Map<String, Double> effects,
        String source,
        String description,
        List<String> requiresPills
) {

    /**
     * Only name and ingredients are required; a file missing either fails to parse and is skipped
     * by the loader. Every other field falls back to the default given here, so old files stay
     * valid when a field is added with a default.
     */
    public static final Codec<PillDefinition> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("name").forGetter(PillDefinition::name),
            Codec.INT.optionalFieldOf("grade", 1).forGetter(PillDefinition::grade),
            Codec.STRING.listOf().fieldOf("ingredients").forGetter(PillDefinition::ingredients),
            Codec.DOUBLE.optionalFieldOf("difficulty", 0.3).forGetter(PillDefinition::difficulty),
            Codec.INT.optionalFieldOf("min_profession_level", 0).forGetter(PillDefinition::minProfessionLevel),
            Codec.unboundedMap(Codec.STRING, Codec.DOUBLE).optionalFieldOf("effects", Map.of()).forGetter(PillDefinition::effects),
            Codec.STRING.optionalFieldOf("source", "").forGetter(PillDefinition::source),
            Codec.STRING.optionalFieldOf("description", "").forGetter(PillDefinition::description),
            Codec.STRING.listOf().optionalFieldOf("requires_pills", List.of()).forGetter(PillDefinition::requiresPills)
    ).apply(i, PillDefinition::new));

    /**
     * Grades 1 to 4 get their own colour; 0, negatives and anything above 4 fall to gold.
     */
    public ChatFormatting gradeColor() {
        return switch (grade) {
            case 1 -> ChatFormatting.GRAY;
            case 2 -> ChatFormatting.GREEN;
            case 3 -> ChatFormatting.AQUA;
            case 4 -> ChatFormatting.LIGHT_PURPLE;
            default -> ChatFormatting.GOLD;
        };
    }
}
