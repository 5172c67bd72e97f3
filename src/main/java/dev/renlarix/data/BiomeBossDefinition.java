/*
 * Describes a biome-bound boss decoded from JSON: its stats, colour palette, escorts, loot table,
 * a scripted list of fight phases and the layout of its den. The two nested records decode phase
 * entries and the lair object with their own codecs, which the outer codec reuses. phaseAt picks
 * which phase applies at the boss's current health fraction.
 */
package dev.renlarix.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

/**
 * A Desolate Beast bound to one biome. Data-driven: {@code phases} script
 * the fight and {@code lair} describes the beast's den.
 */
public record BiomeBossDefinition(
        String name,
        String biome,                  // target biome id
        int tier,
        String archetype,
        List<String> palette,          // hex colours
        double health,
        double damage,
        double armor,
        String path,                   // defaults to neutral
        List<BossPhase> phases,
        LairSpec lair,
        List<String> escorts,
        String lootTable,
        String description
) {
    /**
     * Only name and biome are required; every other field has a default, such as tier 3, health
     * 120 and an empty phase list. The default lair given here equals what LairSpec.CODEC yields
     * for an empty object, so an absent lair and an empty one decode alike.
     */
    public static final Codec<BiomeBossDefinition> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("name").forGetter(BiomeBossDefinition::name),
            Codec.STRING.fieldOf("biome").forGetter(BiomeBossDefinition::biome),
            Codec.INT.optionalFieldOf("tier", 3).forGetter(BiomeBossDefinition::tier),
            Codec.STRING.optionalFieldOf("archetype", "ox_king").forGetter(BiomeBossDefinition::archetype),
            Codec.STRING.listOf().optionalFieldOf("palette", List.of("6A6458", "8A8272", "C9A227")).forGetter(BiomeBossDefinition::palette),
            Codec.DOUBLE.optionalFieldOf("health", 120.0).forGetter(BiomeBossDefinition::health),
            Codec.DOUBLE.optionalFieldOf("damage", 12.0).forGetter(BiomeBossDefinition::damage),
            Codec.DOUBLE.optionalFieldOf("armor", 6.0).forGetter(BiomeBossDefinition::armor),
            Codec.STRING.optionalFieldOf("path", "neutral").forGetter(BiomeBossDefinition::path),
            BossPhase.CODEC.listOf().optionalFieldOf("phases", List.of()).forGetter(BiomeBossDefinition::phases),
            LairSpec.CODEC.optionalFieldOf("lair", new LairSpec("den", 7, 5, "minecraft:stone",
                    "minecraft:cobblestone", "minecraft:mossy_cobblestone", 1)).forGetter(BiomeBossDefinition::lair),
            Codec.STRING.listOf().optionalFieldOf("escorts", List.of()).forGetter(BiomeBossDefinition::escorts),
            Codec.STRING.optionalFieldOf("loot_table", "sundered_firmament:chests/beast_den").forGetter(BiomeBossDefinition::lootTable),
            Codec.STRING.optionalFieldOf("description", "").forGetter(BiomeBossDefinition::description)
    ).apply(i, BiomeBossDefinition::new));

    /** One phase of the boss script, active while health is above {@code health_above}. */
    public record BossPhase(
            double healthAbove,        // 0.6 = active while above 60% HP
            String telegraph,
            int windupTicks,           // telegraph lead time before the strike
            String strike,
            double strikeRadius,
            double strikeMultiplier,
            int recoverTicks,
            String say
    ) {
        /**
         * Every phase field is optional; health_above defaults to 0.0, so a phase without a
         * threshold applies at any health above zero.
         */
        public static final Codec<BossPhase> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.DOUBLE.optionalFieldOf("health_above", 0.0).forGetter(BossPhase::healthAbove),
                Codec.STRING.optionalFieldOf("telegraph", "gather").forGetter(BossPhase::telegraph),
                Codec.INT.optionalFieldOf("windup_ticks", 30).forGetter(BossPhase::windupTicks),
                Codec.STRING.optionalFieldOf("strike", "sweep").forGetter(BossPhase::strike),
                Codec.DOUBLE.optionalFieldOf("strike_radius", 4.0).forGetter(BossPhase::strikeRadius),
                Codec.DOUBLE.optionalFieldOf("strike_multiplier", 1.0).forGetter(BossPhase::strikeMultiplier),
                Codec.INT.optionalFieldOf("recover_ticks", 40).forGetter(BossPhase::recoverTicks),
                Codec.STRING.optionalFieldOf("say", "").forGetter(BossPhase::say)
        ).apply(i, BossPhase::new));
    }

    /** The beast's den. */
    public record LairSpec(
            String shape,
            int radius,
            int height,
            String floor, String wall, String accent,   // block ids
            int chests
    ) {
        /**
         * Every lair field is optional, so a partial lair object fills the rest with these
         * defaults.
         */
        public static final Codec<LairSpec> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.optionalFieldOf("shape", "den").forGetter(LairSpec::shape),
                Codec.INT.optionalFieldOf("radius", 7).forGetter(LairSpec::radius),
                Codec.INT.optionalFieldOf("height", 5).forGetter(LairSpec::height),
                Codec.STRING.optionalFieldOf("floor", "minecraft:stone").forGetter(LairSpec::floor),
                Codec.STRING.optionalFieldOf("wall", "minecraft:cobblestone").forGetter(LairSpec::wall),
                Codec.STRING.optionalFieldOf("accent", "minecraft:mossy_cobblestone").forGetter(LairSpec::accent),
                Codec.INT.optionalFieldOf("chests", 1).forGetter(LairSpec::chests)
        ).apply(i, LairSpec::new));
    }

    /** The phase with the highest threshold below the health fraction, else the last phase. */
    public BossPhase phaseAt(double healthFraction) {
        // Only phases whose threshold lies strictly below the fraction qualify, and among them the
        // highest threshold wins; on equal thresholds the earlier phase in the list stays.
        BossPhase best = null;
        for (BossPhase p : phases) {
            // Example: with thresholds 0.6, 0.3 and 0.0, a fraction of 0.5 selects 0.3, and
            // exactly 0.6 also selects 0.3 because the comparison is strict.
            if (healthFraction > p.healthAbove() && (best == null || p.healthAbove() > best.healthAbove())) best = p;
        }
        // When nothing qualifies, for instance at fraction 0.0 with no negative threshold, the
        // last phase in list order is used. With no phases at all the result is null, which
        // callers must handle.
        return best != null ? best : (phases.isEmpty() ? null : phases.get(phases.size() - 1));
    }
}
