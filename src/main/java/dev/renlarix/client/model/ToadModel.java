/*
 * Builds and animates a squat toad mesh: createBodyLayer defines a body, a throat, a head carrying
 * two eyes, and two pairs of legs on a 96 by 96 texture, and the constructor looks up the
 * top-level parts by those same names. Each frame setupAnim writes absolute positions, rotations
 * and scales onto the stored parts, so nothing carries over between frames. renderToBuffer then
 * draws them, and the eyes follow the head because they are its children.
 */
package dev.renlarix.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * A squat, wide toad with oversized hind legs and a pulsing throat.
 */
public class ToadModel<T extends Entity> extends EntityModel<T> {

    private final ModelPart body;
    private final ModelPart throat;
    private final ModelPart head;
    /**
     * Index 0 holds the left part and index 1 the right, matching the names looked up in the
     * constructor; setupAnim poses both sides alike.
     */
    private final ModelPart[] frontLegs = new ModelPart[2];
    private final ModelPart[] backLegs = new ModelPart[2];

    public ToadModel(ModelPart root) {
        body = root.getChild("body");
        throat = root.getChild("throat");
        head = root.getChild("head");
        frontLegs[0] = root.getChild("front_l");
        frontLegs[1] = root.getChild("front_r");
        backLegs[0] = root.getChild("back_l");
        backLegs[1] = root.getChild("back_r");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The body box spans y -10 to 0 under a pivot at y 24, so its underside sits on the
        // model's ground line.
        root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0)
                        .addBox(-9.0F, -10.0F, -11.0F, 18.0F, 10.0F, 22.0F),
                PartPose.offset(0.0F, 24.0F, 0.0F));
        root.addOrReplaceChild("throat",
                CubeListBuilder.create().texOffs(0, 34)
                        .addBox(-6.0F, -5.0F, -6.0F, 12.0F, 6.0F, 8.0F),
                PartPose.offset(0.0F, 24.0F, -12.0F));
        PartDefinition headPart = root.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(0, 50)
                        .addBox(-7.0F, -7.0F, -8.0F, 14.0F, 7.0F, 9.0F),
                PartPose.offset(0.0F, 17.0F, -12.0F));
        // Eyes hang off headPart rather than root, so they inherit the head's turn and bob without
        // being stored or posed here; es mirrors their x offset to plus and minus 4.
        for (int e = 0; e < 2; e++) {
            float es = e == 0 ? 1.0F : -1.0F;
            headPart.addOrReplaceChild(e == 0 ? "eye_l" : "eye_r",
                    CubeListBuilder.create().texOffs(56, 62)
                            .addBox(-2.5F, -3.0F, -2.5F, 5.0F, 4.0F, 5.0F),
                    PartPose.offset(es * 4.0F, -7.0F, -3.0F));
        }
        for (int i = 0; i < 2; i++) {
            float side = i == 0 ? 1.0F : -1.0F;
            root.addOrReplaceChild(i == 0 ? "front_l" : "front_r",
                    CubeListBuilder.create().texOffs(48, 34)
                            .addBox(-2.0F, 0.0F, -2.0F, 4.0F, 8.0F, 4.0F),
                    PartPose.offset(side * 7.0F, 16.0F, -8.0F));
            // Back legs start pitched -0.7 radians and rolled outward by side times 0.25;
            // setupAnim overwrites only the pitch, so the outward roll stays.
            root.addOrReplaceChild(i == 0 ? "back_l" : "back_r",
                    CubeListBuilder.create().texOffs(48, 48)
                            .addBox(-3.0F, -4.0F, -3.0F, 6.0F, 12.0F, 7.0F),
                    PartPose.offsetAndRotation(side * 9.0F, 12.0F, 7.0F, -0.7F, 0.0F, side * 0.25F));
        }
        return LayerDefinition.create(mesh, 96, 96);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float age, float yHeadRot, float xHeadRot) {
        // The head turns half as far as the entity's head yaw, converted from degrees to radians.
        head.yRot = yHeadRot * 0.017453292F * 0.5F;
        // pulse swings between 0 and 1 with a period of about 52 ticks (2π / 0.12); at its peak
        // the throat drops to y 25.2 and widens by 10% across and 8% front to back.
        float pulse = Mth.sin(age * 0.12F) * 0.5F + 0.5F;
        throat.y = 24.0F + pulse * 1.2F;
        throat.xScale = 1.0F + pulse * 0.1F;
        throat.zScale = 1.0F + pulse * 0.08F;
        // hop is 0 at rest and peaks at limbSwingAmount; with hop 1, back legs pitch to 0.2, front
        // legs to -0.6, the body lowers from y 24 to 21 and the head from 17 to 15.
        float hop = Mth.abs(Mth.sin(limbSwing * 0.5F)) * limbSwingAmount;
        for (int i = 0; i < 2; i++) {
            backLegs[i].xRot = -0.7F + hop * 0.9F;
            frontLegs[i].xRot = -hop * 0.6F;
        }
        body.y = 24.0F - hop * 3.0F;
        head.y = 17.0F - hop * 2.0F;
    }

    @Override
    public void renderToBuffer(PoseStack pose, VertexConsumer buffer,
                               int light, int overlay, int colour) {
        body.render(pose, buffer, light, overlay, colour);
        throat.render(pose, buffer, light, overlay, colour);
        head.render(pose, buffer, light, overlay, colour);
        for (ModelPart p : frontLegs) p.render(pose, buffer, light, overlay, colour);
        for (ModelPart p : backLegs) p.render(pose, buffer, light, overlay, colour);
    }
}
