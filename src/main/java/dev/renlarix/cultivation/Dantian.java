package dev.renlarix.cultivation;

import dev.renlarix.core.ModAttachments;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.network.CultivationSync;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * The dantian's condition: standing, meridian blockage and crippling.
 *
 * A blocked dantian gathers slowly; blockage builds as qi is gathered and can be flushed at an
 * essence cost.
 */
public final class Dantian {

    private Dantian() {}

    /** A player's standing under this system. Read this, not the raw fields, for anything that asks "what can they do". */
    public enum Standing {
        MORTAL("Mortal", "No aperture. The qi of the world passes through you and leaves nothing."),
        CRIPPLED("Crippled", "The dantian is broken. Qi enters and will not stay."),
        SEALED("Sealed", "Something holds your meridians shut. It can be undone."),
        CULTIVATOR("Cultivator", "The aperture holds. Qi gathers and remains."),
        ASCENDANT("Ascendant", "Your dantian is no longer merely a vessel.");

        public final String label;
        public final String blurb;

        Standing(String label, String blurb) {
            this.label = label;
            this.blurb = blurb;
        }
    }

    public static Standing standingOf(CultivatorData d) {
        if (!d.isApertureOpened()) return Standing.MORTAL;
        if (d.isCrippled()) return Standing.CRIPPLED;
        // heavy blockage counts as sealed
        if (d.meridianBlockage() >= 0.85) return Standing.SEALED;
        // Realm 11 and above is Ascendant; lower realms are plain Cultivator.
        return d.getRealm() >= 11
                ? Standing.ASCENDANT
                : Standing.CULTIVATOR;
    }

    /** Multiplier on qi intake, reduced by meridian blockage (down to 0.35 when fully blocked). */
    public static double gatheringMultiplier(CultivatorData d) {
        // Blockage of 0.5 gives 0.675; full blockage leaves 0.35.
        return 1.0 - d.meridianBlockage() * 0.65;
    }

    /**
     * Flush blocked meridians at an essence cost.
     *
     * @return null on success, or the reason it failed.
     */
    public static String flush(ServerPlayer player) {
        CultivatorData d = player.getData(ModAttachments.CULTIVATOR);
        // Blockage of 0.01 or less counts as already clear, so no essence is spent to remove the
        // trace.
        if (d.meridianBlockage() <= 0.01) return "Your meridians are already clear.";

        // Costs 18% of max essence: 1000 max essence costs 180.
        double cost = d.getMaxEssence() * 0.18;
        if (d.getEssence() < cost) {
            return String.format("Flushing wants %.0f essence. You hold %.0f.", cost, d.getEssence());
        }
        d.addEssence(-cost);
        double before = d.meridianBlockage();
        // Each flush removes at most 0.45, so heavy blockage may need two flushes.
        d.setMeridianBlockage(Math.max(0.0, before - 0.45));
        player.sendSystemMessage(Component.literal(String.format(
                "You drive the residue out. Blockage %.0f%% → %.0f%%.",
                before * 100.0, d.meridianBlockage() * 100.0)).withStyle(ChatFormatting.AQUA));
        CultivationSync.sync(player);
        return null;
    }

    /**
     * Called when qi is gathered from the field. Blockage grows with the amount gathered, poor
     * ground quality and deviation.
     */
    public static void gathered(CultivatorData d, double amount, double groundQuality) {
        // Clog is relative to capacity, and max essence is floored at 1 to avoid dividing by zero.
        double dirt = (amount / Math.max(1.0, d.getMaxEssence())) * 0.02;
        // Ground quality of 1 or above adds nothing; ground quality 0 makes the clog 2.5 times
        // larger.
        dirt *= 1.0 + (1.0 - Math.min(1.0, groundQuality)) * 1.5;  // poorer ground clogs more
        dirt *= 1.0 + d.getDeviation() * 0.8;                      // deviation clogs the aperture too
        // Blockage is capped at 1.0, the fully blocked state.
        d.setMeridianBlockage(Math.min(1.0, d.meridianBlockage() + dirt));
    }

    /** A dantian can also simply break outright, which is worse than blocking. */
    public static void cripple(ServerPlayer player, String cause) {
        CultivatorData d = player.getData(ModAttachments.CULTIVATOR);
        // Crippling is idempotent, so a repeated call sends no messages and does no sync.
        if (d.isCrippled()) return;
        d.setCrippled(true);
        player.sendSystemMessage(Component.literal("Your dantian breaks. " + cause)
                .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
        player.sendSystemMessage(Component.literal(
                "  Qi will enter and not stay. This can be mended, but not by you alone.")
                .withStyle(ChatFormatting.GRAY));
        CultivationSync.sync(player);
    }
}
