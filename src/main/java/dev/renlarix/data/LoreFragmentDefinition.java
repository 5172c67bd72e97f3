package dev.renlarix.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.ChatFormatting;

/**
 * One lore fragment, loaded from {@code data/<ns>/lore/*.json}.
 *
 * <p>{@code sequence} gives the reading order of the fragments.
 *
 * <p>{@code found_in} decides where a fragment can be rolled: {@code any}
 * fragments turn up anywhere, the rest only in the place they name.
 */
public record LoreFragmentDefinition(
    String title,
    String text,
    String author,
    int sequence,
    String foundIn,
    String tone
) {
    /**
     * Only title and text are required. For example, a file holding just those two reads as
     * sequence 0, found_in "any" and tone "neutral", so it shows in aqua.
     */
    public static final Codec<LoreFragmentDefinition> CODEC = RecordCodecBuilder.create(i -> i.group(
        Codec.STRING.fieldOf("title").forGetter(LoreFragmentDefinition::title),
        Codec.STRING.fieldOf("text").forGetter(LoreFragmentDefinition::text),
        Codec.STRING.optionalFieldOf("author", "").forGetter(LoreFragmentDefinition::author),
        Codec.INT.optionalFieldOf("sequence", 0).forGetter(LoreFragmentDefinition::sequence),
        Codec.STRING.optionalFieldOf("found_in", "any").forGetter(LoreFragmentDefinition::foundIn),
        Codec.STRING.optionalFieldOf("tone", "neutral").forGetter(LoreFragmentDefinition::tone)
    ).apply(i, LoreFragmentDefinition::new));

    /** Colour by how the page reads; unknown tones fall back to aqua. */
    public ChatFormatting colour() {
        // The match is exact and case-sensitive. "Warning", and the default "neutral", both fall
        // to aqua.
        return switch (tone) {
            case "warning"    -> ChatFormatting.RED;
            case "reverent"   -> ChatFormatting.GOLD;
            case "heretical"  -> ChatFormatting.DARK_PURPLE;
            case "mundane"    -> ChatFormatting.GRAY;
            default           -> ChatFormatting.AQUA;
        };
    }
}
