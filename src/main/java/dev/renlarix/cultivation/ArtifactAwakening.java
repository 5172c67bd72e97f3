package dev.renlarix.cultivation;

import dev.renlarix.core.ModAttachments;
import dev.renlarix.data.CultivatorData;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * ARTIFACT AWAKENING - an attuned artifact starts at reduced potency and wakes up as it is nourished while
 * the cultivator carries a dormant copy of it.
 *
 * <h2>Persistence</h2>
 * <p>The nourishment is stored in {@link CultivatorData}, keyed by artifactId. The component
 * {@code ARTIFACT_FORGED} (see {@link dev.renlarix.core.ModDataComponents}) marks a stack as
 * fully awake and overrides the stored value.
 */
public final class ArtifactAwakening {
    private ArtifactAwakening() {}

    /** Potency of an artifact that has not been nourished at all. */
    public static final double DORMANT = 0.45;

    /** By this much nourishment an artifact has finished stretching. */
    public static final double FULL = 3_600.0;

    /** The potency an artifact's effects are multiplied by right now, ignoring any forged stack. */
    public static double potency(CultivatorData data, String artifactId) {
        double fed = data.artifactNourishment(artifactId);
        // Potency rises in a straight line from 0.45 to 1.0 as nourishment goes from 0 to FULL,
        // then stays at 1.0. For example, 1800 nourishment gives 0.45 + 0.275 = 0.725.
        return DORMANT + 0.55 * Math.min(1.0, fed / FULL);
    }

    /**
     * The potency an artifact's effects are multiplied by right now. A forged stack always uses
     * {@code 1.0}. Pass {@link ItemStack#EMPTY} to get the base unforged potency.
     */
    public static double potencyOf(CultivatorData data, String artifactId, net.minecraft.world.item.ItemStack stack) {
        Boolean forged = stack.get(dev.renlarix.core.ModDataComponents.ARTIFACT_FORGED.get());
        if (Boolean.TRUE.equals(forged)) return 1.0D;
        return potency(data, artifactId);
    }

    /** True while this particular stack is unforged and the artifact is not yet fully awake. */
    public static boolean isDormant(CultivatorData data, String artifactId,
                                    net.minecraft.world.item.ItemStack stack) {
        // The 0.999 threshold absorbs floating-point shortfall when nourishment lands exactly on
        // FULL.
        return !Boolean.TRUE.equals(stack.get(dev.renlarix.core.ModDataComponents.ARTIFACT_FORGED.get()))
                && potency(data, artifactId) < 0.999D;
    }

    /**
     * Feeds {@code amount} of nourishment to every attuned artifact of which the player carries a still
     * dormant copy.
     */
    public static void nourish(ServerPlayer player, double amount) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        for (String id : data.getAttunedArtifacts()) {
            // Nourishment only goes to artifacts with a dormant copy in the main inventory; a
            // fully awake or forged copy does not count.
            if (!carryingDormant(player, id)) continue;

            double before = potency(data, id);
            data.addArtifactNourishment(id, amount);
            double after = potency(data, id);

            // Speak up only when the potency crosses a quarter step.
            if (Math.floor(before * 4) < Math.floor(after * 4)) {
                var def = dev.renlarix.data.ArtifactManager.get(id);
                player.sendSystemMessage(Component.literal(
                        (def == null ? "Something you carry" : def.name()) + " stretches. " + describe(after))
                        .withStyle(ChatFormatting.GOLD));

                // Becoming fully awake fires the advancement trigger.
                if (after >= 0.999D) dev.renlarix.advancement.SfTriggers.fire(player, "artifact_awake", 1);
            }
        }
    }

    /** Whether this player carries a copy of this artifact that is still dormant. */
    private static boolean carryingDormant(ServerPlayer player, String artifactId) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        for (var stack : player.getInventory().items) {
            String id = stack.get(dev.renlarix.core.ModDataComponents.ARTIFACT_ID.get());
            if (artifactId.equals(id) && isDormant(data, artifactId, stack)) return true;
        }
        return false;
    }

    /** The line that tells you how far through its awakening something is, without telling you anything else. */
    public static String describe(double potency) {
        if (potency >= 0.999) return "It is fully awake.";
        if (potency >= 0.85) return "Most of it has come back.";
        if (potency >= 0.65) return "It is beginning to answer properly.";
        if (potency >= 0.50) return "Something in it has stirred.";
        return "It is mostly still asleep.";
    }
}
