/*
 * Wires the mod's entity visuals into the client at startup: one handler gives the game a layer
 * definition for each model layer key, and the other binds each mod entity type to a renderer
 * factory. Both run on the mod event bus and only on the client. The layer keys registered here
 * are what the renderers and the partial form overlay later bake their models from, so a key left
 * out here has no definition to bake.
 */
package dev.renlarix.client;

import dev.renlarix.client.model.ApeModel;
import dev.renlarix.client.model.ArachnidModel;
import dev.renlarix.client.model.CraneModel;
import dev.renlarix.client.model.FelineModel;
import dev.renlarix.client.model.FragmentModel;
import dev.renlarix.client.model.LeviathanTortoiseModel;
import dev.renlarix.client.model.NovelSpiritModel;
import dev.renlarix.client.model.OxKingModel;
import dev.renlarix.client.model.PhoenixModel;
import dev.renlarix.client.model.SerpentModel;
import dev.renlarix.client.model.SwarmfatherModel;
import dev.renlarix.client.model.ToadModel;
import dev.renlarix.client.model.WyrmModel;
import dev.renlarix.client.render.DesolateBeastRenderer;
import dev.renlarix.client.render.DiscipleRenderer;
import dev.renlarix.client.render.NovelSpiritRenderer;
import dev.renlarix.client.render.PartialFormLayer;
import dev.renlarix.client.render.SectCultivatorRenderer;
import dev.renlarix.client.render.SectElderRenderer;
import dev.renlarix.core.ModEntities;

import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Entity renderers and layer definitions, registered on the mod bus on the
 * client.
 */
@EventBusSubscriber(modid = "sundered_firmament", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ModEntityRenderers {

    /**
     * Holds only static event handlers, so it is never instantiated.
     */
    private ModEntityRenderers() {
    }

    /**
     * Each call pairs a layer key with a method reference that supplies its definition, so the
     * definition itself is built whenever the game asks for it rather than inside this handler.
     */
    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(SectElderRenderer.LAYER, SectElderRenderer::createLayer);
        // The partial form overlay is registered alongside the entity layers, even though its
        // layer is attached to player renderers rather than to a mod entity.
        event.registerLayerDefinition(PartialFormLayer.OVERLAY, PartialFormLayer::createOverlayLayer);
        event.registerLayerDefinition(DiscipleRenderer.LAYER, DiscipleRenderer::createLayer);
        // The key comes from the renderer class, while the definition comes from the model class.
        event.registerLayerDefinition(NovelSpiritRenderer.LAYER, NovelSpiritModel::createBodyLayer);
        // Desolate Beasts render each kind with its own model.
        event.registerLayerDefinition(DesolateBeastRenderer.PHOENIX, PhoenixModel::createBodyLayer);
        event.registerLayerDefinition(DesolateBeastRenderer.LEVIATHAN_TORTOISE, LeviathanTortoiseModel::createBodyLayer);
        event.registerLayerDefinition(DesolateBeastRenderer.TOAD, ToadModel::createBodyLayer);
        event.registerLayerDefinition(DesolateBeastRenderer.APE, ApeModel::createBodyLayer);
        event.registerLayerDefinition(DesolateBeastRenderer.FELINE, FelineModel::createBodyLayer);
        event.registerLayerDefinition(DesolateBeastRenderer.ARACHNID, ArachnidModel::createBodyLayer);
        event.registerLayerDefinition(DesolateBeastRenderer.SERPENT, SerpentModel::createBodyLayer);
        // The ox key takes its definition from the ox king model.
        event.registerLayerDefinition(DesolateBeastRenderer.OX, OxKingModel::createBodyLayer);
        event.registerLayerDefinition(DesolateBeastRenderer.CRANE, CraneModel::createBodyLayer);
        event.registerLayerDefinition(DesolateBeastRenderer.WYRM, WyrmModel::createBodyLayer);
        event.registerLayerDefinition(DesolateBeastRenderer.SWARMFATHER, SwarmfatherModel::createBodyLayer);
        event.registerLayerDefinition(DesolateBeastRenderer.FRAGMENT, FragmentModel::createBodyLayer);
    }

    /**
     * Each constructor reference is a factory that the game calls later with a renderer context;
     * the entity types are read through get() inside the handler.
     */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.SECT_ELDER.get(), SectElderRenderer::new);
        event.registerEntityRenderer(ModEntities.DISCIPLE.get(), DiscipleRenderer::new);
        event.registerEntityRenderer(ModEntities.SECT_CULTIVATOR.get(), SectCultivatorRenderer::new);
        event.registerEntityRenderer(ModEntities.NOVEL_SPIRIT.get(), NovelSpiritRenderer::new);
        // Desolate Beasts render through the shared beast renderer.
        event.registerEntityRenderer(
                ModEntities.DESOLATE_BEAST.get(), dev.renlarix.client.render.DesolateBeastRenderer::new);
    }
}
