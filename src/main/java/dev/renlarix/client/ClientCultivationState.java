package dev.renlarix.client;

import dev.renlarix.client.screen.CultivationCodexScreen;
import dev.renlarix.data.CultivatorData;

import net.minecraft.client.Minecraft;

/**
 * Client-only holder of the local player's synced cultivation data.
 */
public final class ClientCultivationState {
    private ClientCultivationState() {}

    private static CultivatorData data = new CultivatorData();

    public static CultivatorData get() {
        return data;
    }

    /** Poke a codex left open so its meters and button states catch up. */
    private static void refreshOpenScreen() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof CultivationCodexScreen codex) codex.refresh();
    }

    public static void set(CultivatorData d) {
        // Replaces the whole object; holders of the previous instance keep stale values.
        data = d;
        // Runs after the swap so the open codex reads the new data.
        refreshOpenScreen();
    }
}
