/*
 * Turns a player's meditation flag on or off and then syncs the cultivator data to the client.
 * Players without an opened aperture are refused, and a refusal changes nothing and sends no sync.
 */
package dev.renlarix.event;

import dev.renlarix.core.ModAttachments;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.network.CultivationSync;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class MeditationHandler {

    private MeditationHandler() {}

    public static void set(ServerPlayer player, boolean meditating) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        if (!data.isApertureOpened()) {
            player.displayClientMessage(Component.literal("You have no aperture to draw qi into."), true);
            return;
        }
        data.setMeditating(meditating);
        if (meditating) {
            // Regen is stored per tick, so multiplying by 20 ticks per second gives the shown
            // rate: 0.05 per tick reads as 1.00 essence/sec.
            player.displayClientMessage(Component.literal(String.format(
                    "You settle into meditation. (%.2f essence/sec here)",
                    data.getRegenPerTick() * 20)), true);
        }
        CultivationSync.sync(player);
    }
}
