// Stand-in for NeoForge's GuiLayerManager: the ordered HUD layers (two plain vanilla ones plus the registered ones), each rendered after its RenderGuiLayerEvent.Pre.
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.common.NeoForge;

public class GuiLayerManager {
    public record NamedLayer(ResourceLocation name, LayeredDraw.Layer layer) {}

    private final List<NamedLayer> layers = new ArrayList<>();

    public GuiLayerManager() {
        layers.add(new NamedLayer(VanillaGuiLayers.HOTBAR, GuiLayerManager::hotbar));
        layers.add(new NamedLayer(VanillaGuiLayers.PLAYER_HEALTH, GuiLayerManager::health));
    }

    /** Puts the layer directly above (drawn right after) the named one; at the top if that one is unknown. */
    public void addAbove(ResourceLocation other, ResourceLocation name, LayeredDraw.Layer layer) {
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).name().equals(other)) {
                layers.add(i + 1, new NamedLayer(name, layer));
                return;
            }
        }
        layers.add(new NamedLayer(name, layer));
    }

    public List<NamedLayer> getLayers() {
        return Collections.unmodifiableList(layers);
    }

    /** Host hook: draws every layer in order; a layer whose RenderGuiLayerEvent.Pre is cancelled is skipped. */
    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        for (NamedLayer named : layers) {
            RenderGuiLayerEvent.Pre pre = new RenderGuiLayerEvent.Pre(named.name());
            NeoForge.EVENT_BUS.post(pre);
            if (pre.isCanceled()) continue;
            named.layer().render(guiGraphics, deltaTracker);
        }
    }

    /** Plain vanilla hotbar: a bar at the bottom centre and the held item's name. */
    private static void hotbar(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.options.hideGui) return;
        int x = g.guiWidth() / 2 - 91;
        int y = g.guiHeight() - 22;
        // Draws a plain bar and text only; vanilla draws the hotbar sprite with item icons.
        g.fill(x, y, x + 182, y + 22, 0x80000000);
        ItemStack held = player.getMainHandItem();
        String label = "slot " + player.getInventory().selected + ": "
                + (held.isEmpty() ? "empty" : held.getHoverName().getString());
        g.drawString(mc.font, label, x + 4, y + 7, 0xFFFFFFFF, true);
    }

    /** Plain vanilla hearts: the health figure above the hotbar. */
    private static void health(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.options.hideGui) return;
        // Text only; vanilla draws heart sprites.
        g.drawString(mc.font, String.format("health %.1f / %.1f", player.getHealth(), player.getMaxHealth()),
                g.guiWidth() / 2 - 91, g.guiHeight() - 32, 0xFFFF5555, true);
    }
}
