/*
 * Describes one cultivation realm as decoded from JSON: its index, name and level count, its
 * essence and combat numbers, and a nested record of breakthrough settings.
 */
package dev.renlarix.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * RealmManager keys realms by index, so two files with the same index collide there.
 */
public record RealmDefinition(
        int index,
        String name,
        int levels,
        double baseMaxEssence,
        double maxEssencePerLevel,
        double essenceRegenPerTick,
        double healthBonus,
        double damageBonus,
        Breakthrough breakthrough
) {

    /**
     * index, name, levels, base_max_essence, essence_regen_per_tick and breakthrough must be
     * present, or decoding fails. max_essence_per_level, health_bonus and damage_bonus default to
     * 0.0 when absent.
     */
    public static final Codec<RealmDefinition> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("index").forGetter(RealmDefinition::index),
            Codec.STRING.fieldOf("name").forGetter(RealmDefinition::name),
            Codec.INT.fieldOf("levels").forGetter(RealmDefinition::levels),
            Codec.DOUBLE.fieldOf("base_max_essence").forGetter(RealmDefinition::baseMaxEssence),
            Codec.DOUBLE.optionalFieldOf("max_essence_per_level", 0.0).forGetter(RealmDefinition::maxEssencePerLevel),
            Codec.DOUBLE.fieldOf("essence_regen_per_tick").forGetter(RealmDefinition::essenceRegenPerTick),
            Codec.DOUBLE.optionalFieldOf("health_bonus", 0.0).forGetter(RealmDefinition::healthBonus),
            Codec.DOUBLE.optionalFieldOf("damage_bonus", 0.0).forGetter(RealmDefinition::damageBonus),
            Breakthrough.CODEC.fieldOf("breakthrough").forGetter(RealmDefinition::breakthrough)
    ).apply(i, RealmDefinition::new));

    /**
     * Breakthrough settings carried by a realm; only essence_cost is required in the data.
     */
    public record Breakthrough(
            double essenceCost,
            boolean requiresSpiritVein,
            double baseSuccessChance,
            double minQiDensity,
            boolean setsFoundation
    ) {
        /**
         * Missing fields fall back to no spirit vein required, a success chance of 0.9, a qi
         * density floor of 0.0 and sets_foundation false.
         */
        public static final Codec<Breakthrough> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.DOUBLE.fieldOf("essence_cost").forGetter(Breakthrough::essenceCost),
                Codec.BOOL.optionalFieldOf("requires_spirit_vein", false).forGetter(Breakthrough::requiresSpiritVein),
                Codec.DOUBLE.optionalFieldOf("base_success_chance", 0.9).forGetter(Breakthrough::baseSuccessChance),
                Codec.DOUBLE.optionalFieldOf("min_qi_density", 0.0).forGetter(Breakthrough::minQiDensity),
                Codec.BOOL.optionalFieldOf("sets_foundation", false).forGetter(Breakthrough::setsFoundation)
        ).apply(i, Breakthrough::new));
    }
}
