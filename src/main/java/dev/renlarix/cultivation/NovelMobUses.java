package dev.renlarix.cultivation;

import dev.renlarix.core.ModAttachments;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.GuDefinition;
import dev.renlarix.data.GuManager;
import dev.renlarix.data.NovelMobDefinition;
import dev.renlarix.network.CultivationSync;
import dev.renlarix.world.QiDensity;

import java.util.ArrayList;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * What novel monsters give you when you kill them: some are reagents, some feed a
 * bloodline, some teach, some point the way to richer land.
 *
 * <p>Each novel monster defines a {@code use}; {@link #onKill} resolves that one
 * effect when the player slays it.
 */
public final class NovelMobUses {

    private NovelMobUses() {}

    /**
     * Resolve the slain novel monster's use and sync the player. A monster without
     * a use does nothing; an unknown use still syncs.
     */
    public static void onKill(ServerPlayer player, NovelMobDefinition def, LivingEntity victim) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        String use = def.use();
        // Returning here skips the sync below, since nothing changed.
        if (use == null || use.isEmpty()) {
            return;
        }

        switch (use) {
            case "gu_reagent" -> {
                // The next refinement is steadier, recorded as extra refining aid.
                data.addRefiningAid(0.04 + def.tier() * 0.01);
                say(player, "Its dust will steady your next refinement.", ChatFormatting.LIGHT_PURPLE);
            }
            case "bloodline_feed" -> {
                if (data.getBloodlineId().isEmpty()) {
                    say(player, "The blood in it has nowhere to go. Awaken a bloodline first.",
                            ChatFormatting.DARK_GRAY);
                } else {
                    // Tier 0 gives 0.4 purity, tier 3 gives 1.3.
                    double gain = 0.4 + def.tier() * 0.3;
                    data.addBloodlinePurity(gain);
                    say(player, "Its blood answers yours.", ChatFormatting.DARK_RED);
                }
            }
            case "body_tempering" -> {
                data.addBodyProgress(1.5 + def.tier() * 1.2);
                say(player, "Fighting it was the training.", ChatFormatting.GOLD);
            }
            case "astral_aid" -> {
                // Raises the astral aid, capped at 0.25.
                data.setAstralAid(Math.min(0.25, data.getAstralAid() + 0.05));
                say(player, "Its core still remembers the rivers. Your next reach will be wider.",
                        ChatFormatting.AQUA);
            }
            case "readable_loadout" -> {
                // It carried Gu; reading how they were held advances refining a little.
                ArrayList<ResourceLocation> carried = new ArrayList<>(GuManager.ids());
                // With no Gu registered there is no message and no aid, but the sync below still
                // runs.
                if (!carried.isEmpty()) {
                    String id = carried.get(player.getRandom().nextInt(carried.size())).toString();
                    GuDefinition gdef = GuManager.get(id);
                    data.addRefiningAid(0.06);
                    say(player, (gdef == null ? "It carried a Gu." : "It carried " + gdef.name() + ".")
                            + " You have seen how it was held.", ChatFormatting.LIGHT_PURPLE);
                }
            }
            case "qi_tracker" -> {
                // Reports the qi density where it fell.
                ServerLevel level = player.serverLevel();
                // Measured at the victim's block, not the player's.
                float here = QiDensity.at(level, victim.blockPosition());
                say(player, String.format("It was grazing on qi of %.2f. It came from somewhere better.", here),
                        ChatFormatting.GREEN);
            }
            default -> {
            }
        }
        // Runs for every non-empty use, including unknown ones, so the client matches any change
        // above.
        CultivationSync.sync(player);
    }

    private static void say(ServerPlayer player, String text, ChatFormatting colour) {
        // The true flag shows the text above the hotbar instead of in chat.
        player.displayClientMessage(Component.literal(text).withStyle(colour), true);
    }
}
