/*
 * Builds and animates the wyrm's client-side model. createBodyLayer builds a part tree with chest
 * at the root and every other part nested below it. Helper builders make the mirrored wings and
 * the four legs, and a loop makes the tapering tail. The constructor then pulls those parts back
 * out of the baked root by the same names, so the names and parent chains in both places must
 * agree. setupAnim overwrites a few rotations with sine waves of age, and renderToBuffer draws the
 * whole tree through chest.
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
 * The wyrm: a barrel chest with a three-segment neck and horned skull, two membrane
 * wings, four legs and a nine-segment tail ending in a spade.
 * <p>
 * Texture: a 320x256 sheet.
 */
public class WyrmModel<T extends Entity> extends EntityModel<T> {

    /**
     * Head and torso parts, kept so setupAnim can set rotations directly instead of looking parts
     * up by name.
     */
    private final ModelPart chest, belly, hips, neck0, neck1, neck2, skull, snout, jaw, horn0, cheek0, fang0, horn1, cheek1, fang1;

    /**
     * Wing 0 is built with positive side and fingerDir, wing 1 is its mirror; each has four finger
     * and membrane pairs.
     */
    private final ModelPart wshoulder0, warm0, wforearm0, finger0_0, memb0_0, finger0_1, memb0_1, finger0_2, memb0_2, finger0_3, memb0_3;
    private final ModelPart wshoulder1, warm1, wforearm1, finger1_0, memb1_0, finger1_1, memb1_1, finger1_2, memb1_2, finger1_3, memb1_3;

    /**
     * Legs 0 and 1 hang from chest, 2 and 3 from hips; odd indices sit on the negative x side.
     */
    private final ModelPart limb0, shin0, foot0, claw0_0, claw0_1, claw0_2;
    private final ModelPart limb1, shin1, foot1, claw1_0, claw1_1, claw1_2;
    private final ModelPart limb2, shin2, foot2, claw2_0, claw2_1, claw2_2;
    private final ModelPart limb3, shin3, foot3, claw3_0, claw3_1, claw3_2;

    /**
     * Nine nested tail segments, each carrying its own fin, with the spade under the last one.
     */
    private final ModelPart tail0, tfin0, tail1, tfin1, tail2, tfin2, tail3, tfin3, tail4, tfin4, tail5, tfin5,
            tail6, tfin6, tail7, tfin7, tail8, tfin8, spade;

    /**
     * Each lookup follows the same parent chain createBodyLayer used, so a part must be fetched
     * from its own parent and not from root.
     */
    public WyrmModel(ModelPart root) {
        chest = root.getChild("chest");
        belly = chest.getChild("belly");
        hips = chest.getChild("hips");
        neck0 = chest.getChild("neck0");
        neck1 = neck0.getChild("neck1");
        neck2 = neck1.getChild("neck2");
        skull = neck2.getChild("skull");
        snout = skull.getChild("snout");
        jaw = skull.getChild("jaw");
        horn0 = skull.getChild("horn0");
        cheek0 = skull.getChild("cheek0");
        fang0 = snout.getChild("fang0");
        horn1 = skull.getChild("horn1");
        cheek1 = skull.getChild("cheek1");
        fang1 = snout.getChild("fang1");

        wshoulder0 = chest.getChild("wshoulder0");
        warm0 = wshoulder0.getChild("warm0");
        wforearm0 = warm0.getChild("wforearm0");
        finger0_0 = wforearm0.getChild("finger0_0");
        memb0_0 = finger0_0.getChild("memb0_0");
        finger0_1 = wforearm0.getChild("finger0_1");
        memb0_1 = finger0_1.getChild("memb0_1");
        finger0_2 = wforearm0.getChild("finger0_2");
        memb0_2 = finger0_2.getChild("memb0_2");
        finger0_3 = wforearm0.getChild("finger0_3");
        memb0_3 = finger0_3.getChild("memb0_3");
        wshoulder1 = chest.getChild("wshoulder1");
        warm1 = wshoulder1.getChild("warm1");
        wforearm1 = warm1.getChild("wforearm1");
        finger1_0 = wforearm1.getChild("finger1_0");
        memb1_0 = finger1_0.getChild("memb1_0");
        finger1_1 = wforearm1.getChild("finger1_1");
        memb1_1 = finger1_1.getChild("memb1_1");
        finger1_2 = wforearm1.getChild("finger1_2");
        memb1_2 = finger1_2.getChild("memb1_2");
        finger1_3 = wforearm1.getChild("finger1_3");
        memb1_3 = finger1_3.getChild("memb1_3");

        limb0 = chest.getChild("limb0");
        shin0 = limb0.getChild("shin0");
        foot0 = shin0.getChild("foot0");
        claw0_0 = foot0.getChild("claw0_0");
        claw0_1 = foot0.getChild("claw0_1");
        claw0_2 = foot0.getChild("claw0_2");
        limb1 = chest.getChild("limb1");
        shin1 = limb1.getChild("shin1");
        foot1 = shin1.getChild("foot1");
        claw1_0 = foot1.getChild("claw1_0");
        claw1_1 = foot1.getChild("claw1_1");
        claw1_2 = foot1.getChild("claw1_2");
        limb2 = hips.getChild("limb2");
        shin2 = limb2.getChild("shin2");
        foot2 = shin2.getChild("foot2");
        claw2_0 = foot2.getChild("claw2_0");
        claw2_1 = foot2.getChild("claw2_1");
        claw2_2 = foot2.getChild("claw2_2");
        limb3 = hips.getChild("limb3");
        shin3 = limb3.getChild("shin3");
        foot3 = shin3.getChild("foot3");
        claw3_0 = foot3.getChild("claw3_0");
        claw3_1 = foot3.getChild("claw3_1");
        claw3_2 = foot3.getChild("claw3_2");

        tail0 = hips.getChild("tail0");
        tfin0 = tail0.getChild("tfin0");
        tail1 = tail0.getChild("tail1");
        tfin1 = tail1.getChild("tfin1");
        tail2 = tail1.getChild("tail2");
        tfin2 = tail2.getChild("tfin2");
        tail3 = tail2.getChild("tail3");
        tfin3 = tail3.getChild("tfin3");
        tail4 = tail3.getChild("tail4");
        tfin4 = tail4.getChild("tfin4");
        tail5 = tail4.getChild("tail5");
        tfin5 = tail5.getChild("tfin5");
        tail6 = tail5.getChild("tail6");
        tfin6 = tail6.getChild("tfin6");
        tail7 = tail6.getChild("tail7");
        tfin7 = tail7.getChild("tfin7");
        tail8 = tail7.getChild("tail8");
        tfin8 = tail8.getChild("tfin8");
        spade = tail8.getChild("spade");
    }

    /**
     * Units are model pixels and rotations are radians. Each child's offset is measured from its
     * parent's pivot, so moving a parent moves everything below it.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition r = mesh.getRoot();

        // Barrel chest with the belly beneath it.
        PartDefinition chest = r.addOrReplaceChild("chest", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-11, -11, -16, 22, 22, 32),
                PartPose.offset(0, 12, 0));
        // Belly offset 8 puts its top inside the chest, whose box spans y -11 to 11, and its
        // 8-unit height reaches 5 units below the chest's underside.
        chest.addOrReplaceChild("belly", CubeListBuilder.create()
                        .texOffs(0, 58).addBox(-8, 0, -13, 16, 8, 26),
                PartPose.offset(0, 8, 0));
        // Hips at the rear of the torso — the hind legs and tail anchor here.
        PartDefinition hips = chest.addOrReplaceChild("hips", CubeListBuilder.create()
                        .texOffs(0, 94).addBox(-9, -9, 0, 18, 18, 18),
                PartPose.offset(0, -2, 16));

        // 3-segment neck + skull.
        PartDefinition n0 = chest.addOrReplaceChild("neck0", CubeListBuilder.create()
                        .texOffs(76, 0).addBox(-7, -7, -11, 14, 14, 11),
                PartPose.offsetAndRotation(0, -2, -16, 0.10f, 0, 0));
        // Each neck segment sits 11 forward, the parent box's length, so it starts at the parent's
        // front face; widths shrink 14, 12, 10, and the -0.08 tilts counter neck0's 0.10.
        PartDefinition n1 = n0.addOrReplaceChild("neck1", CubeListBuilder.create()
                        .texOffs(76, 18).addBox(-6, -6, -11, 12, 12, 11),
                PartPose.offsetAndRotation(0, 0, -11, -0.08f, 0, 0));
        PartDefinition n2 = n1.addOrReplaceChild("neck2", CubeListBuilder.create()
                        .texOffs(76, 36).addBox(-5, -5, -11, 10, 10, 11),
                PartPose.offsetAndRotation(0, 0, -11, -0.08f, 0, 0));
        // Offset -11 is neck2's front face; the skull box runs z -20 to 0, so the snout below
        // starts at its front at -20.
        PartDefinition skull = n2.addOrReplaceChild("skull", CubeListBuilder.create()
                        .texOffs(140, 0).addBox(-7, -7, -20, 14, 12, 20),
                PartPose.offset(0, 0, -11));
        PartDefinition snout = skull.addOrReplaceChild("snout", CubeListBuilder.create()
                        .texOffs(140, 48).addBox(-4.5f, -4, -12, 9, 8, 12),
                PartPose.offset(0, 1, -20));
        // The rest tilt of 0.14 is the same base value setupAnim uses, so the jaw's closed pose
        // matches this layer.
        skull.addOrReplaceChild("jaw", CubeListBuilder.create()
                        .texOffs(140, 78).addBox(-5, 0, -18, 10, 4, 19),
                PartPose.offsetAndRotation(0, 5, -19, 0.14f, 0, 0));
        // horn1 repeats this box and texture with x and yRot negated, and the cheek and fang pairs
        // are mirrored the same way through x alone.
        skull.addOrReplaceChild("horn0", CubeListBuilder.create()
                        .texOffs(140, 108).addBox(-1.5f, -2, 0, 3, 4, 20),
                PartPose.offsetAndRotation(5, -7, -6, -0.30f, 0.30f, 0));
        skull.addOrReplaceChild("cheek0", CubeListBuilder.create()
                        .texOffs(140, 136).addBox(-2, -4, -6, 4, 8, 12),
                PartPose.offset(7, -1, -10));
        // y 4 is the snout box's bottom face, so the fang's 6-unit box hangs downward from it.
        snout.addOrReplaceChild("fang0", CubeListBuilder.create()
                        .texOffs(140, 162).addBox(-1, 0, -1.5f, 2, 6, 3),
                PartPose.offsetAndRotation(3, 4, -9, 0.10f, 0, 0));
        skull.addOrReplaceChild("horn1", CubeListBuilder.create()
                        .texOffs(140, 108).addBox(-1.5f, -2, 0, 3, 4, 20),
                PartPose.offsetAndRotation(-5, -7, -6, -0.30f, -0.30f, 0));
        skull.addOrReplaceChild("cheek1", CubeListBuilder.create()
                        .texOffs(140, 136).addBox(-2, -4, -6, 4, 8, 12),
                PartPose.offset(-7, -1, -10));
        snout.addOrReplaceChild("fang1", CubeListBuilder.create()
                        .texOffs(140, 162).addBox(-1, 0, -1.5f, 2, 6, 3),
                PartPose.offsetAndRotation(-3, 4, -9, 0.10f, 0, 0));

        // side ±11 is the chest's half-width, so each shoulder starts at a side face; fingerDir
        // mirrors the whole wing.
        buildWing(chest, "0", 11, 1);
        buildWing(chest, "1", -11, -1);

        // Front legs from the chest, hind legs from the hips.
        buildLeg(chest, "0", 9, 6, -9, 0.16f, 0.14f);
        buildLeg(chest, "1", -9, 6, -9, 0.16f, -0.14f);
        // Hind z 9 is in hips space, and hips sit at z 16, so hind legs end up 25 behind the chest
        // pivot against -9 for the front.
        buildLeg(hips, "2", 9, 6, 9, 0.16f, 0.14f);
        buildLeg(hips, "3", -9, 6, 9, 0.16f, -0.14f);

        // Tail from the hips, ending in a spade.
        float[][] tail = {
                {13, 13}, {11.875f, 11.875f}, {10.75f, 10.75f}, {9.625f, 9.625f},
                {8.5f, 8.5f}, {7.375f, 7.375f}, {6.25f, 6.25f}, {5.125f, 5.125f}, {4, 4}};
        // Sizes drop linearly from 13 to 4 over eight steps of 1.125, e.g. tail4 is 13 - 4 * 1.125
        // = 8.5; z 18 is the hips box's back face.
        PartDefinition parent = hips.addOrReplaceChild("tail0", CubeListBuilder.create()
                        .texOffs(0, 130).addBox(-tail[0][0] / 2f, -tail[0][1] / 2f, 0, tail[0][0], tail[0][1], 13),
                PartPose.offsetAndRotation(0, 0, 18, 0.04f, 0, 0));
        // Offset -h/2 puts the fin's root on the segment's top face, and its box from y -8 to 0
        // rises from there; height 8 equals the loop formula at i = 0.
        parent.addOrReplaceChild("tfin0", CubeListBuilder.create()
                        .texOffs(60, 130).addBox(-0.8f, -8, -3, 1.6f, 8, 7),
                PartPose.offset(0, -tail[0][1] / 2f, 4));
        // Each segment sits 12 behind its parent but is 13 long, so neighbours overlap by one unit
        // and hide the seam when they yaw.
        for (int i = 1; i < tail.length; i++) {
            // Fin height shrinks by a fixed step per segment.
            float finHeight = 8 - i * 0.625f;
            // Reassigning parent makes the next segment nest inside this one, which is what lets
            // tail yaws add up in setupAnim.
            parent = parent.addOrReplaceChild("tail" + i, CubeListBuilder.create()
                            .texOffs(0, 130 + i * 4).addBox(-tail[i][0] / 2f, -tail[i][1] / 2f, 0, tail[i][0], tail[i][1], 13),
                    PartPose.offsetAndRotation(0, 0, 12, 0.04f, 0, 0));
            // With finHeight = 8 - i * 0.625 the last fin, at i = 8, is 3 tall.
            parent.addOrReplaceChild("tfin" + i, CubeListBuilder.create()
                            .texOffs(60, 130 + i * 4).addBox(-0.8f, -finHeight, -3, 1.6f, finHeight, 7),
                    PartPose.offset(0, -tail[i][1] / 2f, 4));
        }
        // After the loop parent is tail8, and z 13 is its end face, so the flat spade continues
        // straight from the tip.
        parent.addOrReplaceChild("spade", CubeListBuilder.create()
                        .texOffs(0, 172).addBox(-5, -0.8f, 0, 10, 2, 16),
                PartPose.offset(0, 0, 13));

        // Every texOffs above is read against this 320x256 size, so it must match the texture
        // sheet.
        return LayerDefinition.create(mesh, 320, 256);
    }

    /**
     * Builds shoulder, arm, forearm and four fingers, each membrane hanging from its finger.
     * fingerDir of 1 or -1 flips box starts, child x offsets and y and z rotations, so the two
     * wings are exact mirrors.
     */
    private static void buildWing(PartDefinition chest, String suffix, float side, float fingerDir) {
        // Boxes extend outward from the body, so on the negative side they start at -length.
        PartDefinition wshoulder = chest.addOrReplaceChild("wshoulder" + suffix, CubeListBuilder.create()
                        .texOffs(210, 0).addBox(fingerDir < 0 ? -10 : 0, -5, -6, 10, 10, 12),
                PartPose.offset(side, -8, -6));
        // Offset 10 * fingerDir is the shoulder box's outer end; the z rest value -0.20 *
        // fingerDir is the base setupAnim waves around.
        PartDefinition warm = wshoulder.addOrReplaceChild("warm" + suffix, CubeListBuilder.create()
                        .texOffs(210, 28).addBox(fingerDir < 0 ? -22 : 0, -4, -5, 22, 8, 10),
                PartPose.offsetAndRotation(10 * fingerDir, 0, 0, 0, 0.14f * fingerDir, -0.20f * fingerDir));
        // Finger lengths fall from 40 to 24 in steps of 16/3, e.g. index 1 is 40 - 5.333 = 34.667.
        float[][] fingers = {
                {40, 3, 3}, {34.666668f, 3, 3}, {29.333334f, 3, 3}, {24, 3, 3}};
        // Each membrane is 4 shorter than its finger and 4 deeper than the one before, 16 up to
        // 28, so outer panels are longer and inner ones wider.
        float[][] memb = {
                {36, 1, 16}, {30.666666f, 1, 20}, {25.333334f, 1, 24}, {20, 1, 28}};
        // Roll steps linearly by 0.16/3 from -0.1 to 0.06 across the four fingers.
        float[] fingerZRot = {-0.1f, -0.046666667f, 0.006666667f, 0.06f};

        // 22 * fingerDir is the arm box's outer end, just as 26 * fingerDir below is the
        // forearm's.
        PartDefinition wforearm = warm.addOrReplaceChild("wforearm" + suffix, CubeListBuilder.create()
                        .texOffs(210, 54).addBox(fingerDir < 0 ? -26 : 0, -3, -4, 26, 6, 8),
                PartPose.offsetAndRotation(22 * fingerDir, 0, 0, 0, 0.18f * fingerDir, -0.14f * fingerDir));

        for (int i = 0; i < fingers.length; i++) {
            float fx = fingers[i][0];
            // Yaw spreads fingers from 0.10 to 0.85 radians at i = 3, fanning them toward the
            // back.
            float yRot = 0.10f + i * 0.25f;
            PartDefinition finger = wforearm.addOrReplaceChild("finger" + suffix + "_" + i,
                    CubeListBuilder.create().texOffs(210, 78 + i * 8)
                            .addBox(fingerDir < 0 ? -fx : 0, -1.5f, -1.5f, fx, 3, 3),
                    PartPose.offsetAndRotation(26 * fingerDir, 0, 0, 0, yRot * fingerDir, fingerZRot[i] * fingerDir));
            // Offset z 1.5 is the finger's back face, so the membrane trails behind it; y 0.8 +
            // 0.5 * i drops each panel a little lower.
            finger.addOrReplaceChild("memb" + suffix + "_" + i, CubeListBuilder.create()
                            .texOffs(210, 116 + i * 10)
                            .addBox(fingerDir < 0 ? -memb[i][0] : 0, -0.5f, 0, memb[i][0], memb[i][1], memb[i][2]),
                    PartPose.offset(2 * fingerDir, 0.8f + i * 0.5f, 1.5f));
        }
    }

    /**
     * Builds limb, shin, foot and three claws at (x, y, z) on parent; bendX and bendZ tilt the
     * whole leg, and bendZ's sign follows x for mirroring.
     */
    private static void buildLeg(PartDefinition parent, String suffix, float x, float y, float z, float bendX, float bendZ) {
        // The v shift is +4 for hind (z > 0) and +2 for negative x, so legs 0 to 3 get 0, 2, 4 and
        // 6, e.g. limb3 at x -9, z 9 reads from v 6.
        PartDefinition limb = parent.addOrReplaceChild("limb" + suffix, CubeListBuilder.create()
                        .texOffs(286, 0 + ((z > 0 ? 4 : 0) + (x < 0 ? 2 : 0))).addBox(-4, 0, -4, 8, 13, 8),
                PartPose.offsetAndRotation(x, y, z, bendX, 0, bendZ));
        // y 13 is the limb box's bottom, and -0.26 bends the shin back; the foot below sits at 11,
        // the shin's bottom.
        PartDefinition shin = limb.addOrReplaceChild("shin" + suffix, CubeListBuilder.create()
                        .texOffs(286, 24 + ((z > 0 ? 4 : 0) + (x < 0 ? 2 : 0))).addBox(-3, 0, -3, 6, 11, 6),
                PartPose.offsetAndRotation(0, 13, 0, -0.26f, 0, 0));
        PartDefinition foot = shin.addOrReplaceChild("foot" + suffix, CubeListBuilder.create()
                        .texOffs(286, 48 + ((z > 0 ? 4 : 0) + (x < 0 ? 2 : 0))).addBox(-3.5f, 0, -6, 7, 3, 9),
                PartPose.offset(0, 11, 0));
        // Yaw 0.4 * (i - 1) fans the claws to -0.4, 0 and 0.4 from the foot's front edge at z -6;
        // all three share texture v 72.
        for (int i = 0; i < 3; i++) {
            foot.addOrReplaceChild("claw" + suffix + "_" + i, CubeListBuilder.create()
                            .texOffs(286, 72).addBox(-0.8f, 0, -5, 1.6f, 2, 5),
                    PartPose.offsetAndRotation(0, 1, -6, 0.22f, 0.4f * (i - 1), 0));
        }
    }

    /**
     * Sets only absolute rotations, so each call replaces the last one's values instead of adding
     * to them.
     */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount,
                          float age, float yHeadRot, float xHeadRot) {
        // At 0.14 radians per age unit one flap takes 2π / 0.14 ≈ 44.9 units.
        float flap = age * 0.14f;
        // Bases equal buildWing's rest rolls, so the flap centres on the built pose; warm0 swings
        // from -0.54 to 0.14, and warm1 mirrors it with a negated sine.
        warm0.zRot = -0.20f + Mth.sin(flap) * 0.34f;
        warm1.zRot = 0.20f - Mth.sin(flap) * 0.34f;
        // The 0.5-radian phase lag makes the forearm trail the arm through each stroke.
        wforearm0.zRot = -0.14f + Mth.sin(flap - 0.5f) * 0.26f;
        wforearm1.zRot = 0.14f - Mth.sin(flap - 0.5f) * 0.26f;
        neck0.xRot = 0.10f + Mth.sin(age * 0.040f) * 0.05f;
        // yHeadRot is in degrees; converting and scaling by 0.4 turns 45 degrees into about 0.314
        // radians of skull yaw.
        skull.yRot = yHeadRot * ((float) Math.PI / 180f) * 0.4f;
        // Clamping the sine at 0 keeps the jaw at its 0.14 rest for half of each cycle and opens
        // it up to 0.34 in the other.
        jaw.xRot = 0.14f + Math.max(0f, Mth.sin(age * 0.05f)) * 0.20f;
        // Each segment lags the one before by 0.42 radians, so a wave runs toward the tip; since
        // segments nest, their yaws add up along the tail.
        for (int i = 0; i < 9; i++) {
            ModelPart t = tailSeg(i);
            if (t != null) t.yRot = Mth.sin(age * 0.07f - i * 0.42f) * 0.16f;
        }
    }

    @Override
    public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int light, int overlay, int colour) {
        // Every other part descends from chest, so rendering it draws the whole model.
        chest.render(pose, buffer, light, overlay, colour);
    }

    /**
     * Maps an index to its segment field; anything outside 0 to 8 gives null, which setupAnim
     * checks for.
     */
    private ModelPart tailSeg(int i) {
        return switch (i) {
            case 0 -> tail0; case 1 -> tail1; case 2 -> tail2; case 3 -> tail3; case 4 -> tail4;
            case 5 -> tail5; case 6 -> tail6; case 7 -> tail7; case 8 -> tail8;
            default -> null;
        };
    }
}
