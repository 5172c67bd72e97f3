// Stand-in for Minecraft's HumanoidModel: head, hat, body, two arms and two legs that swing as the entity walks.
package net.minecraft.client.model;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {

    public final ModelPart head;
    public final ModelPart hat;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;

    public HumanoidModel(ModelPart root) {
        head = root.getChild("head");
        hat = root.getChild("hat");
        body = root.getChild("body");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
    }

    /** The humanoid parts, each box inflated by the deformation, the whole figure moved down by yOffset. */
    public static MeshDefinition createMesh(CubeDeformation deformation, float yOffset) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0)
                .addBox(-4f, -8f, -4f, 8f, 8f, 8f, deformation), PartPose.offset(0f, yOffset, 0f));
        root.addOrReplaceChild("hat", CubeListBuilder.create().texOffs(32, 0)
                .addBox(-4f, -8f, -4f, 8f, 8f, 8f, deformation.extend(0.5f)), PartPose.offset(0f, yOffset, 0f));
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(16, 16)
                .addBox(-4f, 0f, -2f, 8f, 12f, 4f, deformation), PartPose.offset(0f, yOffset, 0f));
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(40, 16)
                .addBox(-3f, -2f, -2f, 4f, 12f, 4f, deformation), PartPose.offset(-5f, 2f + yOffset, 0f));
        // The left arm and leg use their own texture areas, (32, 48) and (16, 48), as Minecraft's
        // PlayerModel does; Minecraft's HumanoidModel reuses the right limbs' areas, mirrored.
        root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(32, 48)
                .addBox(-1f, -2f, -2f, 4f, 12f, 4f, deformation), PartPose.offset(5f, 2f + yOffset, 0f));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(0, 16)
                .addBox(-2f, 0f, -2f, 4f, 12f, 4f, deformation), PartPose.offset(-1.9f, 12f + yOffset, 0f));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(16, 48)
                .addBox(-2f, 0f, -2f, 4f, 12f, 4f, deformation), PartPose.offset(1.9f, 12f + yOffset, 0f));
        return mesh;
    }

    /** The head follows the look angles (degrees); arms and legs swing opposite each other with the walk. */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        head.xRot = headPitch * Mth.DEG_TO_RAD;
        hat.copyFrom(head);
        // Only head look and walking swing are posed in this stub; Minecraft's HumanoidModel also
        // poses crouching, riding, attack swings, held items and an idle arm sway.
        float swing = (float) Math.cos(limbSwing * 0.66f) * limbSwingAmount;
        rightArm.xRot = -swing;
        leftArm.xRot = swing;
        rightLeg.xRot = swing * 1.4f;
        leftLeg.xRot = -swing * 1.4f;
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
                               int colour) {
        for (ModelPart part : parts()) {
            part.render(poseStack, buffer, packedLight, packedOverlay, colour);
        }
    }

    /** Gives another humanoid model this one's current part poses. */
    public void copyPropertiesTo(HumanoidModel<T> other) {
        other.head.copyFrom(head);
        other.hat.copyFrom(hat);
        other.body.copyFrom(body);
        other.rightArm.copyFrom(rightArm);
        other.leftArm.copyFrom(leftArm);
        other.rightLeg.copyFrom(rightLeg);
        other.leftLeg.copyFrom(leftLeg);
    }

    protected List<ModelPart> parts() {
        return List.of(head, body, rightArm, leftArm, rightLeg, leftLeg, hat);
    }
}
