// Stand-in for NeoForge's EntityRenderersEvent: the mod-bus events that register layer definitions, entity renderers and render layers.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    public static class RegisterLayerDefinitions extends EntityRenderersEvent {
        private final Map<ModelLayerLocation, Supplier<LayerDefinition>> definitions = new LinkedHashMap<>();

        public void registerLayerDefinition(ModelLayerLocation location, Supplier<LayerDefinition> definition) {
            definitions.put(location, definition);
        }

        /** Host hook: builds every registered definition into the model set renderers bake from. */
        public EntityModelSet createModelSet() {
            Map<ModelLayerLocation, LayerDefinition> built = new LinkedHashMap<>();
            definitions.forEach((location, supplier) -> built.put(location, supplier.get()));
            return new EntityModelSet(built);
        }
    }

    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRendererProvider<?>> providers = new LinkedHashMap<>();

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> entityType,
                                                              EntityRendererProvider<T> provider) {
            providers.put(entityType, provider);
        }

        /** Host hook: one renderer per registered entity type, each built from the context. */
        public Map<EntityType<?>, EntityRenderer<?>> createRenderers(EntityRendererProvider.Context context) {
            Map<EntityType<?>, EntityRenderer<?>> renderers = new LinkedHashMap<>();
            providers.forEach((type, provider) -> renderers.put(type, provider.create(context)));
            return renderers;
        }
    }

    /**
     * Offers only the player renderers by skin model and the model set, while NeoForge's event
     * also gives renderers by entity type and the renderer context.
     */
    public static class AddLayers extends EntityRenderersEvent {
        private final Map<PlayerSkin.Model, EntityRenderer<? extends Player>> skins;
        private final EntityModelSet entityModels;

        public AddLayers(Map<PlayerSkin.Model, EntityRenderer<? extends Player>> skins, EntityModelSet entityModels) {
            this.skins = skins;
            this.entityModels = entityModels;
        }

        public Set<PlayerSkin.Model> getSkins() {
            return skins.keySet();
        }

        public EntityRenderer<? extends Player> getSkin(PlayerSkin.Model model) {
            return skins.get(model);
        }

        public EntityModelSet getEntityModels() {
            return entityModels;
        }
    }
}
