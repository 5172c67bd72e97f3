package dev.renlarix.cultivation;

import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.TechniqueDefinition;

import java.util.Map;

/**
 * ART REFINEMENT - a bonus to gathering that comes from what the cultivator has already practised:
 * technique mastery, fusions performed and depth on the dominant battle intent.
 */
public final class ArtRefinement {
    private ArtRefinement() {}

    /** The gathering multiplier: 1.0 plus the mastery, fusion and depth shares. */
    public static double gatheringMultiplier(CultivatorData data) {
        // The three shares add to a base of 1.0. The result is at most 1 + 2.4 + 1.2 plus the
        // intent depth share, which has no cap.
        double m = 1.0;

        // Mastery of every technique used.
        m += masteryShare(data);

        // Fusions performed.
        m += fusionShare(data);

        // Depth on the dominant battle intent.
        m += depthShare(data);

        return m;
    }

    /** Up to +240% from technique mastery. */
    private static double masteryShare(CultivatorData data) {
        double total = 0.0;
        for (Map.Entry<String, Integer> e : data.getTechniqueUses().entrySet()) {
            // Only mastery tiers 2 to 5 count; any other tier adds nothing.
            int rung = TechniqueDefinition.masteryTier(e.getValue());
            total += switch (rung) {
                case 2 -> 0.03;
                case 3 -> 0.07;
                case 4 -> 0.15;
                case 5 -> 0.28;
                default -> 0.0;
            };
        }
        // The per-technique shares are summed and then capped at 2.4. For example, ten techniques
        // at tier 4 give 1.5, while nine at tier 5 give 2.52, which is capped to 2.4.
        return Math.min(2.4, total);
    }

    /** Up to +120%, 15% per fusion performed. */
    private static double fusionShare(CultivatorData data) {
        // The cap of 1.2 is reached at 8 fusions.
        return Math.min(1.2, data.getFusionsPerformed() * 0.15);
    }

    /** 9% per tier of the dominant battle intent. */
    private static double depthShare(CultivatorData data) {
        String path = data.dominantIntent();
        // An empty dominant intent means no intent, and so no share.
        if (path.isEmpty()) return 0.0;
        return dev.renlarix.cultivation.BattleIntent.tier(data.intentIn(path)) * 0.09;
    }

    /** A line describing how strongly the player's arts are speeding up their gathering. */
    public static String describe(CultivatorData data) {
        double m = gatheringMultiplier(data);
        if (m >= 4.0) return "Your arts teach you faster than the world does.";
        if (m >= 2.5) return "What you have practised is carrying you.";
        if (m >= 1.6) return "Your arts have begun to pay you back.";
        if (m >= 1.15) return "A little of what you know is coming back to you.";
        return "You are gathering the slow way.";
    }

    /** Tells the player how much a newly gained mastery rung adds to their gathering. */
    public static void onRungGained(net.minecraft.server.level.ServerPlayer player,
                                    TechniqueDefinition def, int rung) {
        // Tiers below 2 add nothing, so no message is sent for them.
        if (rung < 2) return;
        double share = switch (rung) {
            case 2 -> 0.03;
            case 3 -> 0.07;
            case 4 -> 0.15;
            case 5 -> 0.28;
            // Any tier above 5 is reported as 3%, although masteryShare counts it as 0.
            default -> 0.03;
        };
        player.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                String.format("Understanding %s deepens your gathering by %.0f%%.", def.name(), share * 100))
                .withStyle(net.minecraft.ChatFormatting.AQUA));
    }
}
