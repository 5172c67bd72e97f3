// Stand-in for NeoForge's VanillaGuiLayers: the ids of the vanilla HUD layers the mod names.
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.ResourceLocation;

public final class VanillaGuiLayers {
    public static final ResourceLocation HOTBAR = ResourceLocation.fromNamespaceAndPath("minecraft", "hotbar");
    public static final ResourceLocation PLAYER_HEALTH = ResourceLocation.fromNamespaceAndPath("minecraft", "player_health");

    private VanillaGuiLayers() {}
}
