/*
 * Builds and animates a box model with a segmented neck ending in a head, two mirrored three-bone
 * wings carrying rows of feather boxes, a rump with six tail plumes and two jointed legs.
 * createBodyLayer describes the whole part tree on a 256 by 192 texture, and the constructor
 * expects the tree baked from it, looking up each part by the same name under the same parent and
 * keeping it in a field. Each frame, setupAnim writes new rotations to the upper wing bones, the
 * base neck segment, the head and the thighs from age, head yaw and walk cycle, and renderToBuffer
 * then draws everything through body. In the shown code, parts that setupAnim leaves alone keep
 * their definition pose.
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
 * setupAnim reads nothing from the entity argument, only the numeric animation inputs, so the
 * model fits any Entity subtype.
 */
public class CraneModel<T extends Entity> extends EntityModel<T> {

    /**
     * Root of every other part, since each other field is a descendant of it; rendering or moving
     * body carries the whole model.
     */
    private final ModelPart body;
    private final ModelPart breast;
    private final ModelPart rump;
    /**
     * Six neck segments form a chain, each the child of the one before, so a rotation on one bends
     * every segment and the head above it.
     */
    private final ModelPart neck0;
    private final ModelPart neck1;
    private final ModelPart neck2;
    private final ModelPart neck3;
    private final ModelPart neck4;
    private final ModelPart neck5;
    private final ModelPart head;
    private final ModelPart beak;
    private final ModelPart crown;
    /**
     * Wing 0 lies on the +x side with humerus, radius and hand chained; each feather field hangs
     * from either the radius or the hand and so follows that bone's rotation.
     */
    private final ModelPart humerus0;
    private final ModelPart radius0;
    private final ModelPart hand0;
    /**
     * Nine primaries, attached to hand0.
     */
    private final ModelPart pri0_0;
    private final ModelPart pri0_1;
    private final ModelPart pri0_2;
    private final ModelPart pri0_3;
    private final ModelPart pri0_4;
    private final ModelPart pri0_5;
    private final ModelPart pri0_6;
    private final ModelPart pri0_7;
    private final ModelPart pri0_8;
    /**
     * Seven secondaries, attached to radius0 rather than to the hand.
     */
    private final ModelPart sec0_0;
    private final ModelPart sec0_1;
    private final ModelPart sec0_2;
    private final ModelPart sec0_3;
    private final ModelPart sec0_4;
    private final ModelPart sec0_5;
    private final ModelPart sec0_6;
    /**
     * Four tip feathers, also on hand0.
     */
    private final ModelPart tip0_0;
    private final ModelPart tip0_1;
    private final ModelPart tip0_2;
    private final ModelPart tip0_3;
    /**
     * Two rows of five coverts on radius0; going by their y offsets, cov0_0_* is the lower row and
     * cov0_1_* the upper one.
     */
    private final ModelPart cov0_0_0;
    private final ModelPart cov0_0_1;
    private final ModelPart cov0_0_2;
    private final ModelPart cov0_0_3;
    private final ModelPart cov0_0_4;
    private final ModelPart cov0_1_0;
    private final ModelPart cov0_1_1;
    private final ModelPart cov0_1_2;
    private final ModelPart cov0_1_3;
    private final ModelPart cov0_1_4;
    /**
     * Wing 1 mirrors wing 0 on the -x side with the same parent layout; each suffix 1 field pairs
     * with its suffix 0 counterpart.
     */
    private final ModelPart humerus1;
    private final ModelPart radius1;
    private final ModelPart hand1;
    private final ModelPart pri1_0;
    private final ModelPart pri1_1;
    private final ModelPart pri1_2;
    private final ModelPart pri1_3;
    private final ModelPart pri1_4;
    private final ModelPart pri1_5;
    private final ModelPart pri1_6;
    private final ModelPart pri1_7;
    private final ModelPart pri1_8;
    private final ModelPart sec1_0;
    private final ModelPart sec1_1;
    private final ModelPart sec1_2;
    private final ModelPart sec1_3;
    private final ModelPart sec1_4;
    private final ModelPart sec1_5;
    private final ModelPart sec1_6;
    private final ModelPart tip1_0;
    private final ModelPart tip1_1;
    private final ModelPart tip1_2;
    private final ModelPart tip1_3;
    private final ModelPart cov1_0_0;
    private final ModelPart cov1_0_1;
    private final ModelPart cov1_0_2;
    private final ModelPart cov1_0_3;
    private final ModelPart cov1_0_4;
    private final ModelPart cov1_1_0;
    private final ModelPart cov1_1_1;
    private final ModelPart cov1_1_2;
    private final ModelPart cov1_1_3;
    private final ModelPart cov1_1_4;
    /**
     * Six tail plumes attached to rump, not directly to body.
     */
    private final ModelPart bustle0;
    private final ModelPart bustle1;
    private final ModelPart bustle2;
    private final ModelPart bustle3;
    private final ModelPart bustle4;
    private final ModelPart bustle5;
    /**
     * Leg 0 on the +x side: thigh, shin and foot chained, with three toes on the foot.
     */
    private final ModelPart thigh0;
    private final ModelPart shin0;
    private final ModelPart foot0;
    private final ModelPart toe0_0;
    private final ModelPart toe0_1;
    private final ModelPart toe0_2;
    /**
     * Leg 1 on the -x side, the same shape as leg 0.
     */
    private final ModelPart thigh1;
    private final ModelPart shin1;
    private final ModelPart foot1;
    private final ModelPart toe1_0;
    private final ModelPart toe1_1;
    private final ModelPart toe1_2;

    /**
     * Each lookup asks the same parent that createBodyLayer used for a child of the same name, so
     * renaming or re-parenting a part in one method without the other makes getChild fail when the
     * model is built. A parent is always read before its children, which is why each chain is
     * fetched top down.
     */
    public CraneModel(ModelPart root) {
        this.body = root.getChild("body");
        this.breast = this.body.getChild("breast");
        this.rump = this.body.getChild("rump");
        this.neck0 = this.body.getChild("neck0");
        // Each neck segment is found under the previous one, matching the chain built in
        // createBodyLayer.
        this.neck1 = this.neck0.getChild("neck1");
        this.neck2 = this.neck1.getChild("neck2");
        this.neck3 = this.neck2.getChild("neck3");
        this.neck4 = this.neck3.getChild("neck4");
        this.neck5 = this.neck4.getChild("neck5");
        this.head = this.neck5.getChild("head");
        this.beak = this.head.getChild("beak");
        this.crown = this.head.getChild("crown");
        this.humerus0 = this.body.getChild("humerus0");
        this.radius0 = this.humerus0.getChild("radius0");
        this.hand0 = this.radius0.getChild("hand0");
        // Primaries and tips are looked up under hand0, secondaries and coverts under radius0; the
        // parent used here must match the one in createBodyLayer.
        this.pri0_0 = this.hand0.getChild("pri0_0");
        this.pri0_1 = this.hand0.getChild("pri0_1");
        this.pri0_2 = this.hand0.getChild("pri0_2");
        this.pri0_3 = this.hand0.getChild("pri0_3");
        this.pri0_4 = this.hand0.getChild("pri0_4");
        this.pri0_5 = this.hand0.getChild("pri0_5");
        this.pri0_6 = this.hand0.getChild("pri0_6");
        this.pri0_7 = this.hand0.getChild("pri0_7");
        this.pri0_8 = this.hand0.getChild("pri0_8");
        this.sec0_0 = this.radius0.getChild("sec0_0");
        this.sec0_1 = this.radius0.getChild("sec0_1");
        this.sec0_2 = this.radius0.getChild("sec0_2");
        this.sec0_3 = this.radius0.getChild("sec0_3");
        this.sec0_4 = this.radius0.getChild("sec0_4");
        this.sec0_5 = this.radius0.getChild("sec0_5");
        this.sec0_6 = this.radius0.getChild("sec0_6");
        this.tip0_0 = this.hand0.getChild("tip0_0");
        this.tip0_1 = this.hand0.getChild("tip0_1");
        this.tip0_2 = this.hand0.getChild("tip0_2");
        this.tip0_3 = this.hand0.getChild("tip0_3");
        this.cov0_0_0 = this.radius0.getChild("cov0_0_0");
        this.cov0_0_1 = this.radius0.getChild("cov0_0_1");
        this.cov0_0_2 = this.radius0.getChild("cov0_0_2");
        this.cov0_0_3 = this.radius0.getChild("cov0_0_3");
        this.cov0_0_4 = this.radius0.getChild("cov0_0_4");
        this.cov0_1_0 = this.radius0.getChild("cov0_1_0");
        this.cov0_1_1 = this.radius0.getChild("cov0_1_1");
        this.cov0_1_2 = this.radius0.getChild("cov0_1_2");
        this.cov0_1_3 = this.radius0.getChild("cov0_1_3");
        this.cov0_1_4 = this.radius0.getChild("cov0_1_4");
        // Same lookups as wing 0, with the 1 suffix and humerus1 as the chain root.
        this.humerus1 = this.body.getChild("humerus1");
        this.radius1 = this.humerus1.getChild("radius1");
        this.hand1 = this.radius1.getChild("hand1");
        this.pri1_0 = this.hand1.getChild("pri1_0");
        this.pri1_1 = this.hand1.getChild("pri1_1");
        this.pri1_2 = this.hand1.getChild("pri1_2");
        this.pri1_3 = this.hand1.getChild("pri1_3");
        this.pri1_4 = this.hand1.getChild("pri1_4");
        this.pri1_5 = this.hand1.getChild("pri1_5");
        this.pri1_6 = this.hand1.getChild("pri1_6");
        this.pri1_7 = this.hand1.getChild("pri1_7");
        this.pri1_8 = this.hand1.getChild("pri1_8");
        this.sec1_0 = this.radius1.getChild("sec1_0");
        this.sec1_1 = this.radius1.getChild("sec1_1");
        this.sec1_2 = this.radius1.getChild("sec1_2");
        this.sec1_3 = this.radius1.getChild("sec1_3");
        this.sec1_4 = this.radius1.getChild("sec1_4");
        this.sec1_5 = this.radius1.getChild("sec1_5");
        this.sec1_6 = this.radius1.getChild("sec1_6");
        this.tip1_0 = this.hand1.getChild("tip1_0");
        this.tip1_1 = this.hand1.getChild("tip1_1");
        this.tip1_2 = this.hand1.getChild("tip1_2");
        this.tip1_3 = this.hand1.getChild("tip1_3");
        this.cov1_0_0 = this.radius1.getChild("cov1_0_0");
        this.cov1_0_1 = this.radius1.getChild("cov1_0_1");
        this.cov1_0_2 = this.radius1.getChild("cov1_0_2");
        this.cov1_0_3 = this.radius1.getChild("cov1_0_3");
        this.cov1_0_4 = this.radius1.getChild("cov1_0_4");
        this.cov1_1_0 = this.radius1.getChild("cov1_1_0");
        this.cov1_1_1 = this.radius1.getChild("cov1_1_1");
        this.cov1_1_2 = this.radius1.getChild("cov1_1_2");
        this.cov1_1_3 = this.radius1.getChild("cov1_1_3");
        this.cov1_1_4 = this.radius1.getChild("cov1_1_4");
        // Plumes are children of rump, not of body.
        this.bustle0 = this.rump.getChild("bustle0");
        this.bustle1 = this.rump.getChild("bustle1");
        this.bustle2 = this.rump.getChild("bustle2");
        this.bustle3 = this.rump.getChild("bustle3");
        this.bustle4 = this.rump.getChild("bustle4");
        this.bustle5 = this.rump.getChild("bustle5");
        // Legs hang from body; each chain goes thigh, shin, foot, then toes.
        this.thigh0 = this.body.getChild("thigh0");
        this.shin0 = this.thigh0.getChild("shin0");
        this.foot0 = this.shin0.getChild("foot0");
        this.toe0_0 = this.foot0.getChild("toe0_0");
        this.toe0_1 = this.foot0.getChild("toe0_1");
        this.toe0_2 = this.foot0.getChild("toe0_2");
        this.thigh1 = this.body.getChild("thigh1");
        this.shin1 = this.thigh1.getChild("shin1");
        this.foot1 = this.shin1.getChild("foot1");
        this.toe1_0 = this.foot1.getChild("toe1_0");
        this.toe1_1 = this.foot1.getChild("toe1_1");
        this.toe1_2 = this.foot1.getChild("toe1_2");
    }

    /**
     * In each call, texOffs picks the texture corner, addBox gives the box's minimum corner and
     * size relative to the part's pivot, and the PartPose sets the pivot relative to the parent
     * plus the rest rotation in radians. Child joint pivots are placed at the far end of the
     * parent's box, so joints stay attached when parents rotate.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshDefinition = new MeshDefinition();
        PartDefinition root = meshDefinition.getRoot();
        // Body box spans x -5..5, y -6..6, z -13..13 around a pivot 10 units down from the model
        // origin; the wing and leg pivots below sit on its faces.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 0).addBox(-5.0F, -6.0F, -13.0F, 10.0F, 12.0F, 26.0F), PartPose.offset(0.0F, 10.0F, 0.0F));
        // Breast pivot at z -11 with its box reaching z -7..1 from it, so it covers z -18..-10 in
        // body space and sticks out past the body's front face at -13.
        body.addOrReplaceChild("breast", CubeListBuilder.create().texOffs(0, 42).addBox(-4.0F, -5.0F, -7.0F, 8.0F, 10.0F, 8.0F), PartPose.offset(0.0F, 0.0F, -11.0F));
        // Rump pivot at z 11 with its box running 0..9 from there, so it reaches z 20, past the
        // body's back face at 13; the plumes are placed relative to this pivot.
        PartDefinition rump = body.addOrReplaceChild("rump", CubeListBuilder.create().texOffs(0, 64).addBox(-4.0F, -4.0F, 0.0F, 8.0F, 8.0F, 9.0F), PartPose.offset(0.0F, -1.0F, 11.0F));

        // Each neck box extends up (negative y) from its pivot, and each child pivot sits at the
        // top of its parent box: 7 up for neck0 to neck2, 6 for neck3 and neck4, 5 for neck5.
        // neck0's -0.75 pitch is the base that setupAnim keeps as its sway centre.
        PartDefinition neck0 = body.addOrReplaceChild("neck0", CubeListBuilder.create().texOffs(44, 0).addBox(-2.5F, -7.0F, -2.5F, 5.0F, 7.0F, 5.0F), PartPose.offsetAndRotation(0.0F, 0.5F, -9.0F, -0.75F, 0, 0));
        PartDefinition neck1 = neck0.addOrReplaceChild("neck1", CubeListBuilder.create().texOffs(44, 6).addBox(-2.25F, -7.0F, -2.25F, 4.5F, 7.0F, 4.5F), PartPose.offsetAndRotation(0.0F, -7.0F, 0.0F, 0.1F, 0, 0));
        PartDefinition neck2 = neck1.addOrReplaceChild("neck2", CubeListBuilder.create().texOffs(44, 12).addBox(-2.0F, -7.0F, -2.0F, 4.0F, 7.0F, 4.0F), PartPose.offsetAndRotation(0.0F, -7.0F, 0.0F, 0.42F, 0, 0));
        PartDefinition neck3 = neck2.addOrReplaceChild("neck3", CubeListBuilder.create().texOffs(44, 18).addBox(-1.75F, -6.0F, -1.75F, 3.5F, 6.0F, 3.5F), PartPose.offsetAndRotation(0.0F, -7.0F, 0.0F, 0.3F, 0, 0));
        PartDefinition neck4 = neck3.addOrReplaceChild("neck4", CubeListBuilder.create().texOffs(44, 24).addBox(-1.75F, -6.0F, -1.75F, 3.5F, 6.0F, 3.5F), PartPose.offsetAndRotation(0.0F, -6.0F, 0.0F, -0.35F, 0, 0));
        PartDefinition neck5 = neck4.addOrReplaceChild("neck5", CubeListBuilder.create().texOffs(44, 30).addBox(-1.5F, -5.0F, -1.5F, 3.0F, 5.0F, 3.0F), PartPose.offsetAndRotation(0.0F, -6.0F, 0.0F, -0.55F, 0, 0));
        // The head's 0.55 pitch cancels neck5's -0.55; every rotation in this chain is about x
        // only, so the angles add, and the rest pitch from neck0 through head totals -0.75 + 0.1 +
        // 0.42 + 0.3 - 0.35 - 0.55 + 0.55 = -0.28 rad.
        PartDefinition head = neck5.addOrReplaceChild("head", CubeListBuilder.create().texOffs(80, 0).addBox(-2.5F, -4.0F, -6.0F, 5.0F, 5.0F, 7.0F), PartPose.offsetAndRotation(0.0F, -5.0F, 0.0F, 0.55F, 0, 0));
        // Beak pivot is at the head box's front face (z -6), and its box runs 17 units further
        // forward, much longer than the 7-unit head.
        head.addOrReplaceChild("beak", CubeListBuilder.create().texOffs(80, 16).addBox(-1.25F, -1.5F, -17.0F, 2.5F, 3.0F, 17.0F), PartPose.offset(0.0F, -1.0F, -6.0F));
        // Crown pivot is at y -4, the top face of the head box, so the crown sits on top of the
        // head.
        head.addOrReplaceChild("crown", CubeListBuilder.create().texOffs(80, 40).addBox(-2.0F, -3.0F, -4.0F, 4.0F, 3.0F, 6.0F), PartPose.offset(0.0F, -4.0F, -2.0F));

        // humerus0 pivot is on the body's +x face (x 5), and its box runs from 0 to +12 along x.
        // The radius0 pivot at 12 and the hand0 pivot at 15 each equal the length of the parent
        // box, so the three bones join end to end. The -0.08 z roll here is overwritten by
        // setupAnim.
        PartDefinition humerus0 = body.addOrReplaceChild("humerus0", CubeListBuilder.create().texOffs(110, 0).addBox(0.0F, -2.5F, -3.5F, 12.0F, 5.0F, 7.0F), PartPose.offsetAndRotation(5.0F, -3.0F, -5.0F, 0, 0.08F, -0.08F));
        // The small yaws of 0.08, 0.1 and 0.12 on the three bones stack along the chain, so the
        // hand is turned furthest.
        PartDefinition radius0 = humerus0.addOrReplaceChild("radius0", CubeListBuilder.create().texOffs(110, 20).addBox(0.0F, -2.0F, -3.0F, 15.0F, 4.0F, 6.0F), PartPose.offsetAndRotation(12.0F, 0.0F, 0.0F, 0, 0.1F, -0.06F));
        PartDefinition hand0 = radius0.addOrReplaceChild("hand0", CubeListBuilder.create().texOffs(110, 38).addBox(0.0F, -1.5F, -2.5F, 11.0F, 3.0F, 5.0F), PartPose.offsetAndRotation(15.0F, 0.0F, 0.0F, 0, 0.12F, -0.04F));
        // The nine primaries step evenly from pri0_0 to pri0_8: length 34 to 24 (step -1.25),
        // pivot x 2 to 11 (1.125), y 0.5 to -0.9 (-0.175), z 1.0 to 2.2 (0.15), yaw 0.05 to 0.5
        // (0.05625) and roll -0.12 to 0.04 (0.02). For example, pri0_4 is 34 - 4*1.25 = 29 long at
        // x 2 + 4*1.125 = 6.5. Changing either end means recomputing every row in between.
        hand0.addOrReplaceChild("pri0_0", CubeListBuilder.create().texOffs(0, 90).addBox(0.0F, -1.0F, -2.5F, 34.0F, 2.0F, 5.0F), PartPose.offsetAndRotation(2.0F, 0.5F, 1.0F, 0, 0.05F, -0.12F));
        hand0.addOrReplaceChild("pri0_1", CubeListBuilder.create().texOffs(0, 91).addBox(0.0F, -1.0F, -2.5F, 32.75F, 2.0F, 5.0F), PartPose.offsetAndRotation(3.125F, 0.325F, 1.15F, 0, 0.10625F, -0.1F));
        hand0.addOrReplaceChild("pri0_2", CubeListBuilder.create().texOffs(0, 92).addBox(0.0F, -1.0F, -2.5F, 31.5F, 2.0F, 5.0F), PartPose.offsetAndRotation(4.25F, 0.15F, 1.3F, 0, 0.1625F, -0.08F));
        hand0.addOrReplaceChild("pri0_3", CubeListBuilder.create().texOffs(0, 93).addBox(0.0F, -1.0F, -2.5F, 30.25F, 2.0F, 5.0F), PartPose.offsetAndRotation(5.375F, -0.025F, 1.45F, 0, 0.21875F, -0.06F));
        hand0.addOrReplaceChild("pri0_4", CubeListBuilder.create().texOffs(0, 94).addBox(0.0F, -1.0F, -2.5F, 29.0F, 2.0F, 5.0F), PartPose.offsetAndRotation(6.5F, -0.2F, 1.6F, 0, 0.275F, -0.04F));
        hand0.addOrReplaceChild("pri0_5", CubeListBuilder.create().texOffs(0, 95).addBox(0.0F, -1.0F, -2.5F, 27.75F, 2.0F, 5.0F), PartPose.offsetAndRotation(7.625F, -0.375F, 1.75F, 0, 0.33125F, -0.02F));
        hand0.addOrReplaceChild("pri0_6", CubeListBuilder.create().texOffs(0, 96).addBox(0.0F, -1.0F, -2.5F, 26.5F, 2.0F, 5.0F), PartPose.offsetAndRotation(8.75F, -0.55F, 1.9F, 0, 0.3875F, 0));
        hand0.addOrReplaceChild("pri0_7", CubeListBuilder.create().texOffs(0, 97).addBox(0.0F, -1.0F, -2.5F, 25.25F, 2.0F, 5.0F), PartPose.offsetAndRotation(9.875F, -0.725F, 2.05F, 0, 0.44375F, 0.02F));
        hand0.addOrReplaceChild("pri0_8", CubeListBuilder.create().texOffs(0, 98).addBox(0.0F, -1.0F, -2.5F, 24.0F, 2.0F, 5.0F), PartPose.offsetAndRotation(11.0F, -0.9F, 2.2F, 0, 0.5F, 0.04F));
        // Secondaries step across seven rows in sixths: length 24 to 19, pivot x 2 to 13, y 0.2 to
        // -0.8, z 2 to 3, and yaw 0.38 to 0.62 in steps of 0.04, with a fixed -0.08 roll. The odd
        // decimals are those sixths as floats; for example, sec0_1 has length 24 - 5/6 = 23.166666
        // and x 2 + 11/6 = 3.8333333.
        radius0.addOrReplaceChild("sec0_0", CubeListBuilder.create().texOffs(40, 90).addBox(0.0F, -1.0F, -2.5F, 24.0F, 2.0F, 5.0F), PartPose.offsetAndRotation(2.0F, 0.2F, 2.0F, 0, 0.38F, -0.08F));
        radius0.addOrReplaceChild("sec0_1", CubeListBuilder.create().texOffs(40, 91).addBox(0.0F, -1.0F, -2.5F, 23.166666F, 2.0F, 5.0F), PartPose.offsetAndRotation(3.8333333F, 0.033333335F, 2.1666667F, 0, 0.42F, -0.08F));
        radius0.addOrReplaceChild("sec0_2", CubeListBuilder.create().texOffs(40, 92).addBox(0.0F, -1.0F, -2.5F, 22.333334F, 2.0F, 5.0F), PartPose.offsetAndRotation(5.6666665F, -0.13333334F, 2.3333333F, 0, 0.46F, -0.08F));
        radius0.addOrReplaceChild("sec0_3", CubeListBuilder.create().texOffs(40, 93).addBox(0.0F, -1.0F, -2.5F, 21.5F, 2.0F, 5.0F), PartPose.offsetAndRotation(7.5F, -0.3F, 2.5F, 0, 0.5F, -0.08F));
        radius0.addOrReplaceChild("sec0_4", CubeListBuilder.create().texOffs(40, 94).addBox(0.0F, -1.0F, -2.5F, 20.666666F, 2.0F, 5.0F), PartPose.offsetAndRotation(9.333333F, -0.46666667F, 2.6666667F, 0, 0.54F, -0.08F));
        radius0.addOrReplaceChild("sec0_5", CubeListBuilder.create().texOffs(40, 95).addBox(0.0F, -1.0F, -2.5F, 19.833334F, 2.0F, 5.0F), PartPose.offsetAndRotation(11.166667F, -0.6333333F, 2.8333333F, 0, 0.58F, -0.08F));
        radius0.addOrReplaceChild("sec0_6", CubeListBuilder.create().texOffs(40, 96).addBox(0.0F, -1.0F, -2.5F, 19.0F, 2.0F, 5.0F), PartPose.offsetAndRotation(13.0F, -0.8F, 3.0F, 0, 0.62F, -0.08F));
        // Four equal 14-long tips, all at y -1.4, step pivot x 9 to 12 by 1, z 2 to 3 by 1/3, yaw
        // 0.42 to 0.62 by 1/15 and roll 0.02 to 0.08 by 0.02.
        hand0.addOrReplaceChild("tip0_0", CubeListBuilder.create().texOffs(74, 90).addBox(0.0F, -1.0F, -2.5F, 14.0F, 2.0F, 5.0F), PartPose.offsetAndRotation(9.0F, -1.4F, 2.0F, 0, 0.42F, 0.02F));
        hand0.addOrReplaceChild("tip0_1", CubeListBuilder.create().texOffs(74, 91).addBox(0.0F, -1.0F, -2.5F, 14.0F, 2.0F, 5.0F), PartPose.offsetAndRotation(10.0F, -1.4F, 2.3333333F, 0, 0.48666668F, 0.04F));
        hand0.addOrReplaceChild("tip0_2", CubeListBuilder.create().texOffs(74, 92).addBox(0.0F, -1.0F, -2.5F, 14.0F, 2.0F, 5.0F), PartPose.offsetAndRotation(11.0F, -1.4F, 2.6666667F, 0, 0.55333334F, 0.06F));
        hand0.addOrReplaceChild("tip0_3", CubeListBuilder.create().texOffs(74, 93).addBox(0.0F, -1.0F, -2.5F, 14.0F, 2.0F, 5.0F), PartPose.offsetAndRotation(12.0F, -1.4F, 3.0F, 0, 0.62F, 0.08F));
        // Lower covert row: five equal 11-long boxes at y -2 with roll -0.26, stepping pivot x 1
        // to 12 by 2.75, z -1 to 0.6 by 0.4 and yaw 0.04 to 0.38 by 0.085.
        radius0.addOrReplaceChild("cov0_0_0", CubeListBuilder.create().texOffs(110, 90).addBox(0.0F, -1.5F, -2.5F, 11.0F, 3.0F, 5.0F), PartPose.offsetAndRotation(1.0F, -2.0F, -1.0F, 0, 0.04F, -0.26F));
        radius0.addOrReplaceChild("cov0_0_1", CubeListBuilder.create().texOffs(110, 91).addBox(0.0F, -1.5F, -2.5F, 11.0F, 3.0F, 5.0F), PartPose.offsetAndRotation(3.75F, -2.0F, -0.6F, 0, 0.125F, -0.26F));
        radius0.addOrReplaceChild("cov0_0_2", CubeListBuilder.create().texOffs(110, 92).addBox(0.0F, -1.5F, -2.5F, 11.0F, 3.0F, 5.0F), PartPose.offsetAndRotation(6.5F, -2.0F, -0.2F, 0, 0.21F, -0.26F));
        radius0.addOrReplaceChild("cov0_0_3", CubeListBuilder.create().texOffs(110, 93).addBox(0.0F, -1.5F, -2.5F, 11.0F, 3.0F, 5.0F), PartPose.offsetAndRotation(9.25F, -2.0F, 0.2F, 0, 0.295F, -0.26F));
        radius0.addOrReplaceChild("cov0_0_4", CubeListBuilder.create().texOffs(110, 94).addBox(0.0F, -1.5F, -2.5F, 11.0F, 3.0F, 5.0F), PartPose.offsetAndRotation(12.0F, -2.0F, 0.6F, 0, 0.38F, -0.26F));
        // The upper covert row repeats the lower row's x, z and yaw but sits higher at y -3.4,
        // with a smaller -0.18 roll.
        radius0.addOrReplaceChild("cov0_1_0", CubeListBuilder.create().texOffs(110, 95).addBox(0.0F, -1.5F, -2.5F, 11.0F, 3.0F, 5.0F), PartPose.offsetAndRotation(1.0F, -3.4F, -1.0F, 0, 0.04F, -0.18F));
        radius0.addOrReplaceChild("cov0_1_1", CubeListBuilder.create().texOffs(110, 96).addBox(0.0F, -1.5F, -2.5F, 11.0F, 3.0F, 5.0F), PartPose.offsetAndRotation(3.75F, -3.4F, -0.6F, 0, 0.125F, -0.18F));
        radius0.addOrReplaceChild("cov0_1_2", CubeListBuilder.create().texOffs(110, 97).addBox(0.0F, -1.5F, -2.5F, 11.0F, 3.0F, 5.0F), PartPose.offsetAndRotation(6.5F, -3.4F, -0.2F, 0, 0.21F, -0.18F));
        radius0.addOrReplaceChild("cov0_1_3", CubeListBuilder.create().texOffs(110, 98).addBox(0.0F, -1.5F, -2.5F, 11.0F, 3.0F, 5.0F), PartPose.offsetAndRotation(9.25F, -3.4F, 0.2F, 0, 0.295F, -0.18F));
        radius0.addOrReplaceChild("cov0_1_4", CubeListBuilder.create().texOffs(110, 99).addBox(0.0F, -1.5F, -2.5F, 11.0F, 3.0F, 5.0F), PartPose.offsetAndRotation(12.0F, -3.4F, 0.6F, 0, 0.38F, -0.18F));

        // Wing 1 is wing 0 reflected across x. Pivot x values are negated, and each box of length
        // L starts at -L so it grows toward -x. Y and z rotations change sign, while x rotations
        // and all y and z positions stay the same. Any edit to a wing 0 line needs the matching
        // reflected edit here to keep the two sides symmetric.
        PartDefinition humerus1 = body.addOrReplaceChild("humerus1", CubeListBuilder.create().texOffs(110, 0).addBox(-12.0F, -2.5F, -3.5F, 12.0F, 5.0F, 7.0F), PartPose.offsetAndRotation(-5.0F, -3.0F, -5.0F, 0, -0.08F, 0.08F));
        PartDefinition radius1 = humerus1.addOrReplaceChild("radius1", CubeListBuilder.create().texOffs(110, 20).addBox(-15.0F, -2.0F, -3.0F, 15.0F, 4.0F, 6.0F), PartPose.offsetAndRotation(-12.0F, 0.0F, 0.0F, 0, -0.1F, 0.06F));
        PartDefinition hand1 = radius1.addOrReplaceChild("hand1", CubeListBuilder.create().texOffs(110, 38).addBox(-11.0F, -1.5F, -2.5F, 11.0F, 3.0F, 5.0F), PartPose.offsetAndRotation(-15.0F, 0.0F, 0.0F, 0, -0.12F, 0.04F));
        // Same steps as pri0_*, mirrored: pri1_4's box starts at -29 with pivot x -6.5, yaw -0.275
        // and roll 0.04, against pri0_4's 0.275 and -0.04.
        hand1.addOrReplaceChild("pri1_0", CubeListBuilder.create().texOffs(0, 90).addBox(-34.0F, -1.0F, -2.5F, 34.0F, 2.0F, 5.0F), PartPose.offsetAndRotation(-2.0F, 0.5F, 1.0F, 0, -0.05F, 0.12F));
        hand1.addOrReplaceChild("pri1_1", CubeListBuilder.create().texOffs(0, 91).addBox(-32.75F, -1.0F, -2.5F, 32.75F, 2.0F, 5.0F), PartPose.offsetAndRotation(-3.125F, 0.325F, 1.15F, 0, -0.10625F, 0.1F));
        hand1.addOrReplaceChild("pri1_2", CubeListBuilder.create().texOffs(0, 92).addBox(-31.5F, -1.0F, -2.5F, 31.5F, 2.0F, 5.0F), PartPose.offsetAndRotation(-4.25F, 0.15F, 1.3F, 0, -0.1625F, 0.08F));
        hand1.addOrReplaceChild("pri1_3", CubeListBuilder.create().texOffs(0, 93).addBox(-30.25F, -1.0F, -2.5F, 30.25F, 2.0F, 5.0F), PartPose.offsetAndRotation(-5.375F, -0.025F, 1.45F, 0, -0.21875F, 0.06F));
        hand1.addOrReplaceChild("pri1_4", CubeListBuilder.create().texOffs(0, 94).addBox(-29.0F, -1.0F, -2.5F, 29.0F, 2.0F, 5.0F), PartPose.offsetAndRotation(-6.5F, -0.2F, 1.6F, 0, -0.275F, 0.04F));
        hand1.addOrReplaceChild("pri1_5", CubeListBuilder.create().texOffs(0, 95).addBox(-27.75F, -1.0F, -2.5F, 27.75F, 2.0F, 5.0F), PartPose.offsetAndRotation(-7.625F, -0.375F, 1.75F, 0, -0.33125F, 0.02F));
        hand1.addOrReplaceChild("pri1_6", CubeListBuilder.create().texOffs(0, 96).addBox(-26.5F, -1.0F, -2.5F, 26.5F, 2.0F, 5.0F), PartPose.offsetAndRotation(-8.75F, -0.55F, 1.9F, 0, -0.3875F, -0.0F));
        hand1.addOrReplaceChild("pri1_7", CubeListBuilder.create().texOffs(0, 97).addBox(-25.25F, -1.0F, -2.5F, 25.25F, 2.0F, 5.0F), PartPose.offsetAndRotation(-9.875F, -0.725F, 2.05F, 0, -0.44375F, -0.02F));
        hand1.addOrReplaceChild("pri1_8", CubeListBuilder.create().texOffs(0, 98).addBox(-24.0F, -1.0F, -2.5F, 24.0F, 2.0F, 5.0F), PartPose.offsetAndRotation(-11.0F, -0.9F, 2.2F, 0, -0.5F, -0.04F));
        // Mirrored secondaries: x and yaw negated, and the fixed roll flipped to +0.08.
        radius1.addOrReplaceChild("sec1_0", CubeListBuilder.create().texOffs(40, 90).addBox(-24.0F, -1.0F, -2.5F, 24.0F, 2.0F, 5.0F), PartPose.offsetAndRotation(-2.0F, 0.2F, 2.0F, 0, -0.38F, 0.08F));
        radius1.addOrReplaceChild("sec1_1", CubeListBuilder.create().texOffs(40, 91).addBox(-23.166666F, -1.0F, -2.5F, 23.166666F, 2.0F, 5.0F), PartPose.offsetAndRotation(-3.8333333F, 0.033333335F, 2.1666667F, 0, -0.42F, 0.08F));
        radius1.addOrReplaceChild("sec1_2", CubeListBuilder.create().texOffs(40, 92).addBox(-22.333334F, -1.0F, -2.5F, 22.333334F, 2.0F, 5.0F), PartPose.offsetAndRotation(-5.6666665F, -0.13333334F, 2.3333333F, 0, -0.46F, 0.08F));
        radius1.addOrReplaceChild("sec1_3", CubeListBuilder.create().texOffs(40, 93).addBox(-21.5F, -1.0F, -2.5F, 21.5F, 2.0F, 5.0F), PartPose.offsetAndRotation(-7.5F, -0.3F, 2.5F, 0, -0.5F, 0.08F));
        radius1.addOrReplaceChild("sec1_4", CubeListBuilder.create().texOffs(40, 94).addBox(-20.666666F, -1.0F, -2.5F, 20.666666F, 2.0F, 5.0F), PartPose.offsetAndRotation(-9.333333F, -0.46666667F, 2.6666667F, 0, -0.54F, 0.08F));
        radius1.addOrReplaceChild("sec1_5", CubeListBuilder.create().texOffs(40, 95).addBox(-19.833334F, -1.0F, -2.5F, 19.833334F, 2.0F, 5.0F), PartPose.offsetAndRotation(-11.166667F, -0.6333333F, 2.8333333F, 0, -0.58F, 0.08F));
        radius1.addOrReplaceChild("sec1_6", CubeListBuilder.create().texOffs(40, 96).addBox(-19.0F, -1.0F, -2.5F, 19.0F, 2.0F, 5.0F), PartPose.offsetAndRotation(-13.0F, -0.8F, 3.0F, 0, -0.62F, 0.08F));
        // Mirrored tips, with x, yaw and roll negated.
        hand1.addOrReplaceChild("tip1_0", CubeListBuilder.create().texOffs(74, 90).addBox(-14.0F, -1.0F, -2.5F, 14.0F, 2.0F, 5.0F), PartPose.offsetAndRotation(-9.0F, -1.4F, 2.0F, 0, -0.42F, -0.02F));
        hand1.addOrReplaceChild("tip1_1", CubeListBuilder.create().texOffs(74, 91).addBox(-14.0F, -1.0F, -2.5F, 14.0F, 2.0F, 5.0F), PartPose.offsetAndRotation(-10.0F, -1.4F, 2.3333333F, 0, -0.48666668F, -0.04F));
        hand1.addOrReplaceChild("tip1_2", CubeListBuilder.create().texOffs(74, 92).addBox(-14.0F, -1.0F, -2.5F, 14.0F, 2.0F, 5.0F), PartPose.offsetAndRotation(-11.0F, -1.4F, 2.6666667F, 0, -0.55333334F, -0.06F));
        hand1.addOrReplaceChild("tip1_3", CubeListBuilder.create().texOffs(74, 93).addBox(-14.0F, -1.0F, -2.5F, 14.0F, 2.0F, 5.0F), PartPose.offsetAndRotation(-12.0F, -1.4F, 3.0F, 0, -0.62F, -0.08F));
        // Mirrored covert rows, with rolls of +0.26 on the lower row and +0.18 on the upper row.
        radius1.addOrReplaceChild("cov1_0_0", CubeListBuilder.create().texOffs(110, 90).addBox(-11.0F, -1.5F, -2.5F, 11.0F, 3.0F, 5.0F), PartPose.offsetAndRotation(-1.0F, -2.0F, -1.0F, 0, -0.04F, 0.26F));
        radius1.addOrReplaceChild("cov1_0_1", CubeListBuilder.create().texOffs(110, 91).addBox(-11.0F, -1.5F, -2.5F, 11.0F, 3.0F, 5.0F), PartPose.offsetAndRotation(-3.75F, -2.0F, -0.6F, 0, -0.125F, 0.26F));
        radius1.addOrReplaceChild("cov1_0_2", CubeListBuilder.create().texOffs(110, 92).addBox(-11.0F, -1.5F, -2.5F, 11.0F, 3.0F, 5.0F), PartPose.offsetAndRotation(-6.5F, -2.0F, -0.2F, 0, -0.21F, 0.26F));
        radius1.addOrReplaceChild("cov1_0_3", CubeListBuilder.create().texOffs(110, 93).addBox(-11.0F, -1.5F, -2.5F, 11.0F, 3.0F, 5.0F), PartPose.offsetAndRotation(-9.25F, -2.0F, 0.2F, 0, -0.295F, 0.26F));
        radius1.addOrReplaceChild("cov1_0_4", CubeListBuilder.create().texOffs(110, 94).addBox(-11.0F, -1.5F, -2.5F, 11.0F, 3.0F, 5.0F), PartPose.offsetAndRotation(-12.0F, -2.0F, 0.6F, 0, -0.38F, 0.26F));
        radius1.addOrReplaceChild("cov1_1_0", CubeListBuilder.create().texOffs(110, 95).addBox(-11.0F, -1.5F, -2.5F, 11.0F, 3.0F, 5.0F), PartPose.offsetAndRotation(-1.0F, -3.4F, -1.0F, 0, -0.04F, 0.18F));
        radius1.addOrReplaceChild("cov1_1_1", CubeListBuilder.create().texOffs(110, 96).addBox(-11.0F, -1.5F, -2.5F, 11.0F, 3.0F, 5.0F), PartPose.offsetAndRotation(-3.75F, -3.4F, -0.6F, 0, -0.125F, 0.18F));
        radius1.addOrReplaceChild("cov1_1_2", CubeListBuilder.create().texOffs(110, 97).addBox(-11.0F, -1.5F, -2.5F, 11.0F, 3.0F, 5.0F), PartPose.offsetAndRotation(-6.5F, -3.4F, -0.2F, 0, -0.21F, 0.18F));
        radius1.addOrReplaceChild("cov1_1_3", CubeListBuilder.create().texOffs(110, 98).addBox(-11.0F, -1.5F, -2.5F, 11.0F, 3.0F, 5.0F), PartPose.offsetAndRotation(-9.25F, -3.4F, 0.2F, 0, -0.295F, 0.18F));
        radius1.addOrReplaceChild("cov1_1_4", CubeListBuilder.create().texOffs(110, 99).addBox(-11.0F, -1.5F, -2.5F, 11.0F, 3.0F, 5.0F), PartPose.offsetAndRotation(-12.0F, -3.4F, 0.6F, 0, -0.38F, 0.18F));

        // Six 22-long plumes leave the rump side by side, with pivot x -3 to 3 in steps of 1.2,
        // and extend along +z away from the body. They fan out symmetrically, with yaw ±0.3, ±0.18
        // and ±0.06 from the outside in, and the outer ones tilt more (pitch -0.4, -0.36, -0.32).
        rump.addOrReplaceChild("bustle0", CubeListBuilder.create().texOffs(150, 90).addBox(-2.0F, -1.0F, 0.0F, 4.0F, 2.0F, 22.0F), PartPose.offsetAndRotation(-3.0F, -2.0F, 6.0F, -0.4F, -0.3F, 0));
        rump.addOrReplaceChild("bustle1", CubeListBuilder.create().texOffs(150, 91).addBox(-2.0F, -1.0F, 0.0F, 4.0F, 2.0F, 22.0F), PartPose.offsetAndRotation(-1.8F, -2.0F, 6.0F, -0.36F, -0.18F, 0));
        rump.addOrReplaceChild("bustle2", CubeListBuilder.create().texOffs(150, 92).addBox(-2.0F, -1.0F, 0.0F, 4.0F, 2.0F, 22.0F), PartPose.offsetAndRotation(-0.6F, -2.0F, 6.0F, -0.32F, -0.06F, 0));
        rump.addOrReplaceChild("bustle3", CubeListBuilder.create().texOffs(150, 93).addBox(-2.0F, -1.0F, 0.0F, 4.0F, 2.0F, 22.0F), PartPose.offsetAndRotation(0.6F, -2.0F, 6.0F, -0.32F, 0.06F, 0));
        rump.addOrReplaceChild("bustle4", CubeListBuilder.create().texOffs(150, 94).addBox(-2.0F, -1.0F, 0.0F, 4.0F, 2.0F, 22.0F), PartPose.offsetAndRotation(1.8F, -2.0F, 6.0F, -0.36F, 0.18F, 0));
        rump.addOrReplaceChild("bustle5", CubeListBuilder.create().texOffs(150, 95).addBox(-2.0F, -1.0F, 0.0F, 4.0F, 2.0F, 22.0F), PartPose.offsetAndRotation(3.0F, -2.0F, 6.0F, -0.4F, 0.3F, 0));

        // The thigh0 pivot at y 6 is on the body box's bottom face, and its box hangs 12 down. The
        // shin0 pivot at 12 and the foot0 pivot at 20 mark the ends of their parent boxes. The
        // thigh's 0.1 pitch is the centre setupAnim swings around, while shin -0.16 and foot 0.12
        // keep their definition pose.
        PartDefinition thigh0 = body.addOrReplaceChild("thigh0", CubeListBuilder.create().texOffs(180, 0).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F), PartPose.offsetAndRotation(3.0F, 6.0F, 2.0F, 0.1F, 0, 0));
        PartDefinition shin0 = thigh0.addOrReplaceChild("shin0", CubeListBuilder.create().texOffs(180, 22).addBox(-1.5F, 0.0F, -1.5F, 3.0F, 20.0F, 3.0F), PartPose.offsetAndRotation(0.0F, 12.0F, 0.0F, -0.16F, 0, 0));
        PartDefinition foot0 = shin0.addOrReplaceChild("foot0", CubeListBuilder.create().texOffs(180, 50).addBox(-2.0F, 0.0F, -4.0F, 4.0F, 1.5F, 8.0F), PartPose.offsetAndRotation(0.0F, 20.0F, 0.0F, 0.12F, 0, 0));
        // Three toes share the foot's front edge (z -4) and extend 5 forward; yaws of -0.44, 0 and
        // 0.44 spread them, with toe0_1 pointing straight ahead.
        foot0.addOrReplaceChild("toe0_0", CubeListBuilder.create().texOffs(180, 62).addBox(-0.5F, 0.0F, -5.0F, 1.0F, 1.0F, 5.0F), PartPose.offsetAndRotation(0.0F, 0.0F, -4.0F, 0, -0.44F, 0));
        foot0.addOrReplaceChild("toe0_1", CubeListBuilder.create().texOffs(180, 62).addBox(-0.5F, 0.0F, -5.0F, 1.0F, 1.0F, 5.0F), PartPose.offset(0.0F, 0.0F, -4.0F));
        foot0.addOrReplaceChild("toe0_2", CubeListBuilder.create().texOffs(180, 62).addBox(-0.5F, 0.0F, -5.0F, 1.0F, 1.0F, 5.0F), PartPose.offsetAndRotation(0.0F, 0.0F, -4.0F, 0, 0.44F, 0));

        // Leg 1 copies leg 0 except for pivot x -3. Unlike the wings, the boxes and rotations stay
        // the same, since each leg box is symmetric about its own pivot.
        PartDefinition thigh1 = body.addOrReplaceChild("thigh1", CubeListBuilder.create().texOffs(180, 0).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F), PartPose.offsetAndRotation(-3.0F, 6.0F, 2.0F, 0.1F, 0, 0));
        PartDefinition shin1 = thigh1.addOrReplaceChild("shin1", CubeListBuilder.create().texOffs(180, 22).addBox(-1.5F, 0.0F, -1.5F, 3.0F, 20.0F, 3.0F), PartPose.offsetAndRotation(0.0F, 12.0F, 0.0F, -0.16F, 0, 0));
        PartDefinition foot1 = shin1.addOrReplaceChild("foot1", CubeListBuilder.create().texOffs(180, 50).addBox(-2.0F, 0.0F, -4.0F, 4.0F, 1.5F, 8.0F), PartPose.offsetAndRotation(0.0F, 20.0F, 0.0F, 0.12F, 0, 0));
        foot1.addOrReplaceChild("toe1_0", CubeListBuilder.create().texOffs(180, 62).addBox(-0.5F, 0.0F, -5.0F, 1.0F, 1.0F, 5.0F), PartPose.offsetAndRotation(0.0F, 0.0F, -4.0F, 0, -0.44F, 0));
        foot1.addOrReplaceChild("toe1_1", CubeListBuilder.create().texOffs(180, 62).addBox(-0.5F, 0.0F, -5.0F, 1.0F, 1.0F, 5.0F), PartPose.offset(0.0F, 0.0F, -4.0F));
        foot1.addOrReplaceChild("toe1_2", CubeListBuilder.create().texOffs(180, 62).addBox(-0.5F, 0.0F, -5.0F, 1.0F, 1.0F, 5.0F), PartPose.offsetAndRotation(0.0F, 0.0F, -4.0F, 0, 0.44F, 0));
        // 256 by 192 is the texture size the texOffs coordinates above are laid out on; the
        // texture drawn with this model must have that layout for the UVs to line up.
        return LayerDefinition.create(meshDefinition, 256, 192);
    }

    /**
     * Assigns absolute angles rather than adding to the current ones, so nothing builds up between
     * frames or between entities drawn with the same model instance. Only the six parts written
     * here change.
     */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // At 0.13 rad per tick, one full flap takes 2π/0.13 ≈ 48 ticks; it depends on age alone,
        // whether or not the entity moves.
        float wingFlap = ageInTicks * 0.13F;
        // Roll swings between -0.22 and 0.22 rad and replaces the -0.08 rest roll from
        // createBodyLayer, so the flap is centred on zero rather than on the rest pose.
        this.humerus0.zRot = Mth.sin(wingFlap) * 0.22F;
        // Negated because wing 1 is a mirror image: reflecting across x flips the sign of a z
        // rotation, so with opposite signs both wings rise and fall together.
        this.humerus1.zRot = -Mth.sin(wingFlap) * 0.22F;
        // Keeps neck0's rest pitch of -0.75 and adds a slow sway of ±0.06 with a period of 2π/0.04
        // ≈ 157 ticks, for a range of -0.81 to -0.69. Dropping the -0.75 would straighten the
        // whole neck, since every segment above inherits this angle.
        this.neck0.xRot = -0.75F + Mth.sin(ageInTicks * 0.04F) * 0.06F;
        // Turns the head by half the entity's head yaw, converted from degrees: a netHeadYaw of 40
        // gives 40 * 0.01745 * 0.5 ≈ 0.175 rad. Only yRot is set, so the head keeps its 0.55 rest
        // pitch.
        this.head.yRot = netHeadYaw * Mth.DEG_TO_RAD * 0.5F;
        // Stride is zero when limbSwingAmount is 0; otherwise it oscillates with the walk phase,
        // scaled by limbSwingAmount.
        float stride = Mth.cos(limbSwing * 0.6F) * limbSwingAmount;
        // The legs swing in opposite directions around the 0.1 rest pitch. For example, limbSwing
        // 0 and limbSwingAmount 0.5 give a stride of 0.5, so thigh0 is 0.6 and thigh1 is -0.4.
        // Shins and feet follow their thighs because they are children.
        this.thigh0.xRot = 0.1F + stride;
        this.thigh1.xRot = 0.1F - stride;
    }

    /**
     * Draws the whole model by rendering body alone; the root holds only body, so every other part
     * is reached through it and drawn under its parents' pose. Light, overlay and colour are
     * passed through unchanged.
     */
    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
        this.body.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
    }
}
