// Stand-in for Minecraft's ElytraModel: two wings hung from the shoulders, spread wider while the wearer falls.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

public class ElytraModel<T extends LivingEntity> extends EntityModel<T> {
    private final ModelPart leftWing;
    private final ModelPart rightWing;

    public ElytraModel(ModelPart root) {
        leftWing = root.getChild("left_wing");
        rightWing = root.getChild("right_wing");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        CubeDeformation grow = new CubeDeformation(1f);
        root.addOrReplaceChild("left_wing", CubeListBuilder.create().texOffs(22, 0)
                .addBox(-10f, 0f, 0f, 10f, 20f, 2f, grow), PartPose.offsetAndRotation(5f, 0f, 0f, 0.26f, 0f, -0.26f));
        root.addOrReplaceChild("right_wing", CubeListBuilder.create().texOffs(22, 0)
                .addBox(0f, 0f, 0f, 10f, 20f, 2f, grow), PartPose.offsetAndRotation(-5f, 0f, 0f, 0.26f, 0f, 0.26f));
        return LayerDefinition.create(mesh, 64, 32);
    }

    /** Folded against the back at rest; spread out as the entity falls faster. */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // In this stub only downward speed spreads the wings; Minecraft's ElytraModel instead
        // poses them from whether the wearer is gliding or crouching.
        double fall = Math.min(1.0, Math.max(0.0, -entity.getDeltaMovement().y));
        float spread = (float) (0.26 + fall * 1.0);
        leftWing.xRot = 0.26f + (float) fall * 0.5f;
        leftWing.zRot = -spread;
        rightWing.xRot = leftWing.xRot;
        rightWing.zRot = spread;
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
                               int colour) {
        leftWing.render(poseStack, buffer, packedLight, packedOverlay, colour);
        rightWing.render(poseStack, buffer, packedLight, packedOverlay, colour);
    }
}
