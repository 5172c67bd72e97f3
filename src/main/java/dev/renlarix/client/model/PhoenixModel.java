/*
 * Builds and animates a blocky, bird-like entity model for the game client. createBodyLayer
 * declares a tree of boxes, each with a pivot offset, a rest rotation and a texture origin on a
 * 320x224 sheet. The constructor receives the baked root and pulls every named part into a field
 * by walking the same parent chains. setupAnim then overwrites the roll of the two shoulder bones,
 * the pitch of the first neck link, the head yaw and the body height from the entity's age and
 * look yaw. renderToBuffer draws the tree starting at body. Part names are the only link between
 * the layer and the constructor, so a rename or re-parenting must be made in both places.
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
 * Procedural phoenix model: torso, neck chain, beaked head with horns and crown,
 * two feathered wings, a fan of ten three-segment tail feathers and two legs
 * with talons.
 *
 * <p>Convention: face = -Z. Y is down.
 */
public class PhoenixModel<T extends Entity> extends EntityModel<T> {

    // --- core -----------------------------------------------------------------
    private final ModelPart body;

    // --- keel / breast / rump (torso core) ------------------------------------
    private final ModelPart keel, breast, rump;

    // --- neck chain ------------------------------------------------------------
    private final ModelPart neck0, neck1, neck2, neck3;

    // --- head ------------------------------------------------------------------
    private final ModelPart head;
    /**
     * beak_hook is a child of beak_top, not of head, so it inherits beak_top's pose on top of the
     * head's. beak_low hangs directly from head.
     */
    private final ModelPart beak_top, beak_hook, beak_low;
    // horns (left/right temple)
    private final ModelPart horn0, horn1;
    // crown over the top of the head — 7 fanned pieces
    private final ModelPart crown0, crown1, crown2, crown3, crown4, crown5, crown6;

    // --- wings -----------------------------------------------------------------
    private final ModelPart humerus0, radius0, hand0;
    /**
     * Ten primaries, all direct children of hand0. Their box lengths shrink from 40 to 26 in nine
     * equal steps of 14/9.
     */
    private final ModelPart pri0_0, pri0_1, pri0_2, pri0_3, pri0_4, pri0_5, pri0_6, pri0_7, pri0_8, pri0_9;
    /**
     * Eight secondaries hang from radius0, so they follow the shoulder and the radius bone but not
     * hand0.
     */
    private final ModelPart sec0_0, sec0_1, sec0_2, sec0_3, sec0_4, sec0_5, sec0_6, sec0_7;
    /**
     * Five tertiaries hang from humerus0 itself, so only the shoulder rotation moves them.
     */
    private final ModelPart ter0_0, ter0_1, ter0_2, ter0_3, ter0_4;
    /**
     * First covert row on radius0, posed at y -2.2 with roll -0.32.
     */
    private final ModelPart cov0_0_0, cov0_0_1, cov0_0_2, cov0_0_3, cov0_0_4, cov0_0_5;
    /**
     * Second covert row on radius0, 1.6 units higher at y -3.8 (Y grows downward) and with the
     * smaller roll -0.22.
     */
    private final ModelPart cov0_1_0, cov0_1_1, cov0_1_2, cov0_1_3, cov0_1_4, cov0_1_5;

    /**
     * The -X wing has the same bone chain and feather counts as the +X wing, built as its mirror
     * image.
     */
    private final ModelPart humerus1, radius1, hand1;
    /**
     * Each pri1_k mirrors pri0_k: the box runs toward -X, and the x offset, yaw and roll are
     * negated.
     */
    private final ModelPart pri1_0, pri1_1, pri1_2, pri1_3, pri1_4, pri1_5, pri1_6, pri1_7, pri1_8, pri1_9;
    private final ModelPart sec1_0, sec1_1, sec1_2, sec1_3, sec1_4, sec1_5, sec1_6, sec1_7;
    private final ModelPart ter1_0, ter1_1, ter1_2, ter1_3, ter1_4;
    private final ModelPart cov1_0_0, cov1_0_1, cov1_0_2, cov1_0_3, cov1_0_4, cov1_0_5;
    private final ModelPart cov1_1_0, cov1_1_1, cov1_1_2, cov1_1_3, cov1_1_4, cov1_1_5;

    // --- tail: ten feathers, each a chain of three segments a -> b -> c ---------
    private final ModelPart tail0a, tail0b, tail0c, tail1a, tail1b, tail1c, tail2a, tail2b, tail2c, tail3a, tail3b, tail3c, tail4a, tail4b, tail4c, tail5a, tail5b, tail5c, tail6a, tail6b, tail6c, tail7a, tail7b, tail7c, tail8a, tail8b, tail8c, tail9a, tail9b, tail9c;

    // --- legs + talons (talons point forward along -Z) ------------------------
    private final ModelPart thigh0, shank0, talon0_0, talon0_1, talon0_2;
    /**
     * Talons of the -X leg; they share one box shape and texture origin with the +X talons.
     */
    private final ModelPart thigh1, shank1, talon1_1, talon1_2, talon1_0;

    /**
     * Fetches each baked part by the name createBodyLayer gave it. getChild searches only the
     * direct children of the part it is called on, so every lookup here must use the parent the
     * part was added to in the layer. For example, beak_hook is fetched from beak_top, and each
     * tail b and c segment from the segment before it.
     */
    public PhoenixModel(ModelPart root) {
        // --- traverse parent -> children top-down ------------------------------
        this.body = root.getChild("body");

        // Keel, breast and rump are fixed children of body; nothing animates them, so they move
        // only with body's bob.
        this.keel = body.getChild("keel");
        this.breast = body.getChild("breast");
        this.rump = body.getChild("rump");

        // The neck links are nested, so each lookup depends on the field assigned just before it.
        // The order here must follow the chain from neck0 outward.
        this.neck0 = body.getChild("neck0");
        this.neck1 = neck0.getChild("neck1");
        this.neck2 = neck1.getChild("neck2");
        this.neck3 = neck2.getChild("neck3");

        // head sits at the end of the four neck links, so it inherits all four neck pitches plus
        // the sway setupAnim adds to neck0.
        this.head = neck3.getChild("head");
        this.beak_top = head.getChild("beak_top");
        // Looked up on beak_top because that is where the layer attaches the hook.
        this.beak_hook = beak_top.getChild("beak_hook");
        this.beak_low = head.getChild("beak_low");
        this.horn0 = head.getChild("horn0");
        this.horn1 = head.getChild("horn1");
        // All seven crown pieces are direct children of head.
        this.crown0 = head.getChild("crown0");
        this.crown1 = head.getChild("crown1");
        this.crown2 = head.getChild("crown2");
        this.crown3 = head.getChild("crown3");
        this.crown4 = head.getChild("crown4");
        this.crown5 = head.getChild("crown5");
        this.crown6 = head.getChild("crown6");

        // Wing chain humerus0 → radius0 → hand0. Feathers are fetched from whichever bone they
        // were attached to in the layer.
        this.humerus0 = body.getChild("humerus0");
        this.radius0 = humerus0.getChild("radius0");
        this.hand0 = radius0.getChild("hand0");
        // Primaries come from hand0.
        this.pri0_0 = hand0.getChild("pri0_0");
        this.pri0_1 = hand0.getChild("pri0_1");
        this.pri0_2 = hand0.getChild("pri0_2");
        this.pri0_3 = hand0.getChild("pri0_3");
        this.pri0_4 = hand0.getChild("pri0_4");
        this.pri0_5 = hand0.getChild("pri0_5");
        this.pri0_6 = hand0.getChild("pri0_6");
        this.pri0_7 = hand0.getChild("pri0_7");
        this.pri0_8 = hand0.getChild("pri0_8");
        this.pri0_9 = hand0.getChild("pri0_9");
        // Secondaries come from radius0.
        this.sec0_0 = radius0.getChild("sec0_0");
        this.sec0_1 = radius0.getChild("sec0_1");
        this.sec0_2 = radius0.getChild("sec0_2");
        this.sec0_3 = radius0.getChild("sec0_3");
        this.sec0_4 = radius0.getChild("sec0_4");
        this.sec0_5 = radius0.getChild("sec0_5");
        this.sec0_6 = radius0.getChild("sec0_6");
        this.sec0_7 = radius0.getChild("sec0_7");
        // Tertiaries come from humerus0.
        this.ter0_0 = humerus0.getChild("ter0_0");
        this.ter0_1 = humerus0.getChild("ter0_1");
        this.ter0_2 = humerus0.getChild("ter0_2");
        this.ter0_3 = humerus0.getChild("ter0_3");
        this.ter0_4 = humerus0.getChild("ter0_4");
        // Both covert rows come from radius0.
        this.cov0_0_0 = radius0.getChild("cov0_0_0");
        this.cov0_0_1 = radius0.getChild("cov0_0_1");
        this.cov0_0_2 = radius0.getChild("cov0_0_2");
        this.cov0_0_3 = radius0.getChild("cov0_0_3");
        this.cov0_0_4 = radius0.getChild("cov0_0_4");
        this.cov0_0_5 = radius0.getChild("cov0_0_5");
        this.cov0_1_0 = radius0.getChild("cov0_1_0");
        this.cov0_1_1 = radius0.getChild("cov0_1_1");
        this.cov0_1_2 = radius0.getChild("cov0_1_2");
        this.cov0_1_3 = radius0.getChild("cov0_1_3");
        this.cov0_1_4 = radius0.getChild("cov0_1_4");
        this.cov0_1_5 = radius0.getChild("cov0_1_5");

        // Mirror wing, with the same parent layout as side 0.
        this.humerus1 = body.getChild("humerus1");
        this.radius1 = humerus1.getChild("radius1");
        this.hand1 = radius1.getChild("hand1");
        this.pri1_0 = hand1.getChild("pri1_0");
        this.pri1_1 = hand1.getChild("pri1_1");
        this.pri1_2 = hand1.getChild("pri1_2");
        this.pri1_3 = hand1.getChild("pri1_3");
        this.pri1_4 = hand1.getChild("pri1_4");
        this.pri1_5 = hand1.getChild("pri1_5");
        this.pri1_6 = hand1.getChild("pri1_6");
        this.pri1_7 = hand1.getChild("pri1_7");
        this.pri1_8 = hand1.getChild("pri1_8");
        this.pri1_9 = hand1.getChild("pri1_9");
        this.sec1_0 = radius1.getChild("sec1_0");
        this.sec1_1 = radius1.getChild("sec1_1");
        this.sec1_2 = radius1.getChild("sec1_2");
        this.sec1_3 = radius1.getChild("sec1_3");
        this.sec1_4 = radius1.getChild("sec1_4");
        this.sec1_5 = radius1.getChild("sec1_5");
        this.sec1_6 = radius1.getChild("sec1_6");
        this.sec1_7 = radius1.getChild("sec1_7");
        this.ter1_0 = humerus1.getChild("ter1_0");
        this.ter1_1 = humerus1.getChild("ter1_1");
        this.ter1_2 = humerus1.getChild("ter1_2");
        this.ter1_3 = humerus1.getChild("ter1_3");
        this.ter1_4 = humerus1.getChild("ter1_4");
        this.cov1_0_0 = radius1.getChild("cov1_0_0");
        this.cov1_0_1 = radius1.getChild("cov1_0_1");
        this.cov1_0_2 = radius1.getChild("cov1_0_2");
        this.cov1_0_3 = radius1.getChild("cov1_0_3");
        this.cov1_0_4 = radius1.getChild("cov1_0_4");
        this.cov1_0_5 = radius1.getChild("cov1_0_5");
        this.cov1_1_0 = radius1.getChild("cov1_1_0");
        this.cov1_1_1 = radius1.getChild("cov1_1_1");
        this.cov1_1_2 = radius1.getChild("cov1_1_2");
        this.cov1_1_3 = radius1.getChild("cov1_1_3");
        this.cov1_1_4 = radius1.getChild("cov1_1_4");
        this.cov1_1_5 = radius1.getChild("cov1_1_5");

        // Each tail feather is a chain: segment a on body, b on a, c on b. The b and c lookups
        // must go through the previous segment.
        this.tail0a = body.getChild("tail0a");
        this.tail0b = tail0a.getChild("tail0b");
        this.tail0c = tail0b.getChild("tail0c");
        this.tail1a = body.getChild("tail1a");
        this.tail1b = tail1a.getChild("tail1b");
        this.tail1c = tail1b.getChild("tail1c");
        this.tail2a = body.getChild("tail2a");
        this.tail2b = tail2a.getChild("tail2b");
        this.tail2c = tail2b.getChild("tail2c");
        this.tail3a = body.getChild("tail3a");
        this.tail3b = tail3a.getChild("tail3b");
        this.tail3c = tail3b.getChild("tail3c");
        this.tail4a = body.getChild("tail4a");
        this.tail4b = tail4a.getChild("tail4b");
        this.tail4c = tail4b.getChild("tail4c");
        this.tail5a = body.getChild("tail5a");
        this.tail5b = tail5a.getChild("tail5b");
        this.tail5c = tail5b.getChild("tail5c");
        this.tail6a = body.getChild("tail6a");
        this.tail6b = tail6a.getChild("tail6b");
        this.tail6c = tail6b.getChild("tail6c");
        this.tail7a = body.getChild("tail7a");
        this.tail7b = tail7a.getChild("tail7b");
        this.tail7c = tail7b.getChild("tail7c");
        this.tail8a = body.getChild("tail8a");
        this.tail8b = tail8a.getChild("tail8b");
        this.tail8c = tail8b.getChild("tail8c");
        this.tail9a = body.getChild("tail9a");
        this.tail9b = tail9a.getChild("tail9b");
        this.tail9c = tail9b.getChild("tail9c");

        // Leg chain thigh → shank, with all three talons on the shank.
        this.thigh0 = body.getChild("thigh0");
        this.shank0 = thigh0.getChild("shank0");
        this.talon0_0 = shank0.getChild("talon0_0");
        this.talon0_1 = shank0.getChild("talon0_1");
        this.talon0_2 = shank0.getChild("talon0_2");

        this.thigh1 = body.getChild("thigh1");
        this.shank1 = thigh1.getChild("shank1");
        // Each talon is fetched from shank1, its direct parent.
        this.talon1_0 = shank1.getChild("talon1_0");
        this.talon1_1 = shank1.getChild("talon1_1");
        this.talon1_2 = shank1.getChild("talon1_2");
    }

    // =========================================================================
    // STATIC LAYER — texture 320x224.
    public static LayerDefinition createBodyLayer() {

        // Only body is added directly to root; every other part is added beneath body or one of
        // its descendants. Offsets are in model units relative to the parent's pivot, and a
        // negative y moves a part upward.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // ---------------- body / torso --------------------------------------
        PartDefinition bodyP = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0)
                        .addBox(-9f, -7f, -16f, 18f, 13f, 32f),
                PartPose.offset(0f, 9f, 0f));

        // The keel pivots 5 below body's pivot and its box spans y 0..7 from there. Its underside
        // is therefore at 9+5+7 = 21 in root space, below body's bottom face at 9+6 = 15.
        bodyP.addOrReplaceChild("keel",
                CubeListBuilder.create().texOffs(0, 50)
                        .addBox(-6f, 0f, -10f, 12f, 7f, 20f),
                PartPose.offset(0f, 5f, -4f));
        // Pivot at z -14 with a box spanning z -8..2, so the breast covers z -22..-12 in body
        // space. It sticks out 6 units past body's front face at z -16.
        bodyP.addOrReplaceChild("breast",
                CubeListBuilder.create().texOffs(0, 78)
                        .addBox(-7f, -6f, -8f, 14f, 12f, 10f),
                PartPose.offset(0f, -1f, -14f));
        // Pivot at z 14 with a box spanning z 0..10, so the rump covers z 14..24. That runs 8
        // units past body's back face at z 16.
        bodyP.addOrReplaceChild("rump",
                CubeListBuilder.create().texOffs(180, 60)
                        .addBox(-6f, -5f, 0f, 12f, 10f, 10f),
                PartPose.offset(0f, -2f, 14f));

        // ---------------- neck chain ----------------------------------------
        // neck0 hangs on the body; each further segment sits on top of the last.
        PartDefinition neck0P = bodyP.addOrReplaceChild("neck0",
                CubeListBuilder.create().texOffs(36, 42)
                        .addBox(-3.5f, -9f, -3.5f, 7f, 9f, 7f),
                PartPose.offsetAndRotation(0f, 1f, -8f, -0.68f, 0f, 0f));
        // The offset y -9 equals neck0's box height (y -9..0), which puts this pivot on neck0's
        // top end. The same rule holds down the chain: neck2 at -9 for neck1's height 9, neck3 at
        // -8 for neck2's 8, and head at -7 for neck3's 7. Resizing a link means moving its child's
        // offset too, or a gap or overlap appears.
        PartDefinition neck1P = neck0P.addOrReplaceChild("neck1",
                CubeListBuilder.create().texOffs(36, 47)
                        .addBox(-3f, -9f, -3f, 6f, 9f, 6f),
                PartPose.offsetAndRotation(0f, -9f, 0f, 0.34f, 0f, 0f));
        // Pitches add down the chain. Summing the rest pitches of neck0, neck1 and this link gives
        // -0.68 + 0.34 + 0.38 = 0.04.
        PartDefinition neck2P = neck1P.addOrReplaceChild("neck2",
                CubeListBuilder.create().texOffs(36, 52)
                        .addBox(-2.5f, -8f, -2.5f, 5f, 8f, 5f),
                PartPose.offsetAndRotation(0f, -9f, 0f, 0.38f, 0f, 0f));
        // Adding -0.46 brings the chain to -0.42, and the head's 0.4 then leaves the head at -0.02
        // against body, close to level. setupAnim's ±0.05 sway on neck0 passes through unchanged,
        // so the head swings between -0.07 and 0.03.
        PartDefinition neck3P = neck2P.addOrReplaceChild("neck3",
                CubeListBuilder.create().texOffs(36, 57)
                        .addBox(-2.25f, -7f, -2.25f, 4.5f, 7f, 4.5f),
                PartPose.offsetAndRotation(0f, -8f, 0f, -0.46f, 0f, 0f));

        // ---------------- head (pivot: base of skull) -----------------------
        PartDefinition headP = neck3P.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(0, 60)
                        .addBox(-4f, -7f, -11f, 8f, 8f, 13f),
                PartPose.offsetAndRotation(0f, -7f, 0f, 0.4f, 0f, 0f));

        // The pivot z -11 is the front face of the head box (z -11..2). The upper beak box then
        // extends 9 further forward from there.
        PartDefinition beaktopP = headP.addOrReplaceChild("beak_top",
                CubeListBuilder.create().texOffs(34, 60)
                        .addBox(-2.5f, -3f, -9f, 5f, 4f, 9f),
                PartPose.offset(0f, -2f, -11f));
        // The pivot (y 1, z -9) is the lower front edge of beak_top's box (y -3..1, z -9..0). The
        // 0.55 pitch is applied relative to beak_top.
        beaktopP.addOrReplaceChild("beak_hook",
                CubeListBuilder.create().texOffs(34, 74)
                        .addBox(-2f, -2f, -5f, 4f, 4f, 5f),
                PartPose.offsetAndRotation(0f, 1f, -9f, 0.55f, 0f, 0f));
        // Same z as beak_top but 3 units lower at y 1. Its box spans y -1..2, so it sits beneath
        // the upper beak.
        headP.addOrReplaceChild("beak_low",
                CubeListBuilder.create().texOffs(60, 60)
                        .addBox(-2f, -1f, -8f, 4f, 3f, 8f),
                PartPose.offset(0f, 1f, -11f));

        // horns — mirrored pair
        headP.addOrReplaceChild("horn0", CubeListBuilder.create().texOffs(86, 60)
                        .addBox(-1.25f, -11f, -1.75f, 2.5f, 11f, 3.5f),
                PartPose.offsetAndRotation(3f, -6f, -6f, -0.58f, 0.28f, 0.34f));
        // Mirror of horn0, with x, yaw and roll negated. The pitch, box and texture origin are
        // identical, so both horns draw the same texels.
        headP.addOrReplaceChild("horn1", CubeListBuilder.create().texOffs(86, 60)
                        .addBox(-1.25f, -11f, -1.75f, 2.5f, 11f, 3.5f),
                PartPose.offsetAndRotation(-3f, -6f, -6f, -0.58f, -0.28f, -0.34f));

        // crown — 7 pieces fanned over the top of the head
        headP.addOrReplaceChild("crown0", CubeListBuilder.create().texOffs(100, 60)
                        .addBox(-0.75f, -11f, -2f, 1.5f, 11f, 4f),
                PartPose.offsetAndRotation(-2.6f, -6f, -1f, -1.17f, -0.40f, -0.30f));
        // The seven crown pieces follow one formula in their index i. x steps by 5.2/6 ≈ 0.8667
        // from -2.6 to 2.6. Yaw is 0.1333·(i−3), roll is 0.1·(i−3), and pitch is -0.95 −
        // 0.0733·|i−3|. For crown1 (i = 1) that gives x -1.7333, yaw -0.2667, roll -0.2 and pitch
        // -0.95 − 0.1467 = -1.0967.
        headP.addOrReplaceChild("crown1", CubeListBuilder.create().texOffs(100, 60)
                        .addBox(-0.75f, -11f, -2f, 1.5f, 11f, 4f),
                PartPose.offsetAndRotation(-1.7333333f, -6f, -1f, -1.0966667f, -0.26666668f, -0.20f));
        headP.addOrReplaceChild("crown2", CubeListBuilder.create().texOffs(100, 60)
                        .addBox(-0.75f, -11f, -2f, 1.5f, 11f, 4f),
                PartPose.offsetAndRotation(-0.8666667f, -6f, -1f, -1.0233333f, -0.13333334f, -0.10f));
        // The centre piece has zero yaw and roll and the smallest tilt. Each pair crown(3−k) and
        // crown(3+k) differs only in the sign of x, yaw and roll.
        headP.addOrReplaceChild("crown3", CubeListBuilder.create().texOffs(100, 60)
                        .addBox(-0.75f, -11f, -2f, 1.5f, 11f, 4f),
                PartPose.offsetAndRotation(0f, -6f, -1f, -0.95f, 0f, 0f));
        headP.addOrReplaceChild("crown4", CubeListBuilder.create().texOffs(100, 60)
                        .addBox(-0.75f, -11f, -2f, 1.5f, 11f, 4f),
                PartPose.offsetAndRotation(0.8666667f, -6f, -1f, -1.0233333f, 0.13333334f, 0.10f));
        headP.addOrReplaceChild("crown5", CubeListBuilder.create().texOffs(100, 60)
                        .addBox(-0.75f, -11f, -2f, 1.5f, 11f, 4f),
                PartPose.offsetAndRotation(1.7333333f, -6f, -1f, -1.0966667f, 0.26666668f, 0.20f));
        // Every crown piece uses the same 1.5x11x4 box and texture origin, so all seven draw
        // identical texels.
        headP.addOrReplaceChild("crown6", CubeListBuilder.create().texOffs(100, 60)
                        .addBox(-0.75f, -11f, -2f, 1.5f, 11f, 4f),
                PartPose.offsetAndRotation(2.6f, -6f, -1f, -1.17f, 0.40f, 0.30f));

        // ---------------- wings ---------------------------------------------
        // side 0 = +X wing (pivot: shoulder)
        PartDefinition h0 = bodyP.addOrReplaceChild("humerus0",
                CubeListBuilder.create().texOffs(0, 86)
                        .addBox(0f, -3f, -4f, 14f, 6f, 8f),
                PartPose.offsetAndRotation(6f, -4f, -4f, 0f, 0.06f, -0.12f));
        // The offset x 14 equals humerus0's box length (x 0..14), so the radius pivots at the
        // humerus tip. hand0's offset 16 likewise matches this box's length. The three bones' rest
        // yaws sum to 0.06 + 0.1 + 0.12 = 0.28 and their rolls to -0.12 − 0.08 − 0.05 = -0.25.
        // setupAnim replaces only the humerus roll.
        PartDefinition r0 = h0.addOrReplaceChild("radius0",
                CubeListBuilder.create().texOffs(44, 86)
                        .addBox(0f, -2.5f, -3.5f, 16f, 5f, 7f),
                PartPose.offsetAndRotation(14, 0f, 0f, 0f, 0.1f, -0.08f));
        // hand0 carries the primaries, so its own 0.12 yaw and -0.05 roll are added on top of each
        // primary's pose.
        PartDefinition hd0 = r0.addOrReplaceChild("hand0",
                CubeListBuilder.create().texOffs(84, 86)
                        .addBox(0f, -2f, -3f, 12f, 4f, 6f),
                PartPose.offsetAndRotation(16, 0f, 0f, 0f, 0.12f, -0.05f));

        // primaries pri0_0 -> pri0_9 graduating long/front to short/rear
        hd0.addOrReplaceChild("pri0_0",
                CubeListBuilder.create().texOffs(0, 100)
                        .addBox(0f, -1f, -3f, 40f, 2f, 6f),
                PartPose.offsetAndRotation(2f, 0.6f, 1f, 0f, 0.06f, -0.16f));
        // Every primary is a linear blend between pri0_0 and pri0_9 over nine steps. Length
        // changes by -14/9 ≈ -1.5556, x by +10/9, y by -1.6/9, z by +1.5/9, yaw by +0.62/9 ≈
        // 0.0689 and roll by +0.22/9 ≈ 0.0244. For this feather: 40 − 1.5556 = 38.4444 long, x
        // 3.1111, yaw 0.06 + 0.0689 = 0.1289.
        hd0.addOrReplaceChild("pri0_1",
                CubeListBuilder.create().texOffs(0, 101)
                        .addBox(0f, -1f, -3f, 38.444443f, 2f, 6f),
                PartPose.offsetAndRotation(3.1111112f, 0.42222223f, 1.1666666f, 0f, 0.12888889f, -0.13555555f));
        // The texture origin keeps u at 0 and moves v down by one row per feather (100 for pri0_0
        // through 109 for pri0_9).
        hd0.addOrReplaceChild("pri0_2",
                CubeListBuilder.create().texOffs(0, 102)
                        .addBox(0f, -1f, -3f, 36.88889f, 2f, 6f),
                PartPose.offsetAndRotation(4.2222223f, 0.24444444f, 1.3333334f, 0f, 0.19777778f, -0.11111111f));
        hd0.addOrReplaceChild("pri0_3",
                CubeListBuilder.create().texOffs(0, 103)
                        .addBox(0f, -1f, -3f, 35.333332f, 2f, 6f),
                PartPose.offsetAndRotation(5.3333335f, 0.06666667f, 1.5f, 0f, 0.26666668f, -0.086666666f));
        // Four steps from pri0_0: length 40 − 4·1.5556 = 33.7778, x 2 + 4·1.1111 = 6.4444 and yaw
        // 0.06 + 4·0.0689 = 0.3356.
        hd0.addOrReplaceChild("pri0_4",
                CubeListBuilder.create().texOffs(0, 104)
                        .addBox(0f, -1f, -3f, 33.77778f, 2f, 6f),
                PartPose.offsetAndRotation(6.4444447f, -0.11111111f, 1.6666666f, 0f, 0.33555555f, -0.062222224f));
        hd0.addOrReplaceChild("pri0_5",
                CubeListBuilder.create().texOffs(0, 105)
                        .addBox(0f, -1f, -3f, 32.22222f, 2f, 6f),
                PartPose.offsetAndRotation(7.5555553f, -0.2888889f, 1.8333334f, 0f, 0.40444446f, -0.037777778f));
        hd0.addOrReplaceChild("pri0_6",
                CubeListBuilder.create().texOffs(0, 106)
                        .addBox(0f, -1f, -3f, 30.666666f, 2f, 6f),
                PartPose.offsetAndRotation(8.666667f, -0.46666667f, 2f, 0f, 0.47333333f, -0.013333334f));
        // The roll changes sign here. Starting at -0.16 and adding 0.0244 per step, it reaches
        // zero after about 6.5 steps, so pri0_6 still has -0.0133 while this feather has +0.0111.
        hd0.addOrReplaceChild("pri0_7",
                CubeListBuilder.create().texOffs(0, 107)
                        .addBox(0f, -1f, -3f, 29.11111f, 2f, 6f),
                PartPose.offsetAndRotation(9.777778f, -0.64444447f, 2.1666667f, 0f, 0.5422222f, 0.011111111f));
        hd0.addOrReplaceChild("pri0_8",
                CubeListBuilder.create().texOffs(0, 108)
                        .addBox(0f, -1f, -3f, 27.555555f, 2f, 6f),
                PartPose.offsetAndRotation(10.888889f, -0.82222223f, 2.3333333f, 0f, 0.6111111f, 0.035555556f));
        // The last primary is the shortest (26) and sits furthest out, highest (y -1) and furthest
        // back (z 2.5) on hand0.
        hd0.addOrReplaceChild("pri0_9",
                CubeListBuilder.create().texOffs(0, 109)
                        .addBox(0f, -1f, -3f, 26f, 2f, 6f),
                PartPose.offsetAndRotation(12f, -1f, 2.5f, 0f, 0.68f, 0.06f));

        // secondaries sec0_0 -> sec0_7
        r0.addOrReplaceChild("sec0_0",
                CubeListBuilder.create().texOffs(44, 100)
                        .addBox(0f, -1f, -3f, 30f, 2f, 6f),
                PartPose.offsetAndRotation(2f, 0.2f, 2f, 0f, 0.42f, -0.1f));
        // Secondaries blend from sec0_0 to sec0_7 over seven steps. Length changes by -1, x by
        // 12/7 ≈ 1.7143, y by -1.2/7 ≈ -0.1714, z by +1.2/7 and yaw by 0.26/7 ≈ 0.0371. Roll stays
        // at -0.1 throughout. For example, sec0_3 has x = 2 + 3·1.7143 = 7.1429.
        r0.addOrReplaceChild("sec0_1",
                CubeListBuilder.create().texOffs(44, 101)
                        .addBox(0f, -1f, -3f, 29f, 2f, 6f),
                PartPose.offsetAndRotation(3.7142856f, 0.028571429f, 2.1714287f, 0f, 0.45714286f, -0.1f));
        r0.addOrReplaceChild("sec0_2",
                CubeListBuilder.create().texOffs(44, 102)
                        .addBox(0f, -1f, -3f, 28f, 2f, 6f),
                PartPose.offsetAndRotation(5.428571f, -0.14285715f, 2.3428571f, 0f, 0.4942857f, -0.1f));
        r0.addOrReplaceChild("sec0_3",
                CubeListBuilder.create().texOffs(44, 103)
                        .addBox(0f, -1f, -3f, 27f, 2f, 6f),
                PartPose.offsetAndRotation(7.142857f, -0.31428573f, 2.5142858f, 0f, 0.5314286f, -0.1f));
        r0.addOrReplaceChild("sec0_4",
                CubeListBuilder.create().texOffs(44, 104)
                        .addBox(0f, -1f, -3f, 26f, 2f, 6f),
                PartPose.offsetAndRotation(8.857142f, -0.4857143f, 2.6857142f, 0f, 0.56857145f, -0.1f));
        r0.addOrReplaceChild("sec0_5",
                CubeListBuilder.create().texOffs(44, 105)
                        .addBox(0f, -1f, -3f, 25f, 2f, 6f),
                PartPose.offsetAndRotation(10.571428f, -0.6571429f, 2.857143f, 0f, 0.60571426f, -0.1f));
        r0.addOrReplaceChild("sec0_6",
                CubeListBuilder.create().texOffs(44, 106)
                        .addBox(0f, -1f, -3f, 24f, 2f, 6f),
                PartPose.offsetAndRotation(12.285714f, -0.82857144f, 3.0285714f, 0f, 0.64285713f, -0.1f));
        // Its relative yaw of 0.68 matches pri0_9's. The primaries are additionally turned by
        // hand0's own 0.12 yaw, so the two rear feathers do not line up exactly.
        r0.addOrReplaceChild("sec0_7",
                CubeListBuilder.create().texOffs(44, 107)
                        .addBox(0f, -1f, -3f, 23f, 2f, 6f),
                PartPose.offsetAndRotation(14f, -1f, 3.2f, 0f, 0.68f, -0.1f));

        // tertiaries ter0_0 -> ter0_4 (on the humerus)
        h0.addOrReplaceChild("ter0_0",
                CubeListBuilder.create().texOffs(78, 100)
                        .addBox(0f, -1f, -3f, 22f, 2f, 6f),
                PartPose.offsetAndRotation(2f, 0f, 2f, 0f, 0.7f, -0.06f));
        // Tertiaries blend over four steps. Length changes by -1.25, x by +2.25, z by +0.375 and
        // yaw by +0.05, while y stays 0 and roll stays -0.06. Since they sit on humerus0, the
        // shoulder roll from setupAnim carries them in full.
        h0.addOrReplaceChild("ter0_1",
                CubeListBuilder.create().texOffs(78, 101)
                        .addBox(0f, -1f, -3f, 20.75f, 2f, 6f),
                PartPose.offsetAndRotation(4.25f, 0f, 2.375f, 0f, 0.75f, -0.06f));
        h0.addOrReplaceChild("ter0_2",
                CubeListBuilder.create().texOffs(78, 102)
                        .addBox(0f, -1f, -3f, 19.5f, 2f, 6f),
                PartPose.offsetAndRotation(6.5f, 0f, 2.75f, 0f, 0.8f, -0.06f));
        h0.addOrReplaceChild("ter0_3",
                CubeListBuilder.create().texOffs(78, 103)
                        .addBox(0f, -1f, -3f, 18.25f, 2f, 6f),
                PartPose.offsetAndRotation(8.75f, 0f, 3.125f, 0f, 0.85f, -0.06f));
        h0.addOrReplaceChild("ter0_4",
                CubeListBuilder.create().texOffs(78, 104)
                        .addBox(0f, -1f, -3f, 17f, 2f, 6f),
                PartPose.offsetAndRotation(11f, 0f, 3.5f, 0f, 0.9f, -0.06f));

        // coverts, two rows cov0_0_? and cov0_1_?
        r0.addOrReplaceChild("cov0_0_0",
                CubeListBuilder.create().texOffs(110, 100)
                        .addBox(0f, -1.5f, -3f, 13f, 3f, 6f),
                PartPose.offsetAndRotation(1f, -2.2f, -1f, 0f, 0.05f, -0.32f));
        // Each covert row steps over five intervals: x by 2.6, z by 0.4 and yaw by 0.08. Every
        // covert has the same 13x3x6 box.
        r0.addOrReplaceChild("cov0_0_1",
                CubeListBuilder.create().texOffs(110, 101)
                        .addBox(0f, -1.5f, -3f, 13f, 3f, 6f),
                PartPose.offsetAndRotation(3.6f, -2.2f, -0.6f, 0f, 0.13f, -0.32f));
        r0.addOrReplaceChild("cov0_0_2",
                CubeListBuilder.create().texOffs(110, 102)
                        .addBox(0f, -1.5f, -3f, 13f, 3f, 6f),
                PartPose.offsetAndRotation(6.2f, -2.2f, -0.2f, 0f, 0.21f, -0.32f));
        r0.addOrReplaceChild("cov0_0_3",
                CubeListBuilder.create().texOffs(110, 103)
                        .addBox(0f, -1.5f, -3f, 13f, 3f, 6f),
                PartPose.offsetAndRotation(8.8f, -2.2f, 0.2f, 0f, 0.29f, -0.32f));
        r0.addOrReplaceChild("cov0_0_4",
                CubeListBuilder.create().texOffs(110, 104)
                        .addBox(0f, -1.5f, -3f, 13f, 3f, 6f),
                PartPose.offsetAndRotation(11.4f, -2.2f, 0.6f, 0f, 0.37f, -0.32f));
        r0.addOrReplaceChild("cov0_0_5",
                CubeListBuilder.create().texOffs(110, 105)
                        .addBox(0f, -1.5f, -3f, 13f, 3f, 6f),
                PartPose.offsetAndRotation(14f, -2.2f, 1f, 0f, 0.45f, -0.32f));
        // The second row repeats the first row's x, z and yaw for each index and differs only in y
        // and roll. Its texture rows continue at 106..111 after the first row's 100..105.
        r0.addOrReplaceChild("cov0_1_0",
                CubeListBuilder.create().texOffs(110, 106)
                        .addBox(0f, -1.5f, -3f, 13f, 3f, 6f),
                PartPose.offsetAndRotation(1f, -3.8f, -1f, 0f, 0.05f, -0.22f));
        r0.addOrReplaceChild("cov0_1_1",
                CubeListBuilder.create().texOffs(110, 107)
                        .addBox(0f, -1.5f, -3f, 13f, 3f, 6f),
                PartPose.offsetAndRotation(3.6f, -3.8f, -0.6f, 0f, 0.13f, -0.22f));
        r0.addOrReplaceChild("cov0_1_2",
                CubeListBuilder.create().texOffs(110, 108)
                        .addBox(0f, -1.5f, -3f, 13f, 3f, 6f),
                PartPose.offsetAndRotation(6.2f, -3.8f, -0.2f, 0f, 0.21f, -0.22f));
        r0.addOrReplaceChild("cov0_1_3",
                CubeListBuilder.create().texOffs(110, 109)
                        .addBox(0f, -1.5f, -3f, 13f, 3f, 6f),
                PartPose.offsetAndRotation(8.8f, -3.8f, 0.2f, 0f, 0.29f, -0.22f));
        r0.addOrReplaceChild("cov0_1_4",
                CubeListBuilder.create().texOffs(110, 110)
                        .addBox(0f, -1.5f, -3f, 13f, 3f, 6f),
                PartPose.offsetAndRotation(11.4f, -3.8f, 0.6f, 0f, 0.37f, -0.22f));
        r0.addOrReplaceChild("cov0_1_5",
                CubeListBuilder.create().texOffs(110, 111)
                        .addBox(0f, -1.5f, -3f, 13f, 3f, 6f),
                PartPose.offsetAndRotation(14f, -3.8f, 1f, 0f, 0.45f, -0.22f));

        // ---- side 1 = -X wing (pivot: shoulder) -----------------------------
        PartDefinition h1 = bodyP.addOrReplaceChild("humerus1",
                CubeListBuilder.create().texOffs(0, 86)
                        .addBox(-14f, -3f, -4f, 14f, 6f, 8f),
                PartPose.offsetAndRotation(-6f, -4f, -4f, 0f, -0.06f, 0.12f));
        // Side 1 rule: each box's x range becomes -L..0 so the part grows toward -X from its
        // pivot. The x offset, yaw and roll are negated, while y, z and pitch stay the same. For
        // example, radius0's offset 14, yaw 0.1 and roll -0.08 become offset -14, yaw -0.1 and
        // roll 0.08 here. Texture origins match side 0, so both wings draw the same texels, and
        // any edit to one wing must be mirrored by hand in the other.
        PartDefinition r1 = h1.addOrReplaceChild("radius1",
                CubeListBuilder.create().texOffs(44, 86)
                        .addBox(-16f, -2.5f, -3.5f, 16f, 5f, 7f),
                PartPose.offsetAndRotation(-14, 0f, 0f, 0f, -0.1f, 0.08f));
        // Offset -16 matches radius1's box extent (x -16..0), the mirror of hand0 sitting at
        // radius0's tip.
        PartDefinition hd1 = r1.addOrReplaceChild("hand1",
                CubeListBuilder.create().texOffs(84, 86)
                        .addBox(-12f, -2f, -3f, 12f, 4f, 6f),
                PartPose.offsetAndRotation(-16, 0f, 0f, 0f, -0.12f, 0.05f));

        // The box spans x -40..0, so the feather's root stays at the pivot and its length runs
        // outward along -X.
        hd1.addOrReplaceChild("pri1_0",
                CubeListBuilder.create().texOffs(0, 100)
                        .addBox(-40f, -1f, -3f, 40f, 2f, 6f),
                PartPose.offsetAndRotation(-2f, 0.6f, 1f, 0f, -0.06f, 0.16f));
        hd1.addOrReplaceChild("pri1_1",
                CubeListBuilder.create().texOffs(0, 101)
                        .addBox(-38.444443f, -1f, -3f, 38.444443f, 2f, 6f),
                PartPose.offsetAndRotation(-3.1111112f, 0.42222223f, 1.1666666f, 0f, -0.12888889f, 0.13555555f));
        hd1.addOrReplaceChild("pri1_2",
                CubeListBuilder.create().texOffs(0, 102)
                        .addBox(-36.88889f, -1f, -3f, 36.88889f, 2f, 6f),
                PartPose.offsetAndRotation(-4.2222223f, 0.24444444f, 1.3333334f, 0f, -0.19777778f, 0.11111111f));
        hd1.addOrReplaceChild("pri1_3",
                CubeListBuilder.create().texOffs(0, 103)
                        .addBox(-35.333332f, -1f, -3f, 35.333332f, 2f, 6f),
                PartPose.offsetAndRotation(-5.3333335f, 0.06666667f, 1.5f, 0f, -0.26666668f, 0.086666666f));
        hd1.addOrReplaceChild("pri1_4",
                CubeListBuilder.create().texOffs(0, 104)
                        .addBox(-33.77778f, -1f, -3f, 33.77778f, 2f, 6f),
                PartPose.offsetAndRotation(-6.4444447f, -0.11111111f, 1.6666666f, 0f, -0.33555555f, 0.062222224f));
        hd1.addOrReplaceChild("pri1_5",
                CubeListBuilder.create().texOffs(0, 105)
                        .addBox(-32.22222f, -1f, -3f, 32.22222f, 2f, 6f),
                PartPose.offsetAndRotation(-7.5555553f, -0.2888889f, 1.8333334f, 0f, -0.40444446f, 0.037777778f));
        hd1.addOrReplaceChild("pri1_6",
                CubeListBuilder.create().texOffs(0, 106)
                        .addBox(-30.666666f, -1f, -3f, 30.666666f, 2f, 6f),
                PartPose.offsetAndRotation(-8.666667f, -0.46666667f, 2f, 0f, -0.47333333f, 0.013333334f));
        hd1.addOrReplaceChild("pri1_7",
                CubeListBuilder.create().texOffs(0, 107)
                        .addBox(-29.11111f, -1f, -3f, 29.11111f, 2f, 6f),
                PartPose.offsetAndRotation(-9.777778f, -0.64444447f, 2.1666667f, 0f, -0.5422222f, -0.011111111f));
        // Negated values from pri0_8: yaw -0.6111 and roll -0.0356.
        hd1.addOrReplaceChild("pri1_8",
                CubeListBuilder.create().texOffs(0, 108)
                        .addBox(-27.555555f, -1f, -3f, 27.555555f, 2f, 6f),
                PartPose.offsetAndRotation(-10.888889f, -0.82222223f, 2.3333333f, 0f, -0.6111111f, -0.035555556f));
        hd1.addOrReplaceChild("pri1_9",
                CubeListBuilder.create().texOffs(0, 109)
                        .addBox(-26f, -1f, -3f, 26f, 2f, 6f),
                PartPose.offsetAndRotation(-12f, -1f, 2.5f, 0f, -0.68f, -0.06f));

        // Secondaries mirror sec0_*, with the constant roll flipped to +0.1.
        r1.addOrReplaceChild("sec1_0",
                CubeListBuilder.create().texOffs(44, 100)
                        .addBox(-30f, -1f, -3f, 30f, 2f, 6f),
                PartPose.offsetAndRotation(-2f, 0.2f, 2f, 0f, -0.42f, 0.1f));
        r1.addOrReplaceChild("sec1_1",
                CubeListBuilder.create().texOffs(44, 101)
                        .addBox(-29f, -1f, -3f, 29f, 2f, 6f),
                PartPose.offsetAndRotation(-3.7142856f, 0.028571429f, 2.1714287f, 0f, -0.45714286f, 0.1f));
        r1.addOrReplaceChild("sec1_2",
                CubeListBuilder.create().texOffs(44, 102)
                        .addBox(-28f, -1f, -3f, 28f, 2f, 6f),
                PartPose.offsetAndRotation(-5.428571f, -0.14285715f, 2.3428571f, 0f, -0.4942857f, 0.1f));
        r1.addOrReplaceChild("sec1_3",
                CubeListBuilder.create().texOffs(44, 103)
                        .addBox(-27f, -1f, -3f, 27f, 2f, 6f),
                PartPose.offsetAndRotation(-7.142857f, -0.31428573f, 2.5142858f, 0f, -0.5314286f, 0.1f));
        r1.addOrReplaceChild("sec1_4",
                CubeListBuilder.create().texOffs(44, 104)
                        .addBox(-26f, -1f, -3f, 26f, 2f, 6f),
                PartPose.offsetAndRotation(-8.857142f, -0.4857143f, 2.6857142f, 0f, -0.56857145f, 0.1f));
        r1.addOrReplaceChild("sec1_5",
                CubeListBuilder.create().texOffs(44, 105)
                        .addBox(-25f, -1f, -3f, 25f, 2f, 6f),
                PartPose.offsetAndRotation(-10.571428f, -0.6571429f, 2.857143f, 0f, -0.60571426f, 0.1f));
        r1.addOrReplaceChild("sec1_6",
                CubeListBuilder.create().texOffs(44, 106)
                        .addBox(-24f, -1f, -3f, 24f, 2f, 6f),
                PartPose.offsetAndRotation(-12.285714f, -0.82857144f, 3.0285714f, 0f, -0.64285713f, 0.1f));
        r1.addOrReplaceChild("sec1_7",
                CubeListBuilder.create().texOffs(44, 107)
                        .addBox(-23f, -1f, -3f, 23f, 2f, 6f),
                PartPose.offsetAndRotation(-14f, -1f, 3.2f, 0f, -0.68f, 0.1f));

        // Tertiaries mirror ter0_*, with the constant roll flipped to +0.06.
        h1.addOrReplaceChild("ter1_0",
                CubeListBuilder.create().texOffs(78, 100)
                        .addBox(-22f, -1f, -3f, 22f, 2f, 6f),
                PartPose.offsetAndRotation(-2f, 0f, 2f, 0f, -0.7f, 0.06f));
        h1.addOrReplaceChild("ter1_1",
                CubeListBuilder.create().texOffs(78, 101)
                        .addBox(-20.75f, -1f, -3f, 20.75f, 2f, 6f),
                PartPose.offsetAndRotation(-4.25f, 0f, 2.375f, 0f, -0.75f, 0.06f));
        h1.addOrReplaceChild("ter1_2",
                CubeListBuilder.create().texOffs(78, 102)
                        .addBox(-19.5f, -1f, -3f, 19.5f, 2f, 6f),
                PartPose.offsetAndRotation(-6.5f, 0f, 2.75f, 0f, -0.8f, 0.06f));
        h1.addOrReplaceChild("ter1_3",
                CubeListBuilder.create().texOffs(78, 103)
                        .addBox(-18.25f, -1f, -3f, 18.25f, 2f, 6f),
                PartPose.offsetAndRotation(-8.75f, 0f, 3.125f, 0f, -0.85f, 0.06f));
        h1.addOrReplaceChild("ter1_4",
                CubeListBuilder.create().texOffs(78, 104)
                        .addBox(-17f, -1f, -3f, 17f, 2f, 6f),
                PartPose.offsetAndRotation(-11f, 0f, 3.5f, 0f, -0.9f, 0.06f));

        // First covert row mirrored, with roll flipped to +0.32.
        r1.addOrReplaceChild("cov1_0_0",
                CubeListBuilder.create().texOffs(110, 100)
                        .addBox(-13f, -1.5f, -3f, 13f, 3f, 6f),
                PartPose.offsetAndRotation(-1f, -2.2f, -1f, 0f, -0.05f, 0.32f));
        r1.addOrReplaceChild("cov1_0_1",
                CubeListBuilder.create().texOffs(110, 101)
                        .addBox(-13f, -1.5f, -3f, 13f, 3f, 6f),
                PartPose.offsetAndRotation(-3.6f, -2.2f, -0.6f, 0f, -0.13f, 0.32f));
        r1.addOrReplaceChild("cov1_0_2",
                CubeListBuilder.create().texOffs(110, 102)
                        .addBox(-13f, -1.5f, -3f, 13f, 3f, 6f),
                PartPose.offsetAndRotation(-6.2f, -2.2f, -0.2f, 0f, -0.21f, 0.32f));
        r1.addOrReplaceChild("cov1_0_3",
                CubeListBuilder.create().texOffs(110, 103)
                        .addBox(-13f, -1.5f, -3f, 13f, 3f, 6f),
                PartPose.offsetAndRotation(-8.8f, -2.2f, 0.2f, 0f, -0.29f, 0.32f));
        r1.addOrReplaceChild("cov1_0_4",
                CubeListBuilder.create().texOffs(110, 104)
                        .addBox(-13f, -1.5f, -3f, 13f, 3f, 6f),
                PartPose.offsetAndRotation(-11.4f, -2.2f, 0.6f, 0f, -0.37f, 0.32f));
        r1.addOrReplaceChild("cov1_0_5",
                CubeListBuilder.create().texOffs(110, 105)
                        .addBox(-13f, -1.5f, -3f, 13f, 3f, 6f),
                PartPose.offsetAndRotation(-14f, -2.2f, 1f, 0f, -0.45f, 0.32f));
        // Second covert row mirrored, with roll flipped to +0.22.
        r1.addOrReplaceChild("cov1_1_0",
                CubeListBuilder.create().texOffs(110, 106)
                        .addBox(-13f, -1.5f, -3f, 13f, 3f, 6f),
                PartPose.offsetAndRotation(-1f, -3.8f, -1f, 0f, -0.05f, 0.22f));
        r1.addOrReplaceChild("cov1_1_1",
                CubeListBuilder.create().texOffs(110, 107)
                        .addBox(-13f, -1.5f, -3f, 13f, 3f, 6f),
                PartPose.offsetAndRotation(-3.6f, -3.8f, -0.6f, 0f, -0.13f, 0.22f));
        r1.addOrReplaceChild("cov1_1_2",
                CubeListBuilder.create().texOffs(110, 108)
                        .addBox(-13f, -1.5f, -3f, 13f, 3f, 6f),
                PartPose.offsetAndRotation(-6.2f, -3.8f, -0.2f, 0f, -0.21f, 0.22f));
        r1.addOrReplaceChild("cov1_1_3",
                CubeListBuilder.create().texOffs(110, 109)
                        .addBox(-13f, -1.5f, -3f, 13f, 3f, 6f),
                PartPose.offsetAndRotation(-8.8f, -3.8f, 0.2f, 0f, -0.29f, 0.22f));
        r1.addOrReplaceChild("cov1_1_4",
                CubeListBuilder.create().texOffs(110, 110)
                        .addBox(-13f, -1.5f, -3f, 13f, 3f, 6f),
                PartPose.offsetAndRotation(-11.4f, -3.8f, 0.6f, 0f, -0.37f, 0.22f));
        r1.addOrReplaceChild("cov1_1_5",
                CubeListBuilder.create().texOffs(110, 111)
                        .addBox(-13f, -1.5f, -3f, 13f, 3f, 6f),
                PartPose.offsetAndRotation(-14f, -3.8f, 1f, 0f, -0.45f, 0.22f));

        // ---------------- tail feathers --------------------------------------
        // per-feather root z, fan yaw and texture origin of the first segment
        float[] zOut = {12f, 12f, 12f, 12f, 12f, 12f, 12f, 12f, 12f, 12f};
        // The ten fan yaws run from -0.46 to 0.46 in steps of 0.92/9 ≈ 0.1022. With an even count
        // no feather sits at zero: the middle pair is at ±0.0511, and index i here belongs to
        // feather i.
        float[] yawA = {-0.46f, -0.35777777f, -0.25555557f, -0.15333334f, -0.05111111f, 0.05111111f, 0.15333334f, 0.25555557f, 0.35777777f, 0.46f};
        // Segment a uses (100, 100+i), segment b adds 12 to v and segment c adds 40 to u. For
        // feather 3 that gives a at (100,103), b at (100,115) and c at (140,103).
        int[][] texOrigin = {{100, 100}, {100, 101}, {100, 102}, {100, 103}, {100, 104}, {100, 105}, {100, 106}, {100, 107}, {100, 108}, {100, 109}};

        // Roots step in x by 6.4/9 ≈ 0.7111 from -3.2 to 3.2, all at y -1 and z 12, which is
        // inside body's back face at z 16. Root pitch rises from -0.26 at the outer feathers to
        // -0.1356 at the middle pair in steps of 0.28/9 ≈ 0.0311. Segment a's length grows by 3
        // per step toward the middle: 19, 22, 25, 28, 31.
        PartDefinition tail0aP = bodyP.addOrReplaceChild("tail0a", CubeListBuilder.create()
                .texOffs(texOrigin[0][0], texOrigin[0][1])
                .addBox(-2f, -1f, 0f, 4f, 2f, 19.00f), PartPose.offsetAndRotation(-3.2f, -1f, zOut[0], -0.26f, yawA[0], 0f));
        // The offset z 19 equals tail0a's box length (z 0..19), so b pivots at a's far end. c's
        // offset likewise equals b's length. Every feather uses the same relative pitches, 0.16 at
        // b and 0.18 at c.
        PartDefinition tail0bP = tail0aP.addOrReplaceChild("tail0b", CubeListBuilder.create()
                .texOffs(texOrigin[0][0], texOrigin[0][1] + 12)
                .addBox(-1.5f, -1f, 0f, 3f, 2f, 17.00f), PartPose.offsetAndRotation(0, 0f, 19.00f, 0.16f, 0f, 0f));
        // The end segment is the widest (8 across, against 4 for a and 3 for b). This outer
        // feather totals 19 + 17 + 14 = 50 units long, and its end pitch against body is -0.26 +
        // 0.16 + 0.18 = 0.08.
        tail0bP.addOrReplaceChild("tail0c", CubeListBuilder.create()
                .texOffs(texOrigin[0][0] + 40, texOrigin[0][1])
                .addBox(-4f, -1f, 0f, 8f, 2f, 14.00f), PartPose.offsetAndRotation(0, 0f, 17.00f, 0.18f, 0f, 0f));

        // One step in from the edge: x -3.2 + 0.7111 = -2.4889 and pitch -0.26 + 0.0311 = -0.2289.
        // Segment a is 22 long, and b (19) and c (17) are offset by the lengths of the segments
        // before them.
        PartDefinition tail1aP = bodyP.addOrReplaceChild("tail1a", CubeListBuilder.create()
                .texOffs(texOrigin[1][0], texOrigin[1][1])
                .addBox(-2f, -1f, 0f, 4f, 2f, 22.00f), PartPose.offsetAndRotation(-2.488889f, -1f, zOut[1], -0.22888888f, yawA[1], 0f));
        PartDefinition tail1bP = tail1aP.addOrReplaceChild("tail1b", CubeListBuilder.create()
                .texOffs(texOrigin[1][0], texOrigin[1][1] + 12)
                .addBox(-1.5f, -1f, 0f, 3f, 2f, 19.00f), PartPose.offsetAndRotation(0, 0f, 22.00f, 0.16f, 0f, 0f));
        tail1bP.addOrReplaceChild("tail1c", CubeListBuilder.create()
                .texOffs(texOrigin[1][0] + 40, texOrigin[1][1])
                .addBox(-4f, -1f, 0f, 8f, 2f, 17.00f), PartPose.offsetAndRotation(0, 0f, 19.00f, 0.18f, 0f, 0f));

        PartDefinition tail2aP = bodyP.addOrReplaceChild("tail2a", CubeListBuilder.create()
                .texOffs(texOrigin[2][0], texOrigin[2][1])
                .addBox(-2f, -1f, 0f, 4f, 2f, 25.00f), PartPose.offsetAndRotation(-1.7777778f, -1f, zOut[2], -0.19777778f, yawA[2], 0f));
        PartDefinition tail2bP = tail2aP.addOrReplaceChild("tail2b", CubeListBuilder.create()
                .texOffs(texOrigin[2][0], texOrigin[2][1] + 12)
                .addBox(-1.5f, -1f, 0f, 3f, 2f, 22.00f), PartPose.offsetAndRotation(0, 0f, 25.00f, 0.16f, 0f, 0f));
        tail2bP.addOrReplaceChild("tail2c", CubeListBuilder.create()
                .texOffs(texOrigin[2][0] + 40, texOrigin[2][1])
                .addBox(-4f, -1f, 0f, 8f, 2f, 19.00f), PartPose.offsetAndRotation(0, 0f, 22.00f, 0.18f, 0f, 0f));

        PartDefinition tail3aP = bodyP.addOrReplaceChild("tail3a", CubeListBuilder.create()
                .texOffs(texOrigin[3][0], texOrigin[3][1])
                .addBox(-2f, -1f, 0f, 4f, 2f, 28.00f), PartPose.offsetAndRotation(-1.0666667f, -1f, zOut[3], -0.16666667f, yawA[3], 0f));
        PartDefinition tail3bP = tail3aP.addOrReplaceChild("tail3b", CubeListBuilder.create()
                .texOffs(texOrigin[3][0], texOrigin[3][1] + 12)
                .addBox(-1.5f, -1f, 0f, 3f, 2f, 24.00f), PartPose.offsetAndRotation(0, 0f, 28.00f, 0.16f, 0f, 0f));
        tail3bP.addOrReplaceChild("tail3c", CubeListBuilder.create()
                .texOffs(texOrigin[3][0] + 40, texOrigin[3][1])
                .addBox(-4f, -1f, 0f, 8f, 2f, 21.00f), PartPose.offsetAndRotation(0, 0f, 24.00f, 0.18f, 0f, 0f));

        // The middle pair is the longest at 31 + 27 + 23 = 81 units. Its end segment pitches
        // -0.1356 + 0.16 + 0.18 = 0.2044 against body.
        PartDefinition tail4aP = bodyP.addOrReplaceChild("tail4a", CubeListBuilder.create()
                .texOffs(texOrigin[4][0], texOrigin[4][1])
                .addBox(-2f, -1f, 0f, 4f, 2f, 31.00f), PartPose.offsetAndRotation(-0.35555556f, -1f, zOut[4], -0.13555555f, yawA[4], 0f));
        PartDefinition tail4bP = tail4aP.addOrReplaceChild("tail4b", CubeListBuilder.create()
                .texOffs(texOrigin[4][0], texOrigin[4][1] + 12)
                .addBox(-1.5f, -1f, 0f, 3f, 2f, 27.00f), PartPose.offsetAndRotation(0, 0f, 31.00f, 0.16f, 0f, 0f));
        tail4bP.addOrReplaceChild("tail4c", CubeListBuilder.create()
                .texOffs(texOrigin[4][0] + 40, texOrigin[4][1])
                .addBox(-4f, -1f, 0f, 8f, 2f, 23.00f), PartPose.offsetAndRotation(0, 0f, 27.00f, 0.18f, 0f, 0f));

        // Mirror of tail4a: feathers k and 9−k share lengths, pitches and z, and differ only in
        // the sign of x and yaw.
        PartDefinition tail5aP = bodyP.addOrReplaceChild("tail5a", CubeListBuilder.create()
                .texOffs(texOrigin[5][0], texOrigin[5][1])
                .addBox(-2f, -1f, 0f, 4f, 2f, 31.00f), PartPose.offsetAndRotation(0.35555556f, -1f, zOut[5], -0.13555555f, yawA[5], 0f));
        PartDefinition tail5bP = tail5aP.addOrReplaceChild("tail5b", CubeListBuilder.create()
                .texOffs(texOrigin[5][0], texOrigin[5][1] + 12)
                .addBox(-1.5f, -1f, 0f, 3f, 2f, 27.00f), PartPose.offsetAndRotation(0, 0f, 31.00f, 0.16f, 0f, 0f));
        tail5bP.addOrReplaceChild("tail5c", CubeListBuilder.create()
                .texOffs(texOrigin[5][0] + 40, texOrigin[5][1])
                .addBox(-4f, -1f, 0f, 8f, 2f, 23.00f), PartPose.offsetAndRotation(0, 0f, 27.00f, 0.18f, 0f, 0f));

        PartDefinition tail6aP = bodyP.addOrReplaceChild("tail6a", CubeListBuilder.create()
                .texOffs(texOrigin[6][0], texOrigin[6][1])
                .addBox(-2f, -1f, 0f, 4f, 2f, 28.00f), PartPose.offsetAndRotation(1.0666667f, -1f, zOut[6], -0.16666667f, yawA[6], 0f));
        PartDefinition tail6bP = tail6aP.addOrReplaceChild("tail6b", CubeListBuilder.create()
                .texOffs(texOrigin[6][0], texOrigin[6][1] + 12)
                .addBox(-1.5f, -1f, 0f, 3f, 2f, 24.00f), PartPose.offsetAndRotation(0, 0f, 28.00f, 0.16f, 0f, 0f));
        tail6bP.addOrReplaceChild("tail6c", CubeListBuilder.create()
                .texOffs(texOrigin[6][0] + 40, texOrigin[6][1])
                .addBox(-4f, -1f, 0f, 8f, 2f, 21.00f), PartPose.offsetAndRotation(0, 0f, 24.00f, 0.18f, 0f, 0f));

        PartDefinition tail7aP = bodyP.addOrReplaceChild("tail7a", CubeListBuilder.create()
                .texOffs(texOrigin[7][0], texOrigin[7][1])
                .addBox(-2f, -1f, 0f, 4f, 2f, 25.00f), PartPose.offsetAndRotation(1.7777778f, -1f, zOut[7], -0.19777778f, yawA[7], 0f));
        PartDefinition tail7bP = tail7aP.addOrReplaceChild("tail7b", CubeListBuilder.create()
                .texOffs(texOrigin[7][0], texOrigin[7][1] + 12)
                .addBox(-1.5f, -1f, 0f, 3f, 2f, 22.00f), PartPose.offsetAndRotation(0, 0f, 25.00f, 0.16f, 0f, 0f));
        tail7bP.addOrReplaceChild("tail7c", CubeListBuilder.create()
                .texOffs(texOrigin[7][0] + 40, texOrigin[7][1])
                .addBox(-4f, -1f, 0f, 8f, 2f, 19.00f), PartPose.offsetAndRotation(0, 0f, 22.00f, 0.18f, 0f, 0f));

        PartDefinition tail8aP = bodyP.addOrReplaceChild("tail8a", CubeListBuilder.create()
                .texOffs(texOrigin[8][0], texOrigin[8][1])
                .addBox(-2f, -1f, 0f, 4f, 2f, 22.00f), PartPose.offsetAndRotation(2.488889f, -1f, zOut[8], -0.22888888f, yawA[8], 0f));
        PartDefinition tail8bP = tail8aP.addOrReplaceChild("tail8b", CubeListBuilder.create()
                .texOffs(texOrigin[8][0], texOrigin[8][1] + 12)
                .addBox(-1.5f, -1f, 0f, 3f, 2f, 19.00f), PartPose.offsetAndRotation(0, 0f, 22.00f, 0.16f, 0f, 0f));
        tail8bP.addOrReplaceChild("tail8c", CubeListBuilder.create()
                .texOffs(texOrigin[8][0] + 40, texOrigin[8][1])
                .addBox(-4f, -1f, 0f, 8f, 2f, 17.00f), PartPose.offsetAndRotation(0, 0f, 19.00f, 0.18f, 0f, 0f));

        // Mirror of tail0a, at x 3.2 and yaw +0.46, and like it the shortest feather in the fan.
        PartDefinition tail9aP = bodyP.addOrReplaceChild("tail9a", CubeListBuilder.create()
                .texOffs(texOrigin[9][0], texOrigin[9][1])
                .addBox(-2f, -1f, 0f, 4f, 2f, 19.00f), PartPose.offsetAndRotation(3.2f, -1f, zOut[9], -0.26f, yawA[9], 0f));
        PartDefinition tail9bP = tail9aP.addOrReplaceChild("tail9b", CubeListBuilder.create()
                .texOffs(texOrigin[9][0], texOrigin[9][1] + 12)
                .addBox(-1.5f, -1f, 0f, 3f, 2f, 17.00f), PartPose.offsetAndRotation(0, 0f, 19.00f, 0.16f, 0f, 0f));
        tail9bP.addOrReplaceChild("tail9c", CubeListBuilder.create()
                .texOffs(texOrigin[9][0] + 40, texOrigin[9][1])
                .addBox(-4f, -1f, 0f, 8f, 2f, 14.00f), PartPose.offsetAndRotation(0, 0f, 17.00f, 0.18f, 0f, 0f));

        // ---------------- legs + talons (pivot: hip) ------------------------
        // side 0 = +X leg
        PartDefinition th0 = bodyP.addOrReplaceChild("thigh0",
                CubeListBuilder.create().texOffs(120, 60)
                        .addBox(-2.5f, 0f, -2.5f, 5f, 11f, 5f),
                PartPose.offsetAndRotation(4f, 6f, 3f, 0.28f, 0f, 0f));
        // The offset y 11 equals the thigh's box height (y 0..11, growing downward from the hip),
        // so the shank hangs from the knee end. The talons' y 10 matches the shank's length.
        // Pitches add along the leg, 0.28 − 0.5 + 0.38 = 0.16 for the talons against body.
        PartDefinition sh0 = th0.addOrReplaceChild("shank0",
                CubeListBuilder.create().texOffs(120, 78)
                        .addBox(-2f, 0f, -2f, 4f, 10f, 4f),
                PartPose.offsetAndRotation(0, 11f, 0f, -0.5f, 0f, 0f));

        // All three talons share a pivot at the shank's lower end, and their boxes run z -8..0,
        // forward from it. Yaws of -0.58, 0 and 0.58 splay them into a symmetric fan.
        sh0.addOrReplaceChild("talon0_0",
                CubeListBuilder.create().texOffs(120, 94)
                        .addBox(-0.75f, 0f, -8f, 1.5f, 2f, 8f),
                PartPose.offsetAndRotation(0f, 10.0f, 0f, 0.38f, -0.58f, 0f));
        sh0.addOrReplaceChild("talon0_1",
                CubeListBuilder.create().texOffs(120, 94)
                        .addBox(-0.75f, 0f, -8f, 1.5f, 2f, 8f),
                PartPose.offsetAndRotation(0f, 10.0f, 0f, 0.38f, 0f, 0f));
        sh0.addOrReplaceChild("talon0_2",
                CubeListBuilder.create().texOffs(120, 94)
                        .addBox(-0.75f, 0f, -8f, 1.5f, 2f, 8f),
                PartPose.offsetAndRotation(0f, 10.0f, 0f, 0.38f, 0.58f, 0f));

        // side 1 = -X leg
        PartDefinition th1 = bodyP.addOrReplaceChild("thigh1",
                CubeListBuilder.create().texOffs(120, 60)
                        .addBox(-2.5f, 0f, -2.5f, 5f, 11f, 5f),
                PartPose.offsetAndRotation(-4f, 6f, 3f, 0.28f, 0f, 0f));
        // The -X leg is the +X leg moved to x -4. Nothing needs negating because the leg bones
        // have no yaw or roll and the talon yaws are already symmetric.
        PartDefinition sh1 = th1.addOrReplaceChild("shank1",
                CubeListBuilder.create().texOffs(120, 78)
                        .addBox(-2f, 0f, -2f, 4f, 10f, 4f),
                PartPose.offsetAndRotation(0, 11f, 0f, -0.5f, 0f, 0f));

        // Same three talon poses as side 0, in the same order.
        sh1.addOrReplaceChild("talon1_0",
                CubeListBuilder.create().texOffs(120, 94)
                        .addBox(-0.75f, 0f, -8f, 1.5f, 2f, 8f),
                PartPose.offsetAndRotation(0f, 10.0f, 0f, 0.38f, -0.58f, 0f));
        sh1.addOrReplaceChild("talon1_1",
                CubeListBuilder.create().texOffs(120, 94)
                        .addBox(-0.75f, 0f, -8f, 1.5f, 2f, 8f),
                PartPose.offsetAndRotation(0f, 10.0f, 0f, 0.38f, 0f, 0f));
        sh1.addOrReplaceChild("talon1_2",
                CubeListBuilder.create().texOffs(120, 94)
                        .addBox(-0.75f, 0f, -8f, 1.5f, 2f, 8f),
                PartPose.offsetAndRotation(0f, 10.0f, 0f, 0.38f, 0.58f, 0f));

        // The 320x224 size is the texture space every texOffs above is measured in. Changing the
        // sheet's dimensions changes where each box samples, and the ModelPart handed to the
        // constructor is expected to be baked from this layer.
        return LayerDefinition.create(mesh, 320, 224);
    }

    // =========================================================================
    // ANIMATION
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // t runs 0.15 per tick, so one wingbeat and one body bob take 2π/0.15 ≈ 41.9 ticks, about
        // 2.1 s at 20 ticks per second. body.y swings 8.2..9.8 around the layer's rest value 9,
        // peaking when the wings do. The neck sway has its own clock of 0.05 per tick (≈ 126 ticks
        // per cycle) around neck0's rest pitch -0.68. Head yaw is half the look yaw, so a look yaw
        // of 60° gives 0.2618 rad.
        float t = ageInTicks * 0.15f;

        // wings beat in mirror about the shoulders
        for (int s = 0; s < 2; s++) {
            // side is +1 for humerus0 and -1 for humerus1. Because side 1's rest pose is also a
            // negation, the flip keeps the two wings moving as mirror images: at sin(t) = 1,
            // humerus0.zRot is 0.26 and humerus1.zRot is -0.26.
            float side = (s == 0) ? 1.0f : -1.0f;

            // Only the shoulder bone is set. Radius, hand and every feather follow it through the
            // part hierarchy.
            ModelPart humerus = s == 0 ? humerus0 : humerus1;
            // The assignment replaces the ∓0.12 rest roll from the layer rather than adding to it,
            // so the wing swings between -0.26 and 0.26 (about ±15°). Because it is rewritten on
            // every call, no rotation builds up across frames.
            humerus.zRot = side * Mth.sin(t) * 0.26f;
        }

        // slow neck sway around its rest pitch
        neck0.xRot = -0.68f + Mth.sin(ageInTicks * 0.05f) * 0.05f;
        // head turns by half the look yaw (degrees -> radians)
        head.yRot = netHeadYaw * 0.017453292f * 0.5f;

        // body bob in time with the wingbeat
        body.y = 9.0f + Mth.sin(t) * 0.8f;
    }

    // =========================================================================
    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer,
                               int packedLight, int packedOverlay, int colour) {
        // Rendering body draws its whole subtree, since ModelPart.render recurses into children.
        // Every part therefore appears with the poses setupAnim left, and light, overlay and
        // colour pass unchanged to each part.
        body.render(poseStack, vertexConsumer, packedLight, packedOverlay, colour);
    }
}
