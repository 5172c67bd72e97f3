/*
 * Defines a rigged serpent model for the game's entity renderer and animates its spine, head and
 * jaw each frame. createBodyLayer describes the geometry as one part tree rooted at seg0, with
 * every other part nested beneath a segment, limb or head part. Once that definition is baked, its
 * root is handed to the constructor, which looks each part up by the same names. setupAnim writes
 * rotations into the shared ModelPart fields, and renderToBuffer draws the tree from seg0, so a
 * draw shows whatever setupAnim last set. Because parts are nested, a rotation on any segment
 * carries every part hung beneath it.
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
 * Serpent rig: 14 tapering body segments, one dorsal fin per segment,
 * four limbs with three claws each, and a head with brow, snout, lower
 * jaw, nostrils, twin horns, whiskers and a mane.
 * <p>
 * The body is built along +z head-to-tail, with each segment carrying a
 * slight x-rotation so the spine traces a gentle arc. Segment 0 sits at the
 * root pivot; each successive segment translates +9px in z so consecutive
 * 10px-long segments overlap rather than stack.
 */
public class SerpentModel<T extends Entity> extends EntityModel<T> {
    // ----- Spine -----
    private final ModelPart seg0, seg1, seg2, seg3, seg4, seg5, seg6,
            seg7, seg8, seg9, seg10, seg11, seg12, seg13;

    // ----- Dorsal fins, one per segment -----
    private final ModelPart fin0, fin1, fin2, fin3, fin4, fin5, fin6,
            fin7, fin8, fin9, fin10, fin11, fin12, fin13;

    // ----- Limbs: hip → upper → lower → foot, claws on foot -----
    private final ModelPart hip0, upper0, lower0, foot0,
            claw0_0, claw0_1, claw0_2;
    /**
     * Limb groups 0 and 1 hang from seg1 and groups 2 and 3 from seg6. Within a group each part is
     * the child of the one listed before it, and the three claws share the foot as their parent.
     */
    private final ModelPart hip1, upper1, lower1, foot1,
            claw1_0, claw1_1, claw1_2;
    private final ModelPart hip2, upper2, lower2, foot2,
            claw2_0, claw2_1, claw2_2;
    private final ModelPart hip3, upper3, lower3, foot3,
            claw3_0, claw3_1, claw3_2;

    // ----- Head -----
    private final ModelPart skull, brow, snout, jaw;
    /**
     * Nostrils and whiskers are children of the snout and follow it. Brow, snout, jaw, both horns
     * and all mane tufts hang directly from the skull.
     */
    private final ModelPart nostril0, nostril1;
    /**
     * Each tine is a child of the horn named just before it, so it moves with that horn.
     */
    private final ModelPart horn0, tine0, horn1, tine1;
    private final ModelPart whisker0, whisker1;
    /**
     * All seven tufts are skull children, laid out in mirror symmetry around mane3.
     */
    private final ModelPart mane0, mane1, mane2, mane3, mane4, mane5, mane6;

    /**
     * Resolves every part by walking the same parent chain createBodyLayer builds. A name must be
     * looked up on its real parent, e.g. fin5 on seg5 and claw2_1 on foot2, because only seg0 is a
     * direct child of root. Renaming or reparenting a part in createBodyLayer needs the matching
     * change here, or the lookup fails when the model is constructed.
     */
    public SerpentModel(ModelPart root) {
        seg0 = root.getChild("seg0");
        // Each segment is fetched from the one before it, mirroring the nested chain, so seg13
        // sits thirteen levels below seg0.
        seg1 = seg0.getChild("seg1");
        seg2 = seg1.getChild("seg2");
        seg3 = seg2.getChild("seg3");
        seg4 = seg3.getChild("seg4");
        seg5 = seg4.getChild("seg5");
        seg6 = seg5.getChild("seg6");
        seg7 = seg6.getChild("seg7");
        seg8 = seg7.getChild("seg8");
        seg9 = seg8.getChild("seg9");
        seg10 = seg9.getChild("seg10");
        seg11 = seg10.getChild("seg11");
        seg12 = seg11.getChild("seg12");
        seg13 = seg12.getChild("seg13");

        fin0 = seg0.getChild("fin0");
        fin1 = seg1.getChild("fin1");
        fin2 = seg2.getChild("fin2");
        fin3 = seg3.getChild("fin3");
        fin4 = seg4.getChild("fin4");
        fin5 = seg5.getChild("fin5");
        fin6 = seg6.getChild("fin6");
        fin7 = seg7.getChild("fin7");
        fin8 = seg8.getChild("fin8");
        fin9 = seg9.getChild("fin9");
        fin10 = seg10.getChild("fin10");
        fin11 = seg11.getChild("fin11");
        fin12 = seg12.getChild("fin12");
        fin13 = seg13.getChild("fin13");

        // Front limbs are looked up under seg1 and rear limbs under seg6, matching where
        // createBodyLayer attaches their hips.
        hip0 = seg1.getChild("hip0");
        upper0 = hip0.getChild("upper0");
        lower0 = upper0.getChild("lower0");
        foot0 = lower0.getChild("foot0");
        claw0_0 = foot0.getChild("claw0_0");
        claw0_1 = foot0.getChild("claw0_1");
        claw0_2 = foot0.getChild("claw0_2");

        hip1 = seg1.getChild("hip1");
        upper1 = hip1.getChild("upper1");
        lower1 = upper1.getChild("lower1");
        foot1 = lower1.getChild("foot1");
        claw1_0 = foot1.getChild("claw1_0");
        claw1_1 = foot1.getChild("claw1_1");
        claw1_2 = foot1.getChild("claw1_2");

        hip2 = seg6.getChild("hip2");
        upper2 = hip2.getChild("upper2");
        lower2 = upper2.getChild("lower2");
        foot2 = lower2.getChild("foot2");
        claw2_0 = foot2.getChild("claw2_0");
        claw2_1 = foot2.getChild("claw2_1");
        claw2_2 = foot2.getChild("claw2_2");

        hip3 = seg6.getChild("hip3");
        upper3 = hip3.getChild("upper3");
        lower3 = upper3.getChild("lower3");
        foot3 = lower3.getChild("foot3");
        claw3_0 = foot3.getChild("claw3_0");
        claw3_1 = foot3.getChild("claw3_1");
        claw3_2 = foot3.getChild("claw3_2");

        // The skull hangs from seg0, not root, so seg0's swim yaw also turns the head, and the
        // skull's own yaw from setupAnim adds on top of it.
        skull = seg0.getChild("skull");
        brow = skull.getChild("brow");
        snout = skull.getChild("snout");
        jaw = skull.getChild("jaw");
        nostril0 = snout.getChild("nostril0");
        nostril1 = snout.getChild("nostril1");
        horn0 = skull.getChild("horn0");
        tine0 = horn0.getChild("tine0");
        horn1 = skull.getChild("horn1");
        tine1 = horn1.getChild("tine1");
        whisker0 = snout.getChild("whisker0");
        whisker1 = snout.getChild("whisker1");
        mane0 = skull.getChild("mane0");
        mane1 = skull.getChild("mane1");
        mane2 = skull.getChild("mane2");
        mane3 = skull.getChild("mane3");
        mane4 = skull.getChild("mane4");
        mane5 = skull.getChild("mane5");
        mane6 = skull.getChild("mane6");

    }

    /**
     * Static and stateless, returning a new definition on each call. All offsets and sizes are in
     * model pixels, and each pose is relative to its parent's space.
     */
    public static LayerDefinition createBodyLayer() {
        net.minecraft.client.model.geom.builders.MeshDefinition mesh =
                new net.minecraft.client.model.geom.builders.MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // ----- Spine segments -----
        // Each segment is a square-section box whose width tapers from 11 → 3
        // along the body.
        PartDefinition s0 = root.addOrReplaceChild("seg0",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-5.5f, -5.5f, 0f, 11f, 11f, 10f),
                PartPose.offset(0, 0, 0));

        // Each segment is rotated 0.02 rad about its local X so the body traces a gentle arc.
        PartDefinition s1 = s0.addOrReplaceChild("seg1", CubeListBuilder.create().texOffs(0, 3).addBox(-5.1923075f, -5.1923075f, 0f, 10.384615f, 10.384615f, 10f), PartPose.offsetAndRotation(0f, 0f, 9f, 0.02f, 0f, 0f));
        // Width follows 11 − k·8/13, so seg1 is 11 − 0.615 = 10.385 and seg13 is exactly 3. The
        // box minimum is −width/2, keeping each segment centred on the spine axis. The texOffs v
        // value rises by 3 per segment. The 0.02 rad pitches compound down the chain, so seg13 is
        // pitched 13 × 0.02 = 0.26 rad relative to seg0 before any animation.
        PartDefinition s2 = s1.addOrReplaceChild("seg2", CubeListBuilder.create().texOffs(0, 6).addBox(-4.8846154f, -4.8846154f, 0f, 9.769231f, 9.769231f, 10f), PartPose.offsetAndRotation(0f, 0f, 9f, 0.02f, 0f, 0f));
        PartDefinition s3 = s2.addOrReplaceChild("seg3", CubeListBuilder.create().texOffs(0, 9).addBox(-4.576923f, -4.576923f, 0f, 9.153846f, 9.153846f, 10f), PartPose.offsetAndRotation(0f, 0f, 9f, 0.02f, 0f, 0f));
        PartDefinition s4 = s3.addOrReplaceChild("seg4", CubeListBuilder.create().texOffs(0, 12).addBox(-4.269231f, -4.269231f, 0f, 8.538462f, 8.538462f, 10f), PartPose.offsetAndRotation(0f, 0f, 9f, 0.02f, 0f, 0f));
        PartDefinition s5 = s4.addOrReplaceChild("seg5", CubeListBuilder.create().texOffs(0, 15).addBox(-3.9615386f, -3.9615386f, 0f, 7.923077f, 7.923077f, 10f), PartPose.offsetAndRotation(0f, 0f, 9f, 0.02f, 0f, 0f));
        PartDefinition s6 = s5.addOrReplaceChild("seg6", CubeListBuilder.create().texOffs(0, 18).addBox(-3.6538463f, -3.6538463f, 0f, 7.3076925f, 7.3076925f, 10f), PartPose.offsetAndRotation(0f, 0f, 9f, 0.02f, 0f, 0f));
        PartDefinition s7 = s6.addOrReplaceChild("seg7", CubeListBuilder.create().texOffs(0, 21).addBox(-3.3461537f, -3.3461537f, 0f, 6.6923075f, 6.6923075f, 10f), PartPose.offsetAndRotation(0f, 0f, 9f, 0.02f, 0f, 0f));
        PartDefinition s8 = s7.addOrReplaceChild("seg8", CubeListBuilder.create().texOffs(0, 24).addBox(-3.0384614f, -3.0384614f, 0f, 6.076923f, 6.076923f, 10f), PartPose.offsetAndRotation(0f, 0f, 9f, 0.02f, 0f, 0f));
        PartDefinition s9 = s8.addOrReplaceChild("seg9", CubeListBuilder.create().texOffs(0, 27).addBox(-2.7307692f, -2.7307692f, 0f, 5.4615383f, 5.4615383f, 10f), PartPose.offsetAndRotation(0f, 0f, 9f, 0.02f, 0f, 0f));
        PartDefinition s10 = s9.addOrReplaceChild("seg10", CubeListBuilder.create().texOffs(0, 30).addBox(-2.4230769f, -2.4230769f, 0f, 4.8461537f, 4.8461537f, 10f), PartPose.offsetAndRotation(0f, 0f, 9f, 0.02f, 0f, 0f));
        PartDefinition s11 = s10.addOrReplaceChild("seg11", CubeListBuilder.create().texOffs(0, 33).addBox(-2.1153846f, -2.1153846f, 0f, 4.230769f, 4.230769f, 10f), PartPose.offsetAndRotation(0f, 0f, 9f, 0.02f, 0f, 0f));
        PartDefinition s12 = s11.addOrReplaceChild("seg12", CubeListBuilder.create().texOffs(0, 36).addBox(-1.8076923f, -1.8076923f, 0f, 3.6153846f, 3.6153846f, 10f), PartPose.offsetAndRotation(0f, 0f, 9f, 0.02f, 0f, 0f));
        PartDefinition s13 = s12.addOrReplaceChild("seg13", CubeListBuilder.create().texOffs(0, 39).addBox(-1.5f, -1.5f, 0f, 3f, 3f, 10f), PartPose.offsetAndRotation(0f, 0f, 9f, 0.02f, 0f, 0f));

        // ----- Dorsal fins (per segment) -----
        // Each fin is added as a child of its segment so it inherits position, sits
        // on top of the segment and is pitched slightly.
        s0.addOrReplaceChild("fin0", CubeListBuilder.create().texOffs(60, 0).addBox(-0.75f, -7f, -2.5f, 1.5f, 7f, 6f), PartPose.offsetAndRotation(0, -5.5f, 4, 0.14f, 0, 0));
        // Fin height follows 7 − k·5/13, running from 7 on seg0 to 2 on seg13, so fins shrink with
        // the body. The pivot y is minus half the segment's width, which is its top face, and the
        // box spans y −h to 0, so each fin rises from that face. The z pivot of 4 with a box of
        // −2.5 to 3.5 keeps each fin between 1.5 and 7.5, inside the segment's 0 to 10 length.
        s1.addOrReplaceChild("fin1", CubeListBuilder.create().texOffs(60, 3).addBox(-0.75f, -6.6153846f, -2.5f, 1.5f, 6.6153846f, 6f), PartPose.offsetAndRotation(0, -5.1923075f, 4, 0.14f, 0, 0));
        s2.addOrReplaceChild("fin2", CubeListBuilder.create().texOffs(60, 6).addBox(-0.75f, -6.230769f, -2.5f, 1.5f, 6.230769f, 6f), PartPose.offsetAndRotation(0, -4.8846154f, 4, 0.14f, 0, 0));
        s3.addOrReplaceChild("fin3", CubeListBuilder.create().texOffs(60, 9).addBox(-0.75f, -5.8461537f, -2.5f, 1.5f, 5.8461537f, 6f), PartPose.offsetAndRotation(0, -4.576923f, 4, 0.14f, 0, 0));
        s4.addOrReplaceChild("fin4", CubeListBuilder.create().texOffs(60, 12).addBox(-0.75f, -5.4615383f, -2.5f, 1.5f, 5.4615383f, 6f), PartPose.offsetAndRotation(0, -4.269231f, 4, 0.14f, 0, 0));
        s5.addOrReplaceChild("fin5", CubeListBuilder.create().texOffs(60, 15).addBox(-0.75f, -5.076923f, -2.5f, 1.5f, 5.076923f, 6f), PartPose.offsetAndRotation(0, -3.9615386f, 4, 0.14f, 0, 0));
        s6.addOrReplaceChild("fin6", CubeListBuilder.create().texOffs(60, 18).addBox(-0.75f, -4.6923075f, -2.5f, 1.5f, 4.6923075f, 6f), PartPose.offsetAndRotation(0, -3.6538463f, 4, 0.14f, 0, 0));
        s7.addOrReplaceChild("fin7", CubeListBuilder.create().texOffs(60, 21).addBox(-0.75f, -4.3076925f, -2.5f, 1.5f, 4.3076925f, 6f), PartPose.offsetAndRotation(0, -3.3461537f, 4, 0.14f, 0, 0));
        s8.addOrReplaceChild("fin8", CubeListBuilder.create().texOffs(60, 24).addBox(-0.75f, -3.9230769f, -2.5f, 1.5f, 3.9230769f, 6f), PartPose.offsetAndRotation(0, -3.0384614f, 4, 0.14f, 0, 0));
        s9.addOrReplaceChild("fin9", CubeListBuilder.create().texOffs(60, 27).addBox(-0.75f, -3.5384614f, -2.5f, 1.5f, 3.5384614f, 6f), PartPose.offsetAndRotation(0, -2.7307692f, 4, 0.14f, 0, 0));
        s10.addOrReplaceChild("fin10", CubeListBuilder.create().texOffs(60, 30).addBox(-0.75f, -3.1538463f, -2.5f, 1.5f, 3.1538463f, 6f), PartPose.offsetAndRotation(0, -2.4230769f, 4, 0.14f, 0, 0));
        s11.addOrReplaceChild("fin11", CubeListBuilder.create().texOffs(60, 33).addBox(-0.75f, -2.7692308f, -2.5f, 1.5f, 2.7692308f, 6f), PartPose.offsetAndRotation(0, -2.1153846f, 4, 0.14f, 0, 0));
        s12.addOrReplaceChild("fin12", CubeListBuilder.create().texOffs(60, 36).addBox(-0.75f, -2.3846154f, -2.5f, 1.5f, 2.3846154f, 6f), PartPose.offsetAndRotation(0, -1.8076923f, 4, 0.14f, 0, 0));
        s13.addOrReplaceChild("fin13", CubeListBuilder.create().texOffs(60, 39).addBox(-0.75f, -2.0f, -2.5f, 1.5f, 2.0f, 6f), PartPose.offsetAndRotation(0, -1.5f, 4, 0.14f, 0, 0));

        // ----- Limbs -----
        // Limbs live on s1 (front pair) and s6 (rear pair).
        // Each foot carries three claws fanned out in yaw.

        // Front, +x side
        PartDefinition h0 = s1.addOrReplaceChild("hip0", CubeListBuilder.create().texOffs(90, 0).addBox(-3f, -3f, -4f, 6f, 6f, 8f), PartPose.offset(5, 1, 4));
        // The upper leg pivots 3px outward and 2px down from the hip centre, and its box hangs
        // 10px down from the pivot. Upper, lower and foot carry xRot 0.3, −0.6 and 0.3. Since x
        // rotations commute and sum to zero, the foot's orientation relative to the hip reduces to
        // the upper leg's 0.3 rad roll alone.
        PartDefinition u0 = h0.addOrReplaceChild("upper0", CubeListBuilder.create().texOffs(90, 20).addBox(-2.5f, 0f, -2.5f, 5f, 10f, 5f), PartPose.offsetAndRotation(3, 2, 0, 0.3f, 0, 0.3f));
        // The lower leg's pivot y of 10 is the bottom end of the upper leg's 10-tall box, and the
        // foot below pivots at y 9, the end of this 9-tall box, so each joint meets the previous
        // part end to end.
        PartDefinition l0 = u0.addOrReplaceChild("lower0", CubeListBuilder.create().texOffs(90, 40).addBox(-2f, 0f, -2f, 4f, 9f, 4f), PartPose.offsetAndRotation(0, 10, 0, -0.6f, 0, 0));
        PartDefinition f0 = l0.addOrReplaceChild("foot0", CubeListBuilder.create().texOffs(90, 58).addBox(-2.5f, 0f, -4f, 5f, 3f, 7f), PartPose.offsetAndRotation(0, 9, 0, 0.3f, 0, 0));
        // Claws pivot at z −4, the front edge of the foot box that spans −4 to 3. Their boxes run
        // z −5 to 0, so they reach forward past the toe. Yaws of −0.42, 0 and 0.42 fan the three
        // apart, and all three share one texture offset.
        f0.addOrReplaceChild("claw0_0", CubeListBuilder.create().texOffs(90, 70).addBox(-0.75f, 0f, -5f, 1.5f, 2f, 5f), PartPose.offsetAndRotation(0, 1, -4, 0.2f, -0.42f, 0));
        f0.addOrReplaceChild("claw0_1", CubeListBuilder.create().texOffs(90, 70).addBox(-0.75f, 0f, -5f, 1.5f, 2f, 5f), PartPose.offsetAndRotation(0, 1, -4, 0.2f, 0f, 0));
        f0.addOrReplaceChild("claw0_2", CubeListBuilder.create().texOffs(90, 70).addBox(-0.75f, 0f, -5f, 1.5f, 2f, 5f), PartPose.offsetAndRotation(0, 1, -4, 0.2f, 0.42f, 0));

        // Front, -x side
        PartDefinition h1 = s1.addOrReplaceChild("hip1", CubeListBuilder.create().texOffs(90, 0).addBox(-3f, -3f, -4f, 6f, 6f, 8f), PartPose.offset(-5, 1, 4));
        // Mirror of the +x limb: the hip x, the upper x offset and the roll all flip sign, while
        // every box size and the pitches stay the same.
        PartDefinition u1 = h1.addOrReplaceChild("upper1", CubeListBuilder.create().texOffs(90, 20).addBox(-2.5f, 0f, -2.5f, 5f, 10f, 5f), PartPose.offsetAndRotation(-3, 2, 0, 0.3f, 0, -0.3f));
        PartDefinition l1 = u1.addOrReplaceChild("lower1", CubeListBuilder.create().texOffs(90, 40).addBox(-2f, 0f, -2f, 4f, 9f, 4f), PartPose.offsetAndRotation(0, 10, 0, -0.6f, 0, 0));
        PartDefinition f1 = l1.addOrReplaceChild("foot1", CubeListBuilder.create().texOffs(90, 58).addBox(-2.5f, 0f, -4f, 5f, 3f, 7f), PartPose.offsetAndRotation(0, 9, 0, 0.3f, 0, 0));
        f1.addOrReplaceChild("claw1_0", CubeListBuilder.create().texOffs(90, 70).addBox(-0.75f, 0f, -5f, 1.5f, 2f, 5f), PartPose.offsetAndRotation(0, 1, -4, 0.2f, -0.42f, 0));
        f1.addOrReplaceChild("claw1_1", CubeListBuilder.create().texOffs(90, 70).addBox(-0.75f, 0f, -5f, 1.5f, 2f, 5f), PartPose.offsetAndRotation(0, 1, -4, 0.2f, 0f, 0));
        f1.addOrReplaceChild("claw1_2", CubeListBuilder.create().texOffs(90, 70).addBox(-0.75f, 0f, -5f, 1.5f, 2f, 5f), PartPose.offsetAndRotation(0, 1, -4, 0.2f, 0.42f, 0));

        // Rear, +x side
        PartDefinition h2 = s6.addOrReplaceChild("hip2", CubeListBuilder.create().texOffs(90, 0).addBox(-3f, -3f, -4f, 6f, 6f, 8f), PartPose.offset(5, 1, 4));
        PartDefinition u2 = h2.addOrReplaceChild("upper2", CubeListBuilder.create().texOffs(90, 20).addBox(-2.5f, 0f, -2.5f, 5f, 10f, 5f), PartPose.offsetAndRotation(3, 2, 0, 0.3f, 0, 0.3f));
        PartDefinition l2 = u2.addOrReplaceChild("lower2", CubeListBuilder.create().texOffs(90, 40).addBox(-2f, 0f, -2f, 4f, 9f, 4f), PartPose.offsetAndRotation(0, 10, 0, -0.6f, 0, 0));
        PartDefinition f2 = l2.addOrReplaceChild("foot2", CubeListBuilder.create().texOffs(90, 58).addBox(-2.5f, 0f, -4f, 5f, 3f, 7f), PartPose.offsetAndRotation(0, 9, 0, 0.3f, 0, 0));
        f2.addOrReplaceChild("claw2_0", CubeListBuilder.create().texOffs(90, 70).addBox(-0.75f, 0f, -5f, 1.5f, 2f, 5f), PartPose.offsetAndRotation(0, 1, -4, 0.2f, -0.42f, 0));
        f2.addOrReplaceChild("claw2_1", CubeListBuilder.create().texOffs(90, 70).addBox(-0.75f, 0f, -5f, 1.5f, 2f, 5f), PartPose.offsetAndRotation(0, 1, -4, 0.2f, 0f, 0));
        f2.addOrReplaceChild("claw2_2", CubeListBuilder.create().texOffs(90, 70).addBox(-0.75f, 0f, -5f, 1.5f, 2f, 5f), PartPose.offsetAndRotation(0, 1, -4, 0.2f, 0.42f, 0));

        // Rear, -x side
        PartDefinition h3 = s6.addOrReplaceChild("hip3", CubeListBuilder.create().texOffs(90, 0).addBox(-3f, -3f, -4f, 6f, 6f, 8f), PartPose.offset(-5, 1, 4));
        PartDefinition u3 = h3.addOrReplaceChild("upper3", CubeListBuilder.create().texOffs(90, 20).addBox(-2.5f, 0f, -2.5f, 5f, 10f, 5f), PartPose.offsetAndRotation(-3, 2, 0, 0.3f, 0, -0.3f));
        PartDefinition l3 = u3.addOrReplaceChild("lower3", CubeListBuilder.create().texOffs(90, 40).addBox(-2f, 0f, -2f, 4f, 9f, 4f), PartPose.offsetAndRotation(0, 10, 0, -0.6f, 0, 0));
        PartDefinition f3 = l3.addOrReplaceChild("foot3", CubeListBuilder.create().texOffs(90, 58).addBox(-2.5f, 0f, -4f, 5f, 3f, 7f), PartPose.offsetAndRotation(0, 9, 0, 0.3f, 0, 0));
        f3.addOrReplaceChild("claw3_0", CubeListBuilder.create().texOffs(90, 70).addBox(-0.75f, 0f, -5f, 1.5f, 2f, 5f), PartPose.offsetAndRotation(0, 1, -4, 0.2f, -0.42f, 0));
        f3.addOrReplaceChild("claw3_1", CubeListBuilder.create().texOffs(90, 70).addBox(-0.75f, 0f, -5f, 1.5f, 2f, 5f), PartPose.offsetAndRotation(0, 1, -4, 0.2f, 0f, 0));
        f3.addOrReplaceChild("claw3_2", CubeListBuilder.create().texOffs(90, 70).addBox(-0.75f, 0f, -5f, 1.5f, 2f, 5f), PartPose.offsetAndRotation(0, 1, -4, 0.2f, 0.42f, 0));

        // ----- Head -----
        PartDefinition skull = s0.addOrReplaceChild("skull", CubeListBuilder.create().texOffs(130, 0).addBox(-5f, -5f, -13f, 10f, 9f, 13f),
                PartPose.offset(0, 0, -1));
        // Brow ridge, snout and lower jaw.
        skull.addOrReplaceChild("brow", CubeListBuilder.create().texOffs(130, 32).addBox(-5.5f, -3f, -6f, 11f, 3f, 8f),
                PartPose.offset(0, -5, -8));
        // The skull box runs z −13 to 0 from a pivot 1px ahead of seg0, so the head points toward
        // −z, opposite the body. The snout pivots on the skull's front face at z −13 and extends
        // 9px further forward.
        PartDefinition snout = skull.addOrReplaceChild("snout", CubeListBuilder.create().texOffs(130, 46).addBox(-3.5f, -3f, -9f, 7f, 6f, 9f),
                PartPose.offset(0, -1, -13));
        // The pivot y of 4 is the bottom face of the skull box, which spans −5 to 4. The 0.16 rad
        // rest pitch is the same value setupAnim uses as the closed position, so the two must
        // change together.
        skull.addOrReplaceChild("jaw", CubeListBuilder.create().texOffs(130, 66).addBox(-3f, 0f, -10f, 6f, 3f, 11f),
                PartPose.offsetAndRotation(0, 4, -12, 0.16f, 0, 0));

        // Two nostrils at the snout tip.
        snout.addOrReplaceChild("nostril0", CubeListBuilder.create().texOffs(130, 86).addBox(-1f, -1f, -2f, 2f, 2f, 2f),
                PartPose.offset(2, -2, -8));
        // The pivot z of −8 plus the box depth of −2 to 0 reaches −10, one pixel past the snout
        // tip at −9. The x offsets of ±2 mirror the pair across the snout.
        snout.addOrReplaceChild("nostril1", CubeListBuilder.create().texOffs(130, 86).addBox(-1f, -1f, -2f, 2f, 2f, 2f),
                PartPose.offset(-2, -2, -8));

        // Twin horns, each with a tine branching off partway up.
        PartDefinition h_l = skull.addOrReplaceChild("horn0", CubeListBuilder.create().texOffs(180, 0).addBox(-1.25f, -16f, -1.75f, 2.5f, 16f, 3.5f),
                PartPose.offsetAndRotation(3, -5, -4, -0.8f, 0.24f, 0.3f));
        // The pivot y of −9 lies along the 16-tall horn box (−16 to 0), so the tine branches 9px
        // up from the horn's base. Its ±0.6 roll mirrors between the two horns.
        h_l.addOrReplaceChild("tine0", CubeListBuilder.create().texOffs(180, 36).addBox(-0.9f, -10f, -1.25f, 1.8f, 10f, 2.5f),
                PartPose.offsetAndRotation(0, -9, 0, -0.45f, 0f, 0.6f));
        // Mirrors horn0: the x offset, yaw and roll all negate. Both horn pivots sit at y −5, the
        // skull box's top face.
        PartDefinition h_r = skull.addOrReplaceChild("horn1", CubeListBuilder.create().texOffs(180, 0).addBox(-1.25f, -16f, -1.75f, 2.5f, 16f, 3.5f),
                PartPose.offsetAndRotation(-3, -5, -4, -0.8f, -0.24f, -0.3f));
        h_r.addOrReplaceChild("tine1", CubeListBuilder.create().texOffs(180, 36).addBox(-0.9f, -10f, -1.25f, 1.8f, 10f, 2.5f),
                PartPose.offsetAndRotation(0, -9, 0, -0.45f, 0f, -0.6f));

        // Whiskers — two long barbels splayed out from the snout.
        snout.addOrReplaceChild("whisker0", CubeListBuilder.create().texOffs(180, 56).addBox(-0.6f, -0.6f, -34f, 1.2f, 1.2f, 34f),
                PartPose.offsetAndRotation(3.5f, -1, -8, 0.28f, 0.3f, 0));
        // Each 34px box runs toward −z from its pivot. The pivot x of ±3.5 equals the snout's
        // half-width, so the whiskers root on its sides. The ±0.3 yaw splays them outward
        // symmetrically.
        snout.addOrReplaceChild("whisker1", CubeListBuilder.create().texOffs(180, 56).addBox(-0.6f, -0.6f, -34f, 1.2f, 1.2f, 34f),
                PartPose.offsetAndRotation(-3.5f, -1, -8, 0.28f, -0.3f, 0));

        // Mane — seven tufts fanned across the back of the head, each a child
        // of the skull.
        skull.addOrReplaceChild("mane0", CubeListBuilder.create().texOffs(206, 0).addBox(-0.9f, -11f, -2f, 1.8f, 11f, 4f),
                PartPose.offsetAndRotation(-3.4f, -4, 2f, 0.86f, -0.30f, -0.42f));
        // Across the seven tufts, x steps by 6.8/6 ≈ 1.1333 from −3.4 to 3.4, yaw by 0.10 and roll
        // by 0.14 per tuft, with all three zero at mane3. All tufts share the 0.86 pitch and one
        // texture offset. The pivot z of 2 places them 2px behind the skull's back face.
        skull.addOrReplaceChild("mane1", CubeListBuilder.create().texOffs(206, 0).addBox(-0.9f, -11f, -2f, 1.8f, 11f, 4f),
                PartPose.offsetAndRotation(-2.2666667f, -4, 2f, 0.86f, -0.20f, -0.28f));
        skull.addOrReplaceChild("mane2", CubeListBuilder.create().texOffs(206, 0).addBox(-0.9f, -11f, -2f, 1.8f, 11f, 4f),
                PartPose.offsetAndRotation(-1.1333333f, -4, 2f, 0.86f, -0.10f, -0.14f));
        skull.addOrReplaceChild("mane3", CubeListBuilder.create().texOffs(206, 0).addBox(-0.9f, -11f, -2f, 1.8f, 11f, 4f),
                PartPose.offsetAndRotation(0f, -4, 2f, 0.86f, 0f, 0f));
        skull.addOrReplaceChild("mane4", CubeListBuilder.create().texOffs(206, 0).addBox(-0.9f, -11f, -2f, 1.8f, 11f, 4f),
                PartPose.offsetAndRotation(1.1333333f, -4, 2f, 0.86f, 0.10f, 0.14f));
        skull.addOrReplaceChild("mane5", CubeListBuilder.create().texOffs(206, 0).addBox(-0.9f, -11f, -2f, 1.8f, 11f, 4f),
                PartPose.offsetAndRotation(2.2666667f, -4, 2f, 0.86f, 0.20f, 0.28f));
        skull.addOrReplaceChild("mane6", CubeListBuilder.create().texOffs(206, 0).addBox(-0.9f, -11f, -2f, 1.8f, 11f, 4f),
                PartPose.offsetAndRotation(3.4f, -4, 2f, 0.86f, 0.30f, 0.42f));

        // Texture width 256 and height 224. Every texOffs above is measured against these, so
        // changing them changes where every part samples the texture.
        return LayerDefinition.create(mesh, 256, 224);
    }

    /**
     * Writes absolute rotations rather than adding to previous ones, so repeated calls never
     * drift. Parts it does not touch keep the poses from createBodyLayer, including each segment's
     * 0.02 rad pitch.
     */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float age, float yHeadRot, float xHeadRot) {
        // Procedural swim sway — sinusoid out from seg0 to the tip so each
        // segment lags behind the one ahead of it, getting the travelling-wave
        // S-curve from a constant amplitude.
        final float speed = 0.08f;
        // The amplitude is applied per segment, but each yaw is relative to its parent, so the
        // bend accumulates toward the tail.
        final float amp = 0.18f;
        final float phase = 0.45f;
        // Example at age 0: seg0 gets sin(0)·0.18 = 0, seg1 gets sin(−0.45)·0.18 ≈ −0.078, and
        // seg2 gets sin(−0.9)·0.18 ≈ −0.141. The fourteen segments span 13 × 0.45 = 5.85 rad of
        // phase, just under one 2π wave, and a full cycle takes 2π/0.08 ≈ 78.5 age units.
        for (int i = 0; i < 14; i++) {
            ModelPart seg = segment(i);
            // segment returns null only for indices outside 0 to 13, and such an index is skipped
            // here.
            if (seg == null) continue;
            // Including seg0 means its yaw swings the entire model, skull and limbs too, since
            // they are all beneath it.
            seg.yRot = Mth.sin(age * speed - i * phase) * amp;
        }

        // Head follows 40% of the head yaw (degrees to radians).
        skull.yRot = yHeadRot * 0.017453292f * 0.4f;

        // Jaw pulses open from its 0.16 rad rest up to 0.38 rad.
        jaw.xRot = 0.16f + Math.max(0.0f, Mth.sin(age * 0.06f)) * 0.22f;
    }

    /**
     * The root part itself is not drawn. Any part added directly to root instead of beneath seg0
     * would be built but never rendered. Light, overlay and color pass unchanged to every part.
     */
    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, int color) {
        // Render the whole tree from seg0; everything else is a child.
        seg0.render(poseStack, buffer, light, overlay, color);
    }

    /**
     * Maps a spine index to its field, since the segments are held as separate fields rather than
     * an array. Adding a segment needs a new case here and a matching loop bound in setupAnim.
     */
    private ModelPart segment(int i) {
        return switch (i) {
            case 0 -> seg0;
            case 1 -> seg1;
            case 2 -> seg2;
            case 3 -> seg3;
            case 4 -> seg4;
            case 5 -> seg5;
            case 6 -> seg6;
            case 7 -> seg7;
            case 8 -> seg8;
            case 9 -> seg9;
            case 10 -> seg10;
            case 11 -> seg11;
            case 12 -> seg12;
            case 13 -> seg13;
            default -> null;
        };
    }
}
