/*
 * Models a cultivation scripture decoded from JSON, whose stages each unlock at a realm index.
 * Callers can ask which stages a realm has reached, which stage comes next, and the summed value
 * of a passive key. All three scan the stage list afresh, so stages need no particular order in
 * the data.
 */
package dev.renlarix.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;

/**
 * A cultivation scripture, loaded from the "scriptures" data folder. Each
 * stage unlocks at a realm and carries grants and numeric passives; passives
 * of all reached stages add up.
 */
public record ScriptureDefinition(
        String name,
        String grade,                    // mortal/earth/heaven/king/emperor/immortal/heretical
        String source,
        int maxRealm,
        int maxLevel,                    // default 99
        double regenMultiplier,          // default 1.0
        double breakthroughBonus,        // default 0.0
        String path,                     // default "neutral"
        List<Stage> stages,
        String description
) {

    /**
     * One unlock step; passiveAt sums its passives with those of the other reached stages.
     */
    public record Stage(
            int   realm,
            String name,
            List<String> grants,
            Map<String, Double> passives,
            String insight
    ) {
        /**
         * realm and name are required; grants, passives and insight default to empty.
         */
        public static final Codec<Stage> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("realm").forGetter(Stage::realm),
                Codec.STRING.fieldOf("name").forGetter(Stage::name),
                Codec.STRING.listOf().optionalFieldOf("grants", List.of()).forGetter(Stage::grants),
                Codec.unboundedMap(Codec.STRING, Codec.DOUBLE).optionalFieldOf("passives", Map.of()).forGetter(Stage::passives),
                Codec.STRING.optionalFieldOf("insight", "").forGetter(Stage::insight)
        ).apply(i, Stage::new));
    }

    /** All stages with realm &le; {@code realm}, in declaration order. */
    public List<Stage> reached(int realm) {
        // Inclusive test: with stages at realms 1, 3 and 5, realm 3 returns the first two, kept in
        // the list's own order.
        List<Stage> out = new ArrayList<>();
        for (Stage st : stages) if (realm >= st.realm()) out.add(st);
        return out;
    }

    /** The stage with the lowest realm above {@code realm}. Null when there
     *  is none. */
    public Stage nextStage(int realm) {
        Stage best = null;
        for (Stage st : stages) {
            // Strict comparisons mean a stage at exactly the given realm is skipped, and of two
            // stages sharing the lowest realm the one listed first is kept. With stages at 1, 3
            // and 5 and realm 3, the result is the stage at 5.
            if (st.realm() > realm && (best == null || st.realm() < best.realm())) best = st;
        }
        return best;
    }

    /** Sum a passive across all reached stages (additive). */
    public double passiveAt(int realm, String key) {
        double v = 0;
        // Missing keys count as 0. With passives of 0.1 at realm 1 and 0.2 at realm 3, realm 3
        // sums to about 0.3 and realm 0 gives 0.
        for (Stage st : reached(realm)) v += st.passives().getOrDefault(key, 0d);
        return v;
    }

    /**
     * Only name and max_realm are required. The other fields default as the record comments state,
     * with stages empty and grade "mortal".
     */
    public static final Codec<ScriptureDefinition> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("name").forGetter(ScriptureDefinition::name),
            Codec.STRING.optionalFieldOf("grade", "mortal").forGetter(ScriptureDefinition::grade),
            Codec.STRING.optionalFieldOf("source", "").forGetter(ScriptureDefinition::source),
            Codec.INT.fieldOf("max_realm").forGetter(ScriptureDefinition::maxRealm),
            Codec.INT.optionalFieldOf("max_level", 99).forGetter(ScriptureDefinition::maxLevel),
            Codec.DOUBLE.optionalFieldOf("regen_multiplier", 1.0).forGetter(ScriptureDefinition::regenMultiplier),
            Codec.DOUBLE.optionalFieldOf("breakthrough_bonus", 0.0).forGetter(ScriptureDefinition::breakthroughBonus),
            Codec.STRING.optionalFieldOf("path", "neutral").forGetter(ScriptureDefinition::path),
            Stage.CODEC.listOf().optionalFieldOf("stages", List.of()).forGetter(ScriptureDefinition::stages),
            Codec.STRING.optionalFieldOf("description", "").forGetter(ScriptureDefinition::description)
    ).apply(i, ScriptureDefinition::new));

    public ChatFormatting gradeColor() {
        // Grades not listed here, including "mortal" and "heretical", show gray.
        return switch (grade) {
            case "immortal" -> ChatFormatting.GOLD;
            case "emperor" -> ChatFormatting.LIGHT_PURPLE;
            case "king" -> ChatFormatting.BLUE;
            case "heaven" -> ChatFormatting.AQUA;
            case "earth" -> ChatFormatting.GREEN;
            default -> ChatFormatting.GRAY;
        };
    }
}
