/*
 * Describes one astral star decoded from JSON, with its layer, constellation, binding difficulty,
 * attribute values and an optional granted technique, and maps the layer onto display colours.
 * Both colour helpers group layers in the same pairs, so a star's chat colour and tint always fall
 * in the same band.
 */
package dev.renlarix.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;

import net.minecraft.ChatFormatting;

public record AstralStarDefinition(
        String name,
        int layer,                    // 1-10
        String constellation,
        double bindDifficulty,
        Map<String, Double> attributes,
        String grantsTechnique,
        String path,                  // defaults to neutral
        String source,
        String description
) {
    /**
     * Only name and layer are required. bind_difficulty defaults to 0.30, attributes to an empty
     * map and path to neutral, and the text fields default to empty strings.
     */
    public static final Codec<AstralStarDefinition> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("name").forGetter(AstralStarDefinition::name),
            Codec.INT.fieldOf("layer").forGetter(AstralStarDefinition::layer),
            Codec.STRING.optionalFieldOf("constellation", "").forGetter(AstralStarDefinition::constellation),
            Codec.DOUBLE.optionalFieldOf("bind_difficulty", 0.30).forGetter(AstralStarDefinition::bindDifficulty),
            Codec.unboundedMap(Codec.STRING, Codec.DOUBLE).optionalFieldOf("attributes", Map.of()).forGetter(AstralStarDefinition::attributes),
            Codec.STRING.optionalFieldOf("grants_technique", "").forGetter(AstralStarDefinition::grantsTechnique),
            Codec.STRING.optionalFieldOf("path", "neutral").forGetter(AstralStarDefinition::path),
            Codec.STRING.optionalFieldOf("source", "").forGetter(AstralStarDefinition::source),
            Codec.STRING.optionalFieldOf("description", "").forGetter(AstralStarDefinition::description)
    ).apply(i, AstralStarDefinition::new));

    public ChatFormatting layerColor() {
        // Layers pair up, so 1 and 2 share gray; anything outside 1 to 8, including 0, falls to
        // gold.
        return switch (layer) {
            case 1, 2 -> ChatFormatting.GRAY;
            case 3, 4 -> ChatFormatting.GREEN;
            case 5, 6 -> ChatFormatting.AQUA;
            case 7, 8 -> ChatFormatting.LIGHT_PURPLE;
            default -> ChatFormatting.GOLD; // 9-10
        };
    }

    public int tint() {
        // Uses the same bands as layerColor, returned as packed int colours for rendering.
        return switch (layer) {
            case 1, 2 -> 0xFFBFC6D0;
            case 3, 4 -> 0xFF9BE39B;
            case 5, 6 -> 0xFF8FE6F0;
            case 7, 8 -> 0xFFE2A9FF;
            default -> 0xFFFFD766;
        };
    }
}
