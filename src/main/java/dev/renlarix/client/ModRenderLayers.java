/*
 * Adds the partial form render layer to every player renderer the game builds, once for each
 * player skin model, at the point when renderers have their layers attached.
 */
package dev.renlarix.client;

import dev.renlarix.RenlaRix;
import dev.renlarix.client.render.PartialFormLayer;

import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Attaches the partial-cultivator form renderer to the player renderers.
 */
@EventBusSubscriber(modid = "sundered_firmament", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ModRenderLayers {

    private ModRenderLayers() {
    }

    @SubscribeEvent
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        // Everything in here is best effort. The forms simply stop rendering
        // whenever this fails.
        try {
            // Each skin model has its own player renderer, so the layer is added to each of them
            // in turn.
            for (PlayerSkin.Model skin : event.getSkins()) {
                if (event.getSkin(skin) instanceof PlayerRenderer renderer) {
                    // The raw cast lets the layer take the player renderer as its parent without
                    // matching generic types.
                    renderer.addLayer(new PartialFormLayer((RenderLayerParent) renderer, event.getEntityModels()));
                }
            }
        } catch (Throwable t) {
            // A failure stops the loop, so renderers already handled keep their layer and the rest
            // get none.
            RenlaRix.LOGGER.error(
                    "Partial form rendering is unavailable; forms will be invisible but everything else works.", t);
        }
    }
}
