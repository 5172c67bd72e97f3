/*
 * Renders sect elders with the vanilla humanoid model, baked from this mod's own layer, and one
 * texture for all of them. createLayer supplies the mesh, which has to be registered under LAYER
 * before the constructor can bake it.
 */
package dev.renlarix.client.render;

import dev.renlarix.entity.SectElderEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Renders the sect elder with a vanilla humanoid mesh and a fixed texture. */
public class SectElderRenderer extends MobRenderer<SectElderEntity, HumanoidModel<SectElderEntity>> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("sundered_firmament", "sect_elder"), "main");

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "sundered_firmament", "textures/entity/sect_elder.png");

    public SectElderRenderer(EntityRendererProvider.Context context) {
        // The 0.4 is the shadow radius passed to MobRenderer.
        super(context, new HumanoidModel<>(context.bakeLayer(LAYER)), 0.4f);
    }

    /** A humanoid mesh, inflated slightly. */
    public static LayerDefinition createLayer() {
        // The 0.12 deformation grows every cube of the humanoid mesh outward, 0.0 is the vertical
        // offset, and 64 by 64 is the texture size the UVs assume.
        return LayerDefinition.create(HumanoidModel.createMesh(new CubeDeformation(0.12f), 0.0f), 64, 64);
    }

    @Override
    public ResourceLocation getTextureLocation(SectElderEntity entity) {
        // Every elder gets this same texture, whatever its state.
        return TEXTURE;
    }
}
