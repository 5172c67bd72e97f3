package dev.renlarix.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;

import net.minecraft.ChatFormatting;

/**
 * A datapack-defined cultivation technique.
 */
public record TechniqueDefinition(
        String name,
        String category,
        String grade,          // mortal | earth | heaven | king | emperor | immortal
        String path,
        double essenceCost,
        int cooldownTicks,
        double power,
        double range,
        int minRealm,
        double healthCost,
        int durationTicks,
        Map<String, Double> modifiers,
        Casting casting,       // requirement and glyph
        MasteryLadder ladder,  // per-technique mastery rungs
        String source,
        String description) {

    /** Casting settings: the required item and the glyph. */
    public record Casting(String requires, String glyph) {
        public static final Casting DEFAULT = new Casting("", "");
        public static final Codec<Casting> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.optionalFieldOf("requires", "").forGetter(Casting::requires),
                Codec.STRING.optionalFieldOf("glyph", "").forGetter(Casting::glyph)
        ).apply(i, Casting::new));
    }

    public String requires() { return casting.requires(); }
    public String glyph() { return casting.glyph(); }

    /**
     * Per-technique rungs.
     * unlocks: rung id -> modifier tweaks layered on the base modifiers.
     * names: rung id -> what this rung calls the technique.
     */
    public record MasteryLadder(Map<String, Map<String, Double>> unlocks, Map<String, String> names) {
        public static final MasteryLadder EMPTY = new MasteryLadder(Map.of(), Map.of());
        public static final Codec<MasteryLadder> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.unboundedMap(Codec.STRING, Codec.unboundedMap(Codec.STRING, Codec.DOUBLE))
                        .optionalFieldOf("unlocks", Map.of()).forGetter(MasteryLadder::unlocks),
                Codec.unboundedMap(Codec.STRING, Codec.STRING)
                        .optionalFieldOf("names", Map.of()).forGetter(MasteryLadder::names)
        ).apply(i, MasteryLadder::new));
    }

    /**
     * Modifier value at a mastery rung: base modifiers plus every unlocked rung's tweaks
     * (1-based cumulative: tier 2 includes rung 1's tweaks).
     */
    public double modAt(String key, int tier) {
        // A key missing from the base starts at 0, so tier 0 returns the base alone.
        double v = modifiers.getOrDefault(key, 0.0);
        for (int t = 1; t <= tier; t++) {
            // Rungs are looked up by the decimal string of the tier ("1", "2", ...); keys in any
            // other form are never read here.
            Map<String, Double> rung = ladder.unlocks().get(String.valueOf(t));
            if (rung != null) v += rung.getOrDefault(key, 0.0);
        }
        return v;
    }

    /**
     * Rung-aware accessor: if the key is in the base modifiers or in any rung up to the
     * given tier, the value is read at that tier; otherwise the fallback is returned.
     */
    public double modAt(String key, int tier, double fallback) {
        // This checks whether the key is defined at all, so a rung that sets a key to 0 still
        // counts and the fallback is not used.
        boolean owns = modifiers.containsKey(key);
        for (int t = 1; !owns && t <= tier; t++) {
            Map<String, Double> rung = ladder.unlocks().get(String.valueOf(t));
            if (rung != null && rung.containsKey(key)) owns = true;
        }
        // Once the key is owned, missing parts count as 0 and are not replaced by the fallback.
        return owns ? modAt(key, tier) : fallback;
    }

    /** What this rung calls the technique, or the general mastery name for the tier. */
    public String rungName(int tier) {
        // An unnamed tier falls back to the shared name, so ladders may name only some rungs.
        String custom = ladder.names().get(String.valueOf(tier));
        return custom != null ? custom : masteryName(tier);
    }

    /** Does this technique carry its own rung names? */
    public boolean hasOwnLadder() {
        return !ladder.names().isEmpty();
    }

    /** Tweaks unlocked at a rung. */
    public Map<String, Double> unlocksAt(int tier) {
        // Returns only that rung's own tweaks, not the total; modAt gives the cumulative value.
        return ladder.unlocks().getOrDefault(String.valueOf(tier), Map.of());
    }

    /** What the wielder must carry: explicit requires wins; "none" = nothing.
     *  Unset requires with path "sword" needs a sword; any other path needs nothing. */
    public String effectiveRequirement() {
        String r = casting.requires();
        // "none" lets a sword-path technique opt out of the implicit sword requirement.
        if (!r.isEmpty()) return r.equals("none") ? "" : r;
        return path.equals("sword") ? "sword" : "";
    }

    /** Use counts at which each mastery tier begins. */
    public static final int[] MASTERY_THRESHOLDS = {0, 40, 150, 400, 1000, 2500};

    public static int masteryTier(int uses) {
        // Scanning from the top returns the highest threshold reached, for example 399 uses gives
        // tier 2 and 400 gives tier 3; any negative count falls to 0.
        for (int t = MASTERY_THRESHOLDS.length - 1; t >= 0; t--) {
            if (uses >= MASTERY_THRESHOLDS[t]) return t;
        }
        return 0;
    }

    /** Casts until the next phase gate (0 once at Dao). */
    public static int usesToNext(int uses) {
        int tier = masteryTier(uses);
        // The top tier has no next gate; otherwise, for example, 100 uses means 150 - 100 = 50
        // more casts.
        if (tier >= MASTERY_THRESHOLDS.length - 1) return 0;
        return MASTERY_THRESHOLDS[tier + 1] - uses;
    }

    /** Display name per tier. */
    public static String masteryName(int tier) {
        return switch (tier) {
            case 1 -> "Small Success";
            case 2 -> "Great Success";
            case 3 -> "Perfect";
            case 4 -> "Transcendent";
            case 5 -> "Dao";
            default -> "Initial";
        };
    }

    /** Power multiplier per mastery tier (Dao = 2.9× base). */
    public static double masteryMultiplier(int tier) {
        return switch (tier) {
            case 1 -> 1.30;
            case 2 -> 1.65;
            case 3 -> 2.00;
            case 4 -> 2.40;
            case 5 -> 2.90;
            default -> 1.00;
        };
    }

    /** Cost shrinks 9%/tier (floor 55%). */
    public static double masteryCostMultiplier(int tier) {
        // Tier 5 gives 1.0 - 0.45 = 0.55, so the floor is reached exactly at Dao and only clamps
        // tiers above it.
        return Math.max(0.55, 1.0 - tier * 0.09);
    }

    /** Cooldown shrinks 10%/tier (floor 50%). */
    public static double masteryCooldownMultiplier(int tier) {
        // Tier 5 gives 0.5, the floor.
        return Math.max(0.5, 1.0 - tier * 0.1);
    }

    /** From "Perfect" (tier ≥ 3): +8% per tier above Great Success
     *  (8% at Perfect, 16% Transcendent, 24% Dao). */
    public static double masteryVerbBonus(int tier) {
        // Tiers 0 to 2 give nothing; tier 6 would give 0.32, since there is no cap.
        return tier >= 3 ? (tier - 2) * 0.08 : 0.0;
    }

    /** Extra chain count: +1 at Perfect, +2 at Transcendent, +3 at Dao. */
    public static int masteryExtraChain(int tier) {
        return tier >= 3 ? tier - 2 : 0;
    }

    /** Display color for the technique's grade. */
    public net.minecraft.ChatFormatting gradeColor() {
        // Unknown grades, including the default "mortal", fall to gray.
        return switch (grade) {
            case "earth" -> net.minecraft.ChatFormatting.GREEN;
            case "heaven" -> net.minecraft.ChatFormatting.AQUA;
            case "king" -> net.minecraft.ChatFormatting.BLUE;
            case "emperor" -> net.minecraft.ChatFormatting.LIGHT_PURPLE;
            case "immortal" -> net.minecraft.ChatFormatting.GOLD;
            default -> net.minecraft.ChatFormatting.GRAY;
        };
    }

    /** A modifier value with the given fallback. */
    public double mod(String key, double fallback) {
        // Reads only the base modifiers and ignores rungs; for mastery-aware values use modAt.
        return modifiers.getOrDefault(key, fallback);
    }

    /**
     * Only name, category and essence_cost are required; every other field takes the default shown
     * when absent.
     */
    public static final Codec<TechniqueDefinition> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("name").forGetter(TechniqueDefinition::name),
            Codec.STRING.fieldOf("category").forGetter(TechniqueDefinition::category),
            Codec.STRING.optionalFieldOf("grade", "mortal").forGetter(TechniqueDefinition::grade),
            Codec.STRING.optionalFieldOf("path", "neutral").forGetter(TechniqueDefinition::path),
            Codec.DOUBLE.fieldOf("essence_cost").forGetter(TechniqueDefinition::essenceCost),
            Codec.INT.optionalFieldOf("cooldown_ticks", 40).forGetter(TechniqueDefinition::cooldownTicks),
            Codec.DOUBLE.optionalFieldOf("power", 4.0).forGetter(TechniqueDefinition::power),
            Codec.DOUBLE.optionalFieldOf("range", 6.0).forGetter(TechniqueDefinition::range),
            Codec.INT.optionalFieldOf("min_realm", 1).forGetter(TechniqueDefinition::minRealm),
            Codec.DOUBLE.optionalFieldOf("health_cost", 0.0).forGetter(TechniqueDefinition::healthCost),
            Codec.INT.optionalFieldOf("duration_ticks", 200).forGetter(TechniqueDefinition::durationTicks),
            Codec.unboundedMap(Codec.STRING, Codec.DOUBLE)
                    .optionalFieldOf("modifiers", Map.of()).forGetter(TechniqueDefinition::modifiers),
            Casting.CODEC.optionalFieldOf("casting", Casting.DEFAULT)
                    .forGetter(TechniqueDefinition::casting),
            MasteryLadder.CODEC.optionalFieldOf("ladder", MasteryLadder.EMPTY)
                    .forGetter(TechniqueDefinition::ladder),
            Codec.STRING.optionalFieldOf("source", "").forGetter(TechniqueDefinition::source),
            Codec.STRING.optionalFieldOf("description", "").forGetter(TechniqueDefinition::description)
    ).apply(i, TechniqueDefinition::new));
}
