/*
 * Draws sect cultivators through GeckoLib with SectCultivatorModel, using a 0.4 shadow radius and
 * a size that grows with the entity's rank.
 */
package dev.renlarix.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.renlarix.entity.SectCultivatorEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class SectCultivatorRenderer extends GeoEntityRenderer<SectCultivatorEntity> {
    public SectCultivatorRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new SectCultivatorModel());
        this.shadowRadius = 0.4f;
    }

    @Override
    public void preRender(PoseStack poseStack, SectCultivatorEntity animatable, BakedGeoModel model,
                          MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
                          float partialTick, int packedLight, int packedOverlay, int colour) {
        // Higher-ranked cultivators render slightly larger.
        float scale = 0.92f + animatable.rank() * 0.06f;
        // The scale is 0.92 plus 0.06 per rank: rank 0 gives 0.92 and rank 2 gives 1.04. It is
        // applied to the pose before super.preRender so the whole model draws at that size. No cap
        // is applied here, so high ranks keep growing.
        poseStack.scale(scale, scale, scale);
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender,
                partialTick, packedLight, packedOverlay, colour);
    }
}
