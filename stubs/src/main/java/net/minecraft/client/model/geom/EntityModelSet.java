// Stand-in for Minecraft's EntityModelSet: the registered layer definitions (plus the vanilla ones used here), baked on demand.
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.ElytraModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public class EntityModelSet {
    private final Map<ModelLayerLocation, LayerDefinition> roots = new LinkedHashMap<>();

    /** The given definitions, with the vanilla elytra and player layers added where absent. */
    public EntityModelSet(Map<ModelLayerLocation, LayerDefinition> definitions) {
        // Only these three vanilla layers are built in; Minecraft's set holds every vanilla layer.
        roots.put(ModelLayers.ELYTRA, ElytraModel.createLayer());
        roots.put(ModelLayers.PLAYER, LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, false), 64, 64));
        roots.put(ModelLayers.PLAYER_SLIM, LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, true), 64, 64));
        roots.putAll(definitions);
    }

    public ModelPart bakeLayer(ModelLayerLocation location) {
        LayerDefinition definition = roots.get(location);
        if (definition == null) throw new IllegalArgumentException("Nothing was registered for model layer " + location);
        return definition.bakeRoot();
    }
}
