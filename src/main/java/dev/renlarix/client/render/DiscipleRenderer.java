/*
 * Renders disciple entities as a plain humanoid with one fixed texture, baking its model from the
 * layer location declared here, whose mesh createLayer supplies.
 */
package dev.renlarix.client.render;

import dev.renlarix.entity.DiscipleEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class DiscipleRenderer extends MobRenderer<DiscipleEntity, HumanoidModel<DiscipleEntity>> {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("sundered_firmament", "disciple"), "main");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("sundered_firmament", "textures/entity/disciple.png");

    public DiscipleRenderer(EntityRendererProvider.Context ctx) {
        // 0.4 is the shadow radius; baking LAYER requires createLayer's definition to be
        // registered under that location.
        super(ctx, new HumanoidModel<>(ctx.bakeLayer(LAYER)), 0.4F);
    }

    /** A humanoid layer definition with cubes inflated slightly. */
    public static LayerDefinition createLayer() {
        // Each cube grows by 0.06 on every side, and the 0.0 leaves the mesh at its usual height;
        // the 64 by 64 size sets how texture coordinates map onto the disciple texture.
        MeshDefinition mesh = HumanoidModel.createMesh(new CubeDeformation(0.06F), 0.0F);
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public ResourceLocation getTextureLocation(DiscipleEntity entity) {
        return TEXTURE;
    }
}
