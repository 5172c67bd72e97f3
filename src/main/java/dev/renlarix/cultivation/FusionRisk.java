package dev.renlarix.cultivation;

import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.FusionDefinition;
import dev.renlarix.data.TechniqueDefinition;
import dev.renlarix.data.TechniqueManager;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * What a failed Merge costs, and the odds of one failing.
 *
 * <p>When a Merge fails, one of its inputs is picked at random and is either
 * injured or, for the top grades, destroyed.
 */
public final class FusionRisk {

    /** A card stays hurt this long before it merges again. */
    public static final long INJURY_TICKS = 72_000L; // one real-time hour at 20 ticks per second

    private FusionRisk() {
    }

    /**
     * Chance the merge takes, 0..1.
     *
     * <p>Built from the rank of the result, how deviated the cultivator is,
     * how pure their qi is, and whether any input is still injured.
     */
    public static double successChance(CultivatorData cultivator,
                                       dev.renlarix.data.FusionDefinition fusion,
                                       TechniqueDefinition result) {
        // This is the base chance for the grade of the result. Unknown or lower grades get 0.92.
        double chance = switch (result.grade()) {
            case "immortal" -> 0.20;
            case "emperor" -> 0.34;
            case "king" -> 0.50;
            case "heaven" -> 0.68;
            case "earth" -> 0.82;
            default -> 0.92;
        };
        // Deviation poisons a Merge. Purity is the one thing it rewards.
        chance -= cultivator.getDeviation() * 0.35;
        chance += (cultivator.getQiPurity() - 0.7) * 0.3;

        // A card hurt by a failed merge is not ready for another.
        for (String input : fusion.inputs()) {
            if (cultivator.isArtInjured(input, 0)) {
                // Each injured input halves the chance again, so two injured inputs quarter it.
                chance *= 0.5;
            }
        }
        // The result is clamped so that no merge is ever certain or hopeless: between 5% and 97%.
        return Math.max(0.05, Math.min(0.97, chance));
    }

    /**
     * Does a failure destroy a card, or only hurt one?
     *
     * <p>Destroyed only for the top of the ladder (king, emperor, immortal).
     * A lower merge that fails injures a card instead.
     */
    public static boolean destroysOnFailure(TechniqueDefinition result) {
        return switch (result.grade()) {
            case "king", "emperor", "immortal" -> true;
            default -> false;
        };
    }

    /** Never destroy the card the player is living on. */
    public static boolean isVital(CultivatorData cultivator, String techniqueId) {
        return techniqueId.equals(cultivator.getVitalArt());
    }

    /**
     * Apply a failed Merge and tell the player which card paid for it and how.
     */
    public static void onFailure(ServerPlayer player, CultivatorData cultivator,
                                 dev.renlarix.data.FusionDefinition fusion,
                                 TechniqueDefinition result, long now) {
        player.sendSystemMessage(Component.literal("The merging comes apart.")
                .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));

        boolean destroy = destroysOnFailure(result);
        // Only inputs are at risk. The output never exists yet, so it cannot die.
        String[] inputs = fusion.inputs().toArray(new String[0]);
        // One input is picked uniformly at random. If an art is listed twice as an input, it has
        // double the chance of being picked.
        String victim = inputs[player.getRandom().nextInt(inputs.length)];

        dev.renlarix.data.TechniqueDefinition victimDef =
                dev.renlarix.data.TechniqueManager.get(victim);
        String name = victimDef == null ? victim : victimDef.name();

        // Your vital art is spared the ultimate cost, but it still gets hurt.
        if (isVital(cultivator, victim)) {
            cultivator.injureArt(victim, now + INJURY_TICKS);
            player.sendSystemMessage(Component.literal("  " + name + " is your vital art. It is hurt, not lost.")
                    .withStyle(ChatFormatting.GOLD));
            return;
        }

        if (destroy) {
            // Removing the art from the use map is what makes it unknown. It is also cleared from
            // every one of the four equip slots it occupies.
            cultivator.getTechniqueUses().remove(victim);
            for (int i = 0; i < 4; i++) {
                if (cultivator.equippedAt(i).equals(victim)) {
                    cultivator.equip(i, "");
                }
            }
            player.sendSystemMessage(Component.literal("  " + name + " is gone.")
                    .withStyle(ChatFormatting.RED));
        } else {
            cultivator.injureArt(victim, now + INJURY_TICKS);
            player.sendSystemMessage(Component.literal("  " + name + " is hurt. It will not merge again for a while.")
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    /** Show the odds before a bracket is sealed. */
    public static net.minecraft.network.chat.Component odds(CultivatorData cultivator,
                                                            dev.renlarix.data.FusionDefinition fusion,
                                                            TechniqueDefinition result) {
        double chance = successChance(cultivator, fusion, result);
        ChatFormatting colour = chance >= 0.7 ? ChatFormatting.GREEN
                : chance >= 0.4 ? ChatFormatting.YELLOW : ChatFormatting.RED;
        // The colour bands are green at 70% or more, yellow at 40% or more, and red below that.
        return Component.literal(String.format("%.0f%% to hold%s",
                        chance * 100.0, destroysOnFailure(result) ? "  (failure destroys a component)" : "  (failure injures a component)"))
                .withStyle(colour);
    }
}
