/*
 * Describes one desolate beast as a record decoded from JSON, with two helpers that classify its
 * temperament string.
 */
package dev.renlarix.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

/**
 * A desolate beast, loaded from {@code data/<ns>/novel_mobs/*.json}.
 */
public record NovelMobDefinition(
    String name,
    String source,
    String temperament,      // "hostile" | "passive" | anything else counts as neither
    int tier,
    String habitat,
    String path,
    double health,
    double damage,
    double speed,
    List<String> drops,
    String use,
    String description
) {
    /**
     * Only name is required and every other field falls back to a default. A file holding just a
     * name gives tier 1, health 20.0, damage 0.0, speed 0.3, no drops and temperament neutral.
     */
    public static final Codec<NovelMobDefinition> CODEC = RecordCodecBuilder.create(i -> i.group(
        Codec.STRING.fieldOf("name").forGetter(NovelMobDefinition::name),
        Codec.STRING.optionalFieldOf("source", "original").forGetter(NovelMobDefinition::source),
        Codec.STRING.optionalFieldOf("temperament", "neutral").forGetter(NovelMobDefinition::temperament),
        Codec.INT.optionalFieldOf("tier", 1).forGetter(NovelMobDefinition::tier),
        Codec.STRING.optionalFieldOf("habitat", "").forGetter(NovelMobDefinition::habitat),
        Codec.STRING.optionalFieldOf("path", "neutral").forGetter(NovelMobDefinition::path),
        Codec.DOUBLE.optionalFieldOf("health", 20.0).forGetter(NovelMobDefinition::health),
        Codec.DOUBLE.optionalFieldOf("damage", 0.0).forGetter(NovelMobDefinition::damage),
        Codec.DOUBLE.optionalFieldOf("speed", 0.3).forGetter(NovelMobDefinition::speed),
        Codec.STRING.listOf().optionalFieldOf("drops", List.of()).forGetter(NovelMobDefinition::drops),
        Codec.STRING.optionalFieldOf("use", "").forGetter(NovelMobDefinition::use),
        Codec.STRING.optionalFieldOf("description", "").forGetter(NovelMobDefinition::description)
    ).apply(i, NovelMobDefinition::new));

    /** Whether the temperament is hostile. */
    public boolean hostile() { return temperament.equals("hostile"); }
    /**
     * Both checks compare exact, case-sensitive strings, so the default neutral, or a value such
     * as Hostile, makes hostile and passive both false.
     */
    public boolean passive() { return temperament.equals("passive"); }
}
