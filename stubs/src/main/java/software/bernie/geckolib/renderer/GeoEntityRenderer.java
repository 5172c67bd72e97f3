// Stand-in for GeckoLib's GeoEntityRenderer: runs the entity's animation controllers and draws its .geo.json boxes.
package software.bernie.geckolib.renderer;

import org.joml.Quaternionf;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;

/**
 * Draws the entity each frame, then advances its controllers by game time in seconds and draws its
 * boxes.
 */
public class GeoEntityRenderer<T extends Entity & GeoEntity> extends EntityRenderer<T> {
    protected final GeoModel<T> model;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    @Override
    public ResourceLocation getTextureLocation(T animatable) {
        return model.getTextureResource(animatable);
    }

    /** Turns to the yaw, lets preRender adjust the pose, advances the controllers, then draws the boxes. */
    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();
        poseStack.mulPose(new Quaternionf().rotationY((float) Math.toRadians(180f - entityYaw)));
        BakedGeoModel baked = model.getBakedModel(model.getModelResource(entity));
        VertexConsumer buffer = bufferSource.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(entity)));
        preRender(poseStack, entity, baked, bufferSource, buffer, false, partialTick, packedLight,
                OverlayTexture.NO_OVERLAY, -1);
        animate(entity, partialTick);
        baked.render(poseStack, buffer, packedLight, OverlayTexture.NO_OVERLAY, -1);
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    public void preRender(PoseStack poseStack, T animatable, BakedGeoModel model, MultiBufferSource bufferSource,
                          VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight,
                          int packedOverlay, int colour) {
    }

    @SuppressWarnings("unchecked")
    private void animate(T entity, float partialTick) {
        double seconds = (entity.tickCount + partialTick) / 20.0;
        // Moving is judged from horizontal velocity here, not from limb swing as in GeckoLib; for
        // example, 0.004 blocks per tick gives 0.016, which is above 0.015.
        boolean moving = entity.getDeltaMovement().horizontalDistance() * 4.0 > 0.015;
        for (AnimationController<?> controller
                : entity.getAnimatableInstanceCache().getManager().getAnimationControllers().values()) {
            ((AnimationController<T>) controller).process(new AnimationState<>(moving), seconds,
                    name -> model.getAnimationLength(entity, name));
        }
    }
}
