// Stand-in for NeoForge's RegisterGuiLayersEvent: adds the mod's HUD layers to the layer manager, on the mod bus.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.GuiLayerManager;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final GuiLayerManager layers;

    public RegisterGuiLayersEvent(GuiLayerManager layers) {
        this.layers = layers;
    }

    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        layers.addAbove(other, id, layer);
    }
}
