/*
 * Describes one technique fusion as decoded from JSON by CODEC: a list of input ids and a result
 * id, with a mastery gate, an essence cost and text fields.
 */
package dev.renlarix.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

public record FusionDefinition(
        List<String> inputs,
        String result,
        int minMastery,
        double essenceCost,
        String source,
        String description
) {
    /**
     * inputs and result are required; min_mastery defaults to 3 and essence_cost to 0.0.
     */
    public static final Codec<FusionDefinition> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.listOf().fieldOf("inputs").forGetter(FusionDefinition::inputs),
            Codec.STRING.fieldOf("result").forGetter(FusionDefinition::result),
            Codec.INT.optionalFieldOf("min_mastery", 3).forGetter(FusionDefinition::minMastery),
            Codec.DOUBLE.optionalFieldOf("essence_cost", 0.0).forGetter(FusionDefinition::essenceCost),
            Codec.STRING.optionalFieldOf("source", "").forGetter(FusionDefinition::source),
            Codec.STRING.optionalFieldOf("description", "").forGetter(FusionDefinition::description)
    ).apply(i, FusionDefinition::new));
}
