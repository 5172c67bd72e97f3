package dev.renlarix.cultivation;

import dev.renlarix.core.ModAttachments;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.PillDefinition;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Pill quality. A brew rolls a grade from the minigame result, the brewer's
 * alchemy level against the recipe's minimum, the recipe's difficulty, the
 * brewer's qi purity and deviation, and some luck. Each grade carries a
 * potency factor.
 */
public final class PillQuality {

    private PillQuality() {}

    public enum Grade {
        RUINED("Ruined", 0.35, ChatFormatting.DARK_GRAY),
        COARSE("Coarse", 0.7, ChatFormatting.GRAY),
        SOUND("Sound", 1.0, ChatFormatting.WHITE),
        FINE("Fine", 1.35, ChatFormatting.GREEN),
        /**
         * Grades are listed in rising order of potency, and roll checks its thresholds from the
         * top grade down.
         */
        FLAWLESS("Flawless", 1.8, ChatFormatting.AQUA),
        GRANDMASTER("Grandmaster's", 2.6, ChatFormatting.GOLD);

        public final String display;
        public final double potency;
        public final ChatFormatting colour;

        Grade(String display, double potency, ChatFormatting colour) {
            this.display = display;
            this.potency = potency;
            this.colour = colour;
        }
    }

    /**
     * Roll a grade. {@code minigamePerfect} comes from the brewing minigame
     * and adds a flat bonus.
     */
    public static Grade roll(ServerPlayer player, PillDefinition def, boolean minigamePerfect) {
        CultivatorData d = player.getData(ModAttachments.CULTIVATOR);
        int alchemy = d.professionLevel("ALCHEMY");

        double score = 0;
        // Each alchemy level above the recipe minimum adds 0.035, and levels below it subtract.
        score += (alchemy - def.minProfessionLevel()) * 0.035;
        score += minigamePerfect ? 0.55 : 0;
        // Harder recipes lower the score.
        score += (1.0 - def.difficulty()) * 0.35;
        // Purity steadies the hand; deviation shakes it.
        score += (d.getQiPurity() - 0.5) * 0.5;
        score -= d.getDeviation() * 0.8;
        // Luck spans -0.25 up to just under +0.25. Example: 10 levels over the minimum (0.35), a
        // perfect minigame (0.55), difficulty 0.5 (0.175), purity 0.7 (0.1) and no deviation give
        // 1.175 before luck, so the result is SOUND or FINE.
        score += (player.getRandom().nextDouble() * 0.5) - 0.25;

        // Thresholds are inclusive and checked from the top down, so the first one met wins.
        if (score >= 2.2) return Grade.GRANDMASTER;
        if (score >= 1.7) return Grade.FLAWLESS;
        if (score >= 1.2) return Grade.FINE;
        if (score >= 0.7) return Grade.SOUND;
        if (score >= 0.25) return Grade.COARSE;
        return Grade.RUINED;
    }

    /** Tell the brewer the grade of the pill. */
    public static void announce(ServerPlayer player, PillDefinition def, Grade grade) {
        player.sendSystemMessage(Component.literal(grade.display + " " + def.name())
            .withStyle(grade.colour, ChatFormatting.BOLD));
        if (grade == Grade.GRANDMASTER) {
            player.sendSystemMessage(Component.literal("  Work like this is not concocted twice by accident.")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        } else if (grade == Grade.RUINED) {
            player.sendSystemMessage(Component.literal("  The plants are wasted. Most of what it should do, it will not.")
                .withStyle(ChatFormatting.GRAY));
        }
    }
}
