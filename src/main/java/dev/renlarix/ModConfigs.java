/*
 * Defines one NeoForge config spec that holds the mod's balance settings, each exposed as a typed
 * handle in a public static final field. The static block drives a single builder: it opens a
 * named section with push, defines each value with its comment, key, default and allowed range,
 * then closes the section with pop. SPEC is built last, once every section is closed. The layout
 * of the resulting file follows the order of those push and define calls, not the order in which
 * the fields are declared.
 */
package dev.renlarix;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Balance knobs, defined as a single ModConfigSpec.
 */
public final class ModConfigs {
    /**
     * Assigned only by the final build call, so it describes exactly the values defined above it;
     * any define placed after build would not belong to this spec.
     */
    public static final ModConfigSpec SPEC;

    // ---- cultivation ----
    public static final ModConfigSpec.DoubleValue GLOBAL_REGEN_MULTIPLIER;
    public static final ModConfigSpec.BooleanValue SHOW_QI_ON_HUD;

    // ---- scriptures ----
    public static final ModConfigSpec.IntValue CRUDE_REALM_CAP;
    public static final ModConfigSpec.IntValue CRUDE_LEVEL_CAP;

    // ---- risk ----
    public static final ModConfigSpec.IntValue TRIBULATION_FROM_REALM;
    /**
     * With the defaults, one failure adds 0.12 and meditation removes 0.004 per second, so 0.12 /
     * 0.004 = 30 seconds of meditation clears a single failure.
     */
    public static final ModConfigSpec.DoubleValue DEVIATION_PER_FAILURE;
    public static final ModConfigSpec.DoubleValue DEVIATION_PURGE_PER_SECOND;
    /**
     * Uses the same 1 to 99 range as the tribulation realm, so 99 again serves as the off value.
     */
    public static final ModConfigSpec.IntValue SOUL_EMERGENCE_FROM_REALM;

    // ---- pvp ----
    public static final ModConfigSpec.BooleanValue PVP_CONSEQUENCES;
    /**
     * A fraction from 0 to 1; at the default of 0.35, a cultivator holding 1000 essence would
     * scatter 350 of it.
     */
    public static final ModConfigSpec.DoubleValue PVP_ESSENCE_SPILL;

    // ---- world ----
    public static final ModConfigSpec.DoubleValue SPIRIT_BEAST_CHANCE;
    public static final ModConfigSpec.DoubleValue DESOLATE_SPAWN_CHANCE;
    /**
     * Defined under the key caveEssencePerMinute, after veinLootChance, even though it is declared
     * before it; per its description the rate doubles each tier, so with the default of 12 a tier
     * 3 Cave Heaven banks 48 per minute.
     */
    public static final ModConfigSpec.DoubleValue CAVE_ESSENCE_RATE;
    public static final ModConfigSpec.DoubleValue VEIN_LOOT_CHANCE;

    // ---- karma ----
    public static final ModConfigSpec.DoubleValue KARMA_GAIN_MULTIPLIER;
    /**
     * At the default of 0.25 per minute, one point of karma takes 4 minutes to fade.
     */
    public static final ModConfigSpec.DoubleValue KARMA_DECAY_PER_MINUTE;

    // ---- progression ----
    public static final ModConfigSpec.DoubleValue PROFESSION_XP_MULTIPLIER;
    /**
     * The minimum is 0.05, not 0, so every breakthrough costs at least 5% of its base essence.
     */
    public static final ModConfigSpec.DoubleValue BREAKTHROUGH_COST_MULTIPLIER;

    // ---- ceilings ----
    public static final ModConfigSpec.DoubleValue CAP_MAX_HEALTH;
    public static final ModConfigSpec.DoubleValue CAP_ATTACK_DAMAGE;
    public static final ModConfigSpec.DoubleValue CAP_ARMOR;
    public static final ModConfigSpec.DoubleValue CAP_ARMOR_TOUGHNESS;
    public static final ModConfigSpec.DoubleValue CAP_MOVEMENT_SPEED;
    /**
     * The upper bound is 0.99 rather than 1.0, so even at the ceiling at least 1% of incoming
     * damage gets through.
     */
    public static final ModConfigSpec.DoubleValue CULTIVATOR_MITIGATION_MAX;

    // ---- lifespan ----
    public static final ModConfigSpec.BooleanValue LIFESPAN_ENABLED;
    /**
     * At the default of 0.05 years per real minute, ordinary ageing costs 3 years per hour of
     * play.
     */
    public static final ModConfigSpec.DoubleValue LIFESPAN_YEARS_PER_MINUTE;

    // ---- sects ----
    public static final ModConfigSpec.BooleanValue SECTS_ENABLED;
    /**
     * Takes a whole number of Spirit Stones from 0 to 100000; at 0, founding a sect costs nothing.
     */
    public static final ModConfigSpec.IntValue SECT_FOUND_COST;

    // ---- soul ----
    public static final ModConfigSpec.DoubleValue PUPPET_UPKEEP;

    // ---- terrain ----
    public static final ModConfigSpec.BooleanValue TERRAIN_DAMAGE;
    /**
     * Ranges from 0.0 to 4.0 and multiplies every radius, so by its description 0.0 reduces every
     * radius to zero.
     */
    public static final ModConfigSpec.DoubleValue TERRAIN_SCALE;

    /**
     * Declared apart from the grouped fields but defined in the soul section; its minimum is 0.1,
     * so perception range cannot be scaled to zero.
     */
    public static final ModConfigSpec.DoubleValue DIVINE_SENSE_RANGE_MULTIPLIER;

    static {
        // Each push opens a section named by its argument, and the keys defined after it land
        // inside that section until the matching pop.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // Keys defined after this push become cultivation.globalRegenMultiplier and
        // cultivation.showQiOnHud in the config file.
        b.push("cultivation");
        GLOBAL_REGEN_MULTIPLIER = b
                .comment("Multiplies all essence regeneration. The terrarium thermostat, coarse dial.")
                .defineInRange("globalRegenMultiplier", 1.0, 0.0, 100.0);
        SHOW_QI_ON_HUD = b.comment("Show the local qi density readout on the HUD.")
                .define("showQiOnHud", true);
        // Each pop must match its push; without it, the next pushed section would nest inside this
        // one and change every key path below.
        b.pop();

        b.push("scriptures");
        // Passing several strings to comment writes them as separate comment lines above the key.
        CRUDE_REALM_CAP = b
                .comment("Highest REALM reachable with no cultivation manual at all.",
                        "Novel-accurate: unaided cultivation gets you off the ground and no further.")
                .defineInRange("crudeRealmCap", 1, 1, 99);
        CRUDE_LEVEL_CAP = b
                .comment("Highest LEVEL within that realm while cultivating unaided.")
                .defineInRange("crudeLevelCap", 3, 1, 99);
        b.pop();

        b.push("risk");
        // Defines a realm index threshold, so breakthroughs into realm 3 and above summon a
        // tribulation at the default.
        TRIBULATION_FROM_REALM = b
                .comment("Breakthroughs INTO this realm index and above summon a heavenly tribulation",
                        "instead of succeeding instantly. Set to 99 to disable tribulations entirely.")
                .defineInRange("tribulationFromRealm", 3, 1, 99);
        DEVIATION_PER_FAILURE = b
                .comment("Qi deviation gained from a failed breakthrough. Deviation strangles regen",
                        "and is purged by meditating.")
                .defineInRange("deviationPerFailure", 0.12, 0.0, 1.0);
        DEVIATION_PURGE_PER_SECOND = b
                .comment("Deviation removed per second of meditation.")
                .defineInRange("deviationPurgePerSecond", 0.004, 0.0, 1.0);
        SOUL_EMERGENCE_FROM_REALM = b
                .comment("From this realm index, a lethal blow can be survived once by spending all essence",
                        "(Soul Emergence). Set to 99 to disable.")
                .defineInRange("soulEmergenceFromRealm", 4, 1, 99);
        b.pop();

        b.push("pvp");
        // A plain boolean with no range; the spill fraction below is still defined even when this
        // is false.
        PVP_CONSEQUENCES = b
                .comment("Cultivator-versus-cultivator consequences: essence spilling on death,",
                        "karma for killing a cultivator, and hostile formations/domains.",
                        "Set false for a purely cooperative server.")
                .define("pvpConsequences", true);
        PVP_ESSENCE_SPILL = b
                .comment("Fraction of a slain cultivator's essence that scatters as spirit stones.")
                .defineInRange("pvpEssenceSpill", 0.35, 0.0, 1.0);
        b.pop();

        b.push("world");
        SPIRIT_BEAST_CHANCE = b
                .comment("Base chance a creature is a Spirit Beast before qi richness is applied.",
                        "Spirit Beasts are the only ordinary-world source of beast cores, so this is",
                        "effectively the whole reagent economy's tap.")
                .defineInRange("spiritBeastChance", 0.012, 0.0, 1.0);
        DESOLATE_SPAWN_CHANCE = b
                .comment("Multiplier on natural Desolate Beast spawns.",
                        "These are the named beasts, not ordinary wildlife — one appearing is an",
                        "event, and the realm it can reach is set by how thick the local qi is.",
                        "Set to 0 to leave them obtainable only by horn, lair and karma.")
                .defineInRange("desolateSpawnChance", 1.0, 0.0, 8.0);
        VEIN_LOOT_CHANCE = b
                .comment("Chance that mining a spirit vein turns up a buried scroll, manual or pill.")
                .defineInRange("veinLootChance", 0.18, 0.0, 1.0);
        // The maximum of 10000 is the tier 1 rate; by its description each tier doubles that base.
        CAVE_ESSENCE_RATE = b
                .comment("Essence banked per minute by a tier 1 Cave Heaven. Doubles each tier.")
                .defineInRange("caveEssencePerMinute", 12.0, 0.0, 10000.0);
        b.pop();

        b.push("karma");
        KARMA_GAIN_MULTIPLIER = b
                .comment("Scales every source of karma. Set 0 to disable heaven's attention entirely.")
                .defineInRange("karmaGainMultiplier", 1.0, 0.0, 10.0);
        KARMA_DECAY_PER_MINUTE = b
                .comment("Karma forgotten per minute. Karma never decays to meditation, only to time.")
                .defineInRange("karmaDecayPerMinute", 0.25, 0.0, 10.0);
        b.pop();

        b.push("progression");
        PROFESSION_XP_MULTIPLIER = b
                .comment("Scales profession experience from every craft.")
                .defineInRange("professionXpMultiplier", 1.0, 0.0, 20.0);
        BREAKTHROUGH_COST_MULTIPLIER = b
                .comment("Scales the essence cost of every breakthrough. Raise for a longer climb.")
                .defineInRange("breakthroughCostMultiplier", 1.0, 0.05, 20.0);
        b.pop();

        b.push("ceilings");
        CAP_MAX_HEALTH = b
                .comment("Attribute ceiling for max health. Vanilla is 1024.")
                .defineInRange("maxHealth", 1_000_000.0, 20.0, 1_000_000_000.0);
        CAP_ATTACK_DAMAGE = b
                .comment("Attribute ceiling for attack damage. Vanilla is 2048.")
                .defineInRange("attackDamage", 1_000_000.0, 1.0, 1_000_000_000.0);
        // Its minimum of 30 sits at the vanilla value its description gives, so the ceiling can be
        // raised but never set below vanilla.
        CAP_ARMOR = b
                .comment("Attribute ceiling for armour. Vanilla is 30.",
                        "NOTE: vanilla's damage formula clamps mitigation at 80% and stops",
                        "reading armour past roughly 100, so raising this alone changes nothing",
                        "above that. cultivatorMitigationMax is what actually scales defence.")
                .defineInRange("armor", 100_000.0, 30.0, 1_000_000_000.0);
        CAP_ARMOR_TOUGHNESS = b
                .comment("Attribute ceiling for armour toughness. Vanilla is 20.")
                .defineInRange("armorToughness", 100_000.0, 20.0, 1_000_000_000.0);
        CAP_MOVEMENT_SPEED = b
                .comment("Attribute ceiling for movement speed. Vanilla is 1024.")
                .defineInRange("movementSpeed", 4096.0, 1.0, 1_000_000_000.0);
        CULTIVATOR_MITIGATION_MAX = b
                .comment("Hard ceiling on cultivation damage mitigation, applied AFTER armour.",
                        "This is the one that lets defence keep mattering past vanilla's 80%.",
                        "0.9 means a peak cultivator can reduce incoming damage by at most 90%.",
                        "Set 0 to disable the layer entirely.")
                .defineInRange("cultivatorMitigationMax", 0.9, 0.0, 0.99);
        b.pop();

        b.push("lifespan");
        LIFESPAN_ENABLED = b
                .comment("Life essence: realms grant centuries, forbidden acts spend them.",
                        "Running out does not kill you; it withers you and blocks advancement",
                        "until you fix it. Set false to remove the resource entirely.")
                .define("lifespanEnabled", true);
        LIFESPAN_YEARS_PER_MINUTE = b
                .comment("Years lost per real minute to ordinary ageing. Deliberately tiny next to",
                        "what a realm grants, so a progressing cultivator never thinks about it.")
                .defineInRange("lifespanYearsPerMinute", 0.05, 0.0, 100.0);
        b.pop();

        b.push("sects");
        SECTS_ENABLED = b
                .comment("Sects, disciples, buildings, formations, wars and sieges.",
                        "Set false on a purely solo server; nothing else depends on them.")
                .define("sectsEnabled", true);
        SECT_FOUND_COST = b
                .comment("Spirit Stones to found a sect.")
                .defineInRange("foundCost", 64, 0, 100_000);
        b.pop();

        b.push("soul");
        // The key order in the soul section follows these define calls, so
        // divineSenseRangeMultiplier is written before puppetUpkeepPerSecond.
        DIVINE_SENSE_RANGE_MULTIPLIER = b
                .comment("Scales divine sense range, and with it sound transmission reach,",
                        "soul search range and everything else that asks what you can perceive.")
                .defineInRange("divineSenseRangeMultiplier", 1.0, 0.1, 10.0);
        PUPPET_UPKEEP = b
                .comment("Essence per second per puppet. Tuned against the regeneration curve:",
                        "at 0.3 a full set of four costs about a third of regen in the band",
                        "where four are actually possible.")
                .defineInRange("puppetUpkeepPerSecond", 0.3, 0.0, 100.0);
        b.pop();

        b.push("terrain");
        TERRAIN_DAMAGE = b
                .comment("Techniques carve the ground they land on: swords cut furrows, fists",
                        "crater, domains scour. Obeys mobGriefing and never touches block",
                        "entities or bedrock. Set false on a build server.")
                .define("terrainDamage", true);
        TERRAIN_SCALE = b
                .comment("Scales how far an art reaches into terrain. 0.5 halves every radius;",
                        "2.0 doubles it. The absolute block cap per cast still applies.")
                .defineInRange("terrainScale", 1.0, 0.0, 4.0);
        b.pop();

        // Runs only after the last pop, so every section is closed when the spec is built.
        SPEC = b.build();
    }

    /**
     * A private constructor means no instances are made; the class only holds the static spec and
     * its handles.
     */
    private ModConfigs() {}
}
