/*
 * Holds one Gu as decoded from JSON by CODEC, with helpers that read its rank. They give a name
 * for the essence grade, say whether the rank counts as immortal, and pick a chat color.
 */
package dev.renlarix.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.ChatFormatting;

public record GuDefinition(
        String name,
        int rank,
        String path,
        String technique,
        String appetite,
        int appetiteAmount,
        double hungerPerMinute,
        int capacity,
        List<String> refineFrom,
        double refineDifficulty,
        boolean huntable,
        String habitat,
        String description
) {
    /**
     * name, rank, technique and appetite are required. The rest default to path "neutral",
     * appetite amount 1, hunger 1.2 per minute, capacity 1, no refine inputs, refine difficulty
     * 0.3 and not huntable.
     */
    public static final Codec<GuDefinition> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("name").forGetter(GuDefinition::name),
            Codec.INT.fieldOf("rank").forGetter(GuDefinition::rank),
            Codec.STRING.optionalFieldOf("path", "neutral").forGetter(GuDefinition::path),
            Codec.STRING.fieldOf("technique").forGetter(GuDefinition::technique),
            Codec.STRING.fieldOf("appetite").forGetter(GuDefinition::appetite),
            Codec.INT.optionalFieldOf("appetite_amount", 1).forGetter(GuDefinition::appetiteAmount),
            Codec.DOUBLE.optionalFieldOf("hunger_per_minute", 1.2).forGetter(GuDefinition::hungerPerMinute),
            Codec.INT.optionalFieldOf("capacity", 1).forGetter(GuDefinition::capacity),
            Codec.STRING.listOf().optionalFieldOf("refine_from", List.of()).forGetter(GuDefinition::refineFrom),
            Codec.DOUBLE.optionalFieldOf("refine_difficulty", 0.3).forGetter(GuDefinition::refineDifficulty),
            Codec.BOOL.optionalFieldOf("huntable", false).forGetter(GuDefinition::huntable),
            Codec.STRING.optionalFieldOf("habitat", "").forGetter(GuDefinition::habitat),
            Codec.STRING.optionalFieldOf("description", "").forGetter(GuDefinition::description)
    ).apply(i, GuDefinition::new));

    /**
     * Static, so it can name a grade from a bare rank. Ranks 1 to 8 have names; 9 and above, and 0
     * or negative ranks, fall to "venerable".
     */
    public static String essenceGrade(int rank) {
        return switch (rank) {
            case 1 -> "green copper";
            case 2 -> "red steel";
            case 3 -> "white silver";
            case 4 -> "yellow gold";
            case 5 -> "crystal";
            case 6 -> "green grape immortal";
            case 7 -> "red date immortal";
            case 8 -> "white apricot immortal";
            default -> "venerable";
        };
    }

    /**
     * Rank 6 and above counts as immortal, the same cutoff at which essenceGrade's names gain
     * "immortal".
     */
    public boolean isImmortalGu() {
        return rank >= 6;
    }

    /**
     * Ranks 1 to 5 each get their own color; 6 and up share LIGHT_PURPLE, as do 0 and negative
     * ranks.
     */
    public ChatFormatting rankColor() {
        return switch (rank) {
            case 1 -> ChatFormatting.GREEN;
            case 2 -> ChatFormatting.RED;
            case 3 -> ChatFormatting.WHITE;
            case 4 -> ChatFormatting.YELLOW;
            case 5 -> ChatFormatting.AQUA;
            default -> ChatFormatting.LIGHT_PURPLE;
        };
    }
}
