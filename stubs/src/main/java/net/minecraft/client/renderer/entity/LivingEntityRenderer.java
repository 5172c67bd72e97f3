// Stand-in for Minecraft's LivingEntityRenderer: poses the model for the entity, renders it, then runs the render layers.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import org.joml.Quaternionf;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>>
        extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    protected M model;
    private final List<RenderLayer<T, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M getModel() {
        return model;
    }

    /**
     * Turns to the entity's yaw, flips into model space (y down, feet 24 units below the origin), applies scale(),
     * sets up the model's animation from age and horizontal speed, renders the model, then each layer.
     */
    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();
        poseStack.mulPose(new Quaternionf().rotationY((float) Math.toRadians(180f - entityYaw)));
        poseStack.scale(-1f, -1f, 1f);
        scale(entity, poseStack, partialTick);
        poseStack.translate(0f, -1.501f, 0f);

        float ageInTicks = entity.tickCount + partialTick;
        float limbSwingAmount = (float) Math.min(1.0, entity.getDeltaMovement().horizontalDistance() * 4.0);
        float limbSwing = ageInTicks * limbSwingAmount;
        float headPitch = entity.getXRot();
        // Head yaw is always 0 here; Minecraft passes head yaw minus body yaw.
        model.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, 0f, headPitch);

        RenderType renderType = getRenderType(entity, !entity.isInvisible(), false, false);
        if (renderType != null) {
            model.renderToBuffer(poseStack, bufferSource.getBuffer(renderType), packedLight,
                    OverlayTexture.NO_OVERLAY, -1);
        }
        for (RenderLayer<T, M> layer : layers) {
            layer.render(poseStack, bufferSource, packedLight, entity, limbSwing, limbSwingAmount, partialTick,
                    ageInTicks, 0f, headPitch);
        }
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    /** Translucent bodies draw translucent, visible ones cut out, invisible ones not at all. */
    protected RenderType getRenderType(T entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        ResourceLocation texture = getTextureLocation(entity);
        // glowing is ignored in this stub; Minecraft gives an outline type for a hidden but
        // glowing body.
        if (translucent) return RenderType.entityTranslucent(texture);
        return bodyVisible ? RenderType.entityCutoutNoCull(texture) : null;
    }

    protected void scale(T entity, PoseStack poseStack, float partialTick) {
    }
}
