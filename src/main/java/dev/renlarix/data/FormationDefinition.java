/*
 * Holds one formation as decoded from JSON by CODEC and maps its grade to a chat color for
 * display.
 */
package dev.renlarix.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;

public record FormationDefinition(
        String name,
        int grade,
        List<String> ingredients,
        double difficulty,
        int minProfessionLevel,
        double radius,
        int durationTicks,
        Map<String, Double> effects,
        String source,
        String description
) {
    /**
     * name and ingredients are required. The other keys default to grade 1, difficulty 0.3, min
     * profession level 0, radius 8.0 and 24000 duration ticks, which is 20 minutes at the standard
     * 20 ticks per second. effects maps free string keys to numbers.
     */
    public static final Codec<FormationDefinition> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("name").forGetter(FormationDefinition::name),
            Codec.INT.optionalFieldOf("grade", 1).forGetter(FormationDefinition::grade),
            Codec.STRING.listOf().fieldOf("ingredients").forGetter(FormationDefinition::ingredients),
            Codec.DOUBLE.optionalFieldOf("difficulty", 0.3).forGetter(FormationDefinition::difficulty),
            Codec.INT.optionalFieldOf("min_profession_level", 0).forGetter(FormationDefinition::minProfessionLevel),
            Codec.DOUBLE.optionalFieldOf("radius", 8.0).forGetter(FormationDefinition::radius),
            Codec.INT.optionalFieldOf("duration_ticks", 24000).forGetter(FormationDefinition::durationTicks),
            Codec.unboundedMap(Codec.STRING, Codec.DOUBLE).optionalFieldOf("effects", Map.of()).forGetter(FormationDefinition::effects),
            Codec.STRING.optionalFieldOf("source", "").forGetter(FormationDefinition::source),
            Codec.STRING.optionalFieldOf("description", "").forGetter(FormationDefinition::description)
    ).apply(i, FormationDefinition::new));

    /**
     * Grades 1 to 4 each get their own color; 5 and above, as well as 0 or negative grades, fall
     * to GOLD.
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
