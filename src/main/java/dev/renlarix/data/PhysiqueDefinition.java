package dev.renlarix.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;

/**
 * A natural physique, loaded from {@code data/<ns>/physiques/*.json}.
 */
public record PhysiqueDefinition(
    String name,
    int weight,                 // relative roll weight; higher appears more often
    List<String> favours,       // paths that flow better
    List<String> resists,       // paths that flow worse
    Map<String, Double> attributes,
    Map<String, Double> modifiers,
    String description
) {
    /**
     * Only name is required. The default weight of 10 rolls as "Uncommon", shown green.
     */
    public static final Codec<PhysiqueDefinition> CODEC = RecordCodecBuilder.create(i -> i.group(
        Codec.STRING.fieldOf("name").forGetter(PhysiqueDefinition::name),
        Codec.INT.optionalFieldOf("weight", 10).forGetter(PhysiqueDefinition::weight),
        Codec.STRING.listOf().optionalFieldOf("favours", List.of()).forGetter(PhysiqueDefinition::favours),
        Codec.STRING.listOf().optionalFieldOf("resists", List.of()).forGetter(PhysiqueDefinition::resists),
        Codec.unboundedMap(Codec.STRING, Codec.DOUBLE).optionalFieldOf("attributes", Map.of())
            .forGetter(PhysiqueDefinition::attributes),
        Codec.unboundedMap(Codec.STRING, Codec.DOUBLE).optionalFieldOf("modifiers", Map.of())
            .forGetter(PhysiqueDefinition::modifiers),
        Codec.STRING.optionalFieldOf("description", "").forGetter(PhysiqueDefinition::description)
    ).apply(i, PhysiqueDefinition::new));

    /**
     * How well this body carries a path: favoured paths flow at 1.25,
     * resisted ones at 0.85, the rest unchanged.
     */
    public double affinity(String path) {
        // favours is checked first, so a path listed in both favours and resists gets 1.25.
        if (favours.contains(path)) return 1.25;
        if (resists.contains(path)) return 0.85;
        return 1.0;
    }

    /**
     * A missing key gives 0.0, so callers treat absence as no effect.
     */
    public double modifier(String key) { return modifiers.getOrDefault(key, 0.0); }

    /** Colour by rarity, which follows from weight. */
    public net.minecraft.ChatFormatting colour() {
        // The tiers are 40 and up, 12 to 39, 5 to 11, 2 to 4, and below 2. They must stay in line
        // with rarityName().
        if (weight >= 40) return net.minecraft.ChatFormatting.GRAY;        // common
        if (weight >= 12) return net.minecraft.ChatFormatting.GREEN;
        if (weight >= 5)  return net.minecraft.ChatFormatting.AQUA;        // rare
        if (weight >= 2)  return net.minecraft.ChatFormatting.LIGHT_PURPLE; // exceptional
        return net.minecraft.ChatFormatting.GOLD;                           // heaven-sent
    }

    public String rarityName() {
        // These thresholds repeat colour(), so change both together.
        if (weight >= 40) return "Common";
        if (weight >= 12) return "Uncommon";
        if (weight >= 5)  return "Rare";
        if (weight >= 2)  return "Exceptional";
        return "Heaven-Sent";
    }
}
