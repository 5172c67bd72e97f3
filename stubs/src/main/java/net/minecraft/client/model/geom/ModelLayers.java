// Stand-in for Minecraft's ModelLayers: the vanilla layer locations this mod and the stand-in's player renderer use.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public final class ModelLayers {
    public static final ModelLayerLocation ELYTRA = main("elytra");
    public static final ModelLayerLocation PLAYER = main("player");
    public static final ModelLayerLocation PLAYER_SLIM = main("player_slim");

    private ModelLayers() {}

    private static ModelLayerLocation main(String path) {
        return new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("minecraft", path), "main");
    }
}
