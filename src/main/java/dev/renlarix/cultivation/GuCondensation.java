package dev.renlarix.cultivation;

import dev.renlarix.advancement.SfTriggers;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.GuDefinition;
import dev.renlarix.network.CultivationSync;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Gradually condensing an art you know into a Gu.
 *
 * <p>Deliberately NOT instant. A rank-5 Gu wants a realm-5 aperture, and a Gu
 * of higher rank than the cultivator's realm is refused outright.
 *
 * <p>Work is paid from the caster's essence pool: each attempt needs a full pool
 * and takes all of it. Progress is kept between attempts.
 */
public final class GuCondensation {

    private GuCondensation() {
    }

    /** How many full essence pools a Gu of a given rank takes to condense. Climbs sharply with rank. */
    public static double poolCost(int rank) {
        // Cost is in multiples of a full pool. Rank 1 needs 1.75 pools; rank 5 needs 1.2 + 16.72 ×
        // 0.55 ≈ 10.4 pools.
        return 1.2 + Math.pow(rank, 1.75) * 0.55;
    }

    /** The Gu a technique would condense into, if any. */
    public static String guFor(String techniqueId) {
        // This is a linear search over every Gu. If two Gu share an art, whichever the manager
        // lists first is returned.
        for (ResourceLocation id : dev.renlarix.data.GuManager.ids()) {
            GuDefinition gu = dev.renlarix.data.GuManager.get(id.toString());
            if (gu != null && gu.technique().equals(techniqueId)) {
                return id.toString();
            }
        }
        return null;
    }

    /** Every condensable Gu for a cultivator: a Gu whose art they know but do not hold yet. */
    public static List<String> available(CultivatorData data) {
        List<String> out = new ArrayList<>();
        for (String artId : data.getTechniqueUses().keySet()) {
            String guId = guFor(artId);
            // The result follows the iteration order of the use map, with at most one Gu for each
            // known art.
            if (guId != null && !data.getOwnedGu().containsKey(guId)) {
                out.add(guId);
            }
        }
        return out;
    }

    /**
     * One real attempt: spend the pool, add progress.
     *
     * @return why the attempt was refused, or null if the pool was spent
     */
    public static String condense(ServerPlayer player, String guId) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        GuDefinition gu = dev.renlarix.data.GuManager.get(guId);
        if (gu == null) {
            return "No such Gu.";
        }
        if (data.getOwnedGu().containsKey(guId)) {
            return "You already hold it.";
        }
        String art = gu.technique();
        if (!data.getTechniqueUses().containsKey(art)) {
            dev.renlarix.data.TechniqueDefinition artDef =
                    dev.renlarix.data.TechniqueManager.get(art);
            return "You do not know " + (artDef == null ? "its art" : artDef.name())
                    + ". Condensing only works for a Gu whose art you already carry.";
        }
        // This is checked before any essence is spent, so a refused attempt costs nothing.
        if (data.getRealm() < gu.rank()) {
            // The aperture cannot hold it yet. Say so plainly instead of eating the qi.
            return "A rank " + gu.rank() + " Gu will not hold in a realm-" + data.getRealm()
                    + " aperture.";
        }

        double cost = data.getMaxEssence() * poolCost(gu.rank());
        // A pool at 98% or more counts as full, so a small shortfall from rounding does not block
        // an attempt.
        if (data.getEssence() < data.getMaxEssence() * 0.98) {
            return String.format("Condensing wants a full pool to begin. This will take %.1f of them.",
                    poolCost(gu.rank()));
        }

        // Progress is stored as raw essence, not as a fraction. If the maximum pool grows between
        // attempts, the same progress covers less of the new cost.
        double progress = data.getGuCondensation(guId) + data.getEssence();
        data.addEssence(-data.getEssence()); // the whole pool, for the whole attempt
        data.setGuCondensation(guId, progress);

        if (progress < cost) {
            player.sendSystemMessage(Component.literal(String.format("%s: %.0f%% condensed.",
                    gu.name(), 100.0 * progress / cost)).withStyle(ChatFormatting.AQUA));
            player.sendSystemMessage(Component.literal("  Fill your pool and continue. Nothing is lost between attempts.")
                    .withStyle(ChatFormatting.DARK_GRAY));
            CultivationSync.sync(player);
            return null;
        }

        // Progress resets to zero only once the Gu is held. Any essence beyond the cost is not
        // carried over.
        data.setGuCondensation(guId, 0);
        data.addGu(guId);
        player.sendSystemMessage(Component.literal(gu.name() + " condenses in your aperture.")
                .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
        player.sendSystemMessage(Component.literal("  It was always your art. Now it is your Gu.")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        // The advancement receives the total number of Gu now held, not the rank of this one.
        SfTriggers.fire(player, "gu_condensed", data.getOwnedGu().size());
        CultivationSync.sync(player);
        return null;
    }
}
