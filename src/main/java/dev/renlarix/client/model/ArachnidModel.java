/*
 * Builds and animates a block model of an eight-legged creature with a segmented tail, for entity
 * rendering. createBodyLayer defines a part tree rooted at the abdomen, and legHi adds each leg
 * chain to it. The constructor looks up every part of that tree by name, so both must use the same
 * names under the same parents. Each frame, setupAnim overwrites femur roll, head yaw, fang pitch,
 * tail pitch and the abdomen's height. renderToBuffer then draws the tree from the abdomen down.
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
 * Giant arachnid — eight-legged, plated abdomen, fanged head with eight
 * eyes and a segmented stinger tail.
 *
 * Leg order: even indices on the +X side, odd indices on the -X side,
 * pairs running front->back. Legs animate in two alternating groups.
 *
 * Animates femur lift, head turn, fang twitch, tail sway and body bob.
 */
public class ArachnidModel<T extends Entity> extends EntityModel<T> {
    private final ModelPart abdomen;
    private final ModelPart thorax;
    /**
     * Four armour strips laid over the abdomen's top face; setupAnim never moves them, so they
     * only follow the abdomen's bob.
     */
    private final ModelPart plate0, plate1, plate2, plate3;
    private final ModelPart head, fang0, palp0, fang1, palp1;
    private final ModelPart eye0, eye1, eye2, eye3, eye4, eye5, eye6, eye7;
    private final ModelPart coxa0, femur0, tibia0, tarsus0;
    private final ModelPart coxa1, femur1, tibia1, tarsus1;
    private final ModelPart coxa2, femur2, tibia2, tarsus2;
    private final ModelPart coxa3, femur3, tibia3, tarsus3;
    private final ModelPart coxa4, femur4, tibia4, tarsus4;
    private final ModelPart coxa5, femur5, tibia5, tarsus5;
    private final ModelPart coxa6, femur6, tibia6, tarsus6;
    private final ModelPart coxa7, femur7, tibia7, tarsus7;
    /**
     * Six tail segments chained tip to tip, then the sting; setupAnim pitches only the six
     * segments, so the sting keeps its built pitch relative to tail5.
     */
    private final ModelPart tail0, tail1, tail2, tail3, tail4, tail5, sting;

    /**
     * Walks the tree parent by parent: the abdomen is the only direct child of root, thorax and
     * plates hang from it, head and all coxae hang from thorax, and each leg and the tail are
     * nested chains, so every lookup must name a child of the part it is called on.
     */
    public ArachnidModel(ModelPart root) {
        abdomen = root.getChild("abdomen");
        thorax = abdomen.getChild("thorax");
        plate0 = abdomen.getChild("plate0");
        plate1 = abdomen.getChild("plate1");
        plate2 = abdomen.getChild("plate2");
        plate3 = abdomen.getChild("plate3");
        head = thorax.getChild("head");
        fang0 = head.getChild("fang0");
        palp0 = head.getChild("palp0");
        fang1 = head.getChild("fang1");
        palp1 = head.getChild("palp1");
        eye0 = head.getChild("eye0");
        eye1 = head.getChild("eye1");
        eye2 = head.getChild("eye2");
        eye3 = head.getChild("eye3");
        eye4 = head.getChild("eye4");
        eye5 = head.getChild("eye5");
        eye6 = head.getChild("eye6");
        eye7 = head.getChild("eye7");
        coxa0 = thorax.getChild("coxa0");
        femur0 = coxa0.getChild("femur0");
        tibia0 = femur0.getChild("tibia0");
        tarsus0 = tibia0.getChild("tarsus0");
        coxa1 = thorax.getChild("coxa1");
        femur1 = coxa1.getChild("femur1");
        tibia1 = femur1.getChild("tibia1");
        tarsus1 = tibia1.getChild("tarsus1");
        coxa2 = thorax.getChild("coxa2");
        femur2 = coxa2.getChild("femur2");
        tibia2 = femur2.getChild("tibia2");
        tarsus2 = tibia2.getChild("tarsus2");
        coxa3 = thorax.getChild("coxa3");
        femur3 = coxa3.getChild("femur3");
        tibia3 = femur3.getChild("tibia3");
        tarsus3 = tibia3.getChild("tarsus3");
        coxa4 = thorax.getChild("coxa4");
        femur4 = coxa4.getChild("femur4");
        tibia4 = femur4.getChild("tibia4");
        tarsus4 = tibia4.getChild("tarsus4");
        coxa5 = thorax.getChild("coxa5");
        femur5 = coxa5.getChild("femur5");
        tibia5 = femur5.getChild("tibia5");
        tarsus5 = tibia5.getChild("tarsus5");
        coxa6 = thorax.getChild("coxa6");
        femur6 = coxa6.getChild("femur6");
        tibia6 = femur6.getChild("tibia6");
        tarsus6 = tibia6.getChild("tarsus6");
        coxa7 = thorax.getChild("coxa7");
        femur7 = coxa7.getChild("femur7");
        tibia7 = femur7.getChild("tibia7");
        tarsus7 = tibia7.getChild("tarsus7");
        tail0 = abdomen.getChild("tail0");
        tail1 = tail0.getChild("tail1");
        tail2 = tail1.getChild("tail2");
        tail3 = tail2.getChild("tail3");
        tail4 = tail3.getChild("tail4");
        tail5 = tail4.getChild("tail5");
        sting = tail5.getChild("sting");
    }

    /**
     * The abdomen box spans z 0 to 22 behind its pivot, while thorax (z -13 to 0) and head (z -8
     * to 0 from z -13) extend forward, so negative z is the front; the texture sheet is 256 by
     * 224.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition abdomen = root.addOrReplaceChild("abdomen",
                CubeListBuilder.create().texOffs(0, 0)
                        .addBox(-9, -9, 0, 18, 17, 22), PartPose.offset(0, 13, 6));
        PartDefinition thorax = abdomen.addOrReplaceChild("thorax",
                CubeListBuilder.create().texOffs(0, 44)
                        .addBox(-7, -6, -13, 14, 12, 13), PartPose.offset(0, 1, 0));
        // Plates sit at y -9, the abdomen's top face, with pivots 5 apart and 5 deep, so they tile
        // z -0.5 to 19.5 while narrowing by 2 each (18, 16, 14, 12).
        abdomen.addOrReplaceChild("plate0",
                CubeListBuilder.create().texOffs(0, 74).addBox(-9, -2, -2.5f, 18, 3, 5),
                PartPose.offset(0, -9, 2));
        abdomen.addOrReplaceChild("plate1",
                CubeListBuilder.create().texOffs(0, 78).addBox(-8, -2, -2.5f, 16, 3, 5),
                PartPose.offset(0, -9, 7));
        abdomen.addOrReplaceChild("plate2",
                CubeListBuilder.create().texOffs(0, 82).addBox(-7, -2, -2.5f, 14, 3, 5),
                PartPose.offset(0, -9, 12));
        abdomen.addOrReplaceChild("plate3",
                CubeListBuilder.create().texOffs(0, 86).addBox(-6, -2, -2.5f, 12, 3, 5),
                PartPose.offset(0, -9, 17));
        PartDefinition head = thorax.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(58, 0)
                        .addBox(-5, -4, -8, 10, 8, 8), PartPose.offset(0, -1, -13));
        // The fangs are mirrored in x position and roll; their 0.42 pitch is only the starting
        // value, since setupAnim rewrites xRot every frame.
        head.addOrReplaceChild("fang0",
                CubeListBuilder.create().texOffs(58, 22).addBox(-1.2f, 0, -6, 2.4f, 6, 6),
                PartPose.offsetAndRotation(2.5f, 3, -7, 0.42f, 0, 0.1f));
        head.addOrReplaceChild("palp0",
                CubeListBuilder.create().texOffs(58, 42).addBox(-1.2f, -1.2f, -11, 2.4f, 2.4f, 11),
                PartPose.offsetAndRotation(4.5f, 0, -6, -0.46f, 0.42f, 0));
        head.addOrReplaceChild("fang1",
                CubeListBuilder.create().texOffs(58, 22).addBox(-1.2f, 0, -6, 2.4f, 6, 6),
                PartPose.offsetAndRotation(-2.5f, 3, -7, 0.42f, 0, -0.1f));
        head.addOrReplaceChild("palp1",
                CubeListBuilder.create().texOffs(58, 42).addBox(-1.2f, -1.2f, -11, 2.4f, 2.4f, 11),
                PartPose.offsetAndRotation(-4.5f, 0, -6, -0.46f, -0.42f, 0));
        // Eyes form two rows of four on the head's front face (z -8), one row at its top edge (y
        // -4) and one at y -2.2, spaced 2.4 apart in x, each with its own texture row two pixels
        // lower than the last.
        head.addOrReplaceChild("eye0",
                CubeListBuilder.create().texOffs(58, 60).addBox(-0.9f, -0.9f, -0.6f, 1.8f, 1.8f, 1.2f),
                PartPose.offset(-3.6f, -4, -8));
        head.addOrReplaceChild("eye1",
                CubeListBuilder.create().texOffs(58, 62).addBox(-0.9f, -0.9f, -0.6f, 1.8f, 1.8f, 1.2f),
                PartPose.offset(-1.2f, -4, -8));
        head.addOrReplaceChild("eye2",
                CubeListBuilder.create().texOffs(58, 64).addBox(-0.9f, -0.9f, -0.6f, 1.8f, 1.8f, 1.2f),
                PartPose.offset(1.2f, -4, -8));
        head.addOrReplaceChild("eye3",
                CubeListBuilder.create().texOffs(58, 66).addBox(-0.9f, -0.9f, -0.6f, 1.8f, 1.8f, 1.2f),
                PartPose.offset(3.6f, -4, -8));
        head.addOrReplaceChild("eye4",
                CubeListBuilder.create().texOffs(58, 68).addBox(-0.9f, -0.9f, -0.6f, 1.8f, 1.8f, 1.2f),
                PartPose.offset(-3.6f, -2.2f, -8));
        head.addOrReplaceChild("eye5",
                CubeListBuilder.create().texOffs(58, 70).addBox(-0.9f, -0.9f, -0.6f, 1.8f, 1.8f, 1.2f),
                PartPose.offset(-1.2f, -2.2f, -8));
        head.addOrReplaceChild("eye6",
                CubeListBuilder.create().texOffs(58, 72).addBox(-0.9f, -0.9f, -0.6f, 1.8f, 1.8f, 1.2f),
                PartPose.offset(1.2f, -2.2f, -8));
        head.addOrReplaceChild("eye7",
                CubeListBuilder.create().texOffs(58, 74).addBox(-0.9f, -0.9f, -0.6f, 1.8f, 1.8f, 1.2f),
                PartPose.offset(3.6f, -2.2f, -8));
        // every segment is a pivot with a box pointing down the bone axis
        // (coxa and femur out, tibia down, tarsus forward)

        // ---- legs: (index, suffix, side, z, coxa yaw) ----
        legHi(thorax, 0, "0", 1, -8, -0.62f);
        // Legs with the same z form a left and right pair; z steps from -8 (front) to 4 and the
        // coxa yaw grows from -0.62 to 0.64, so the front pair sweeps forward and the rear pair
        // sweeps back.
        legHi(thorax, 1, "1", -1, -8, -0.62f);
        legHi(thorax, 2, "2", 1, -4, -0.2f);
        legHi(thorax, 3, "3", -1, -4, -0.2f);
        legHi(thorax, 4, "4", 1, 0, 0.22f);
        legHi(thorax, 5, "5", -1, 0, 0.22f);
        legHi(thorax, 6, "6", 1, 4, 0.64f);
        legHi(thorax, 7, "7", -1, 4, 0.64f);
        // Each tail segment pivots 7 from its parent's pivot along an 8-deep box, so neighbouring
        // boxes overlap by 1, and each adds -0.24 pitch to its parent's, curling the chain upward.
        PartDefinition tail0 = abdomen.addOrReplaceChild("tail0",
                CubeListBuilder.create().texOffs(182, 0)
                        .addBox(-4.5f, -4.5f, 0, 9, 9, 8), PartPose.offsetAndRotation(0, -4, 22, -0.42f, 0, 0));
        PartDefinition tail1 = tail0.addOrReplaceChild("tail1",
                CubeListBuilder.create().texOffs(182, 5)
                        .addBox(-4.1f, -4.1f, 0, 8.2f, 8.2f, 8), PartPose.offsetAndRotation(0, 0, 7, -0.24f, 0, 0));
        PartDefinition tail2 = tail1.addOrReplaceChild("tail2",
                CubeListBuilder.create().texOffs(182, 10)
                        .addBox(-3.7f, -3.7f, 0, 7.4f, 7.4f, 8), PartPose.offsetAndRotation(0, 0, 7, -0.24f, 0, 0));
        PartDefinition tail3 = tail2.addOrReplaceChild("tail3",
                CubeListBuilder.create().texOffs(182, 15)
                        .addBox(-3.3f, -3.3f, 0, 6.6f, 6.6f, 8), PartPose.offsetAndRotation(0, 0, 7, -0.24f, 0, 0));
        PartDefinition tail4 = tail3.addOrReplaceChild("tail4",
                CubeListBuilder.create().texOffs(182, 20)
                        .addBox(-2.9f, -2.9f, 0, 5.8f, 5.8f, 8), PartPose.offsetAndRotation(0, 0, 7, -0.24f, 0, 0));
        PartDefinition tail5 = tail4.addOrReplaceChild("tail5",
                CubeListBuilder.create().texOffs(182, 25)
                        .addBox(-2.5f, -2.5f, 0, 5, 5, 8), PartPose.offsetAndRotation(0, 0, 7, -0.24f, 0, 0));
        // The sting pivots at 8, the full depth of tail5, and pitches down 0.55 against the tail's
        // upward curl.
        tail5.addOrReplaceChild("sting",
                CubeListBuilder.create().texOffs(182, 36)
                        .addBox(-2.5f, -2.5f, 0, 5, 5, 12), PartPose.offsetAndRotation(0, 0, 8, 0.55f, 0, 0));
        return LayerDefinition.create(mesh, 256, 224);
    }

    /**
     * Adds one leg chain (coxa, femur, tibia, tarsus) to the thorax.
     * sign is +1 for the +X side and -1 for the -X side; c is the coxa yaw
     * for the +X side, mirrored for the -X side.
     */
    private static void legHi(PartDefinition thorax, int i, String s, float sign, float z, float c) {
        // The coxa pivots on the thorax side face (x = 7 * sign, the thorax half-width) and its
        // box runs from 0 to 6 or from -6 to 0 so it always grows outward; the texture row is 2 *
        // i, for example v = 6 for leg 3.
        PartDefinition coxa = thorax.addOrReplaceChild("coxa" + s,
                CubeListBuilder.create().texOffs(110, 2 * i)
                        .addBox(sign > 0 ? 0 : -6, -2.5f, -2.5f, 6, 5, 5),
                PartPose.offsetAndRotation(7 * sign, 0, z, 0, c * sign, -0.8f * sign));
        // The femur pivots at the coxa's far end (6 outward) and reaches 20 further; its built
        // roll of -0.6 * sign is the same value setupAnim writes when a leg is not lifting.
        PartDefinition femur = coxa.addOrReplaceChild("femur" + s,
                CubeListBuilder.create().texOffs(110, 20 + 5 * i)
                        .addBox(sign > 0 ? 0 : -20, -2, -2, 20, 4, 4),
                PartPose.offsetAndRotation(sign * 6, 0, 0, 0, sign * 0.12f, sign * -0.6f));
        // The tibia pivots at the femur's far end and its box runs 22 along local +Y; the 1.36 *
        // sign roll swings it down from the femur's line.
        PartDefinition tibia = femur.addOrReplaceChild("tibia" + s,
                CubeListBuilder.create().texOffs(110, 62 + 5 * i).addBox(-1.4f, 0, -1.4f, 2.8f, 22, 2.8f),
                PartPose.offsetAndRotation(sign * 20, 0, 0, 0, 0, sign * 1.36f));
        // The tarsus hangs from the tibia's end (y 22) and its box runs 4 along -Z, pitched 0.3
        // about x.
        tibia.addOrReplaceChild("tarsus" + s,
                CubeListBuilder.create().texOffs(110, 104 + 2 * i).addBox(-1, 0, -4, 2, 2, 4),
                PartPose.offsetAndRotation(0, 22, 0, 0.3f, 0, 0));
    }

    /**
     * Called before rendering; every value it sets replaces the previous frame's outright, so
     * nothing accumulates between frames.
     */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float age, float yHeadRot, float xHeadRot) {
        // alternating gait: the two leg groups swing half a cycle apart
        for (int i = 0; i < 8; i++) {
            ModelPart f = femurSeg(i);
            if (f == null) continue;
            float side = (i % 2 == 0) ? 1f : -1f;
            // Group A is legs 0, 3, 4 and 7, group B is 1, 2, 5 and 6: each left-right pair is
            // split and groups alternate along each side, giving the two alternating groups;
            // adding PI to group B's phase negates its cosine.
            boolean groupA = ((i / 2) + (i % 2)) % 2 == 0;
            // swing lies in [-limbSwingAmount, limbSwingAmount], for example 0.8 * cos(0) = 0.8
            // for group A at limbSwing 0 with amount 0.8.
            float swing = Mth.cos(limbSwing * 0.95f + (groupA ? 0f : (float) Math.PI)) * limbSwingAmount;
            // femur lifts only on the positive half of the swing
            f.zRot = side * (-0.6f - Math.max(0f, swing) * 0.22f);
        }
        // yHeadRot is taken in degrees and scaled to 30 percent in radians, so a 90 degree head
        // turn gives 1.571 * 0.3, about 0.471 rad.
        head.yRot = yHeadRot * ((float) Math.PI / 180f) * 0.3f;
        // Both fangs get the same pitch, oscillating between 0.30 and 0.54 with a period of 2 * PI
        // / 0.16, about 39.3 units of age.
        fang0.xRot = 0.42f + Mth.sin(age * 0.16f) * 0.12f;
        fang1.xRot = 0.42f + Mth.sin(age * 0.16f) * 0.12f;
        // tail sways slowly, each segment lagging the one before it
        for (int i = 0; i < 6; i++) {
            ModelPart t = tailSeg(i);
            if (t == null) continue;
            // The base pitch matches what createBodyLayer built, so the sway of at most 0.07 stays
            // centred on the rest curl; each later segment is 0.3 rad behind in phase, and one
            // cycle takes about 157 units of age.
            t.xRot = (i == 0 ? -0.42f : -0.24f) + Mth.sin(age * 0.04f - i * 0.3f) * 0.07f;
        }
        // body bobs with the gait
        abdomen.y = 13f + Mth.sin(limbSwing * 0.95f) * limbSwingAmount * 0.7f;
    }

    /**
     * Rendering only the abdomen draws every part, because it is the sole child of root and every
     * other part is nested below it.
     */
    @Override
    public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int light, int overlay, int colour) {
        abdomen.render(pose, buffer, light, overlay, colour);
    }

    /**
     * Maps a leg index to its femur field; any index outside 0 to 7 gives null, which the gait
     * loop skips.
     */
    private ModelPart femurSeg(int i) {
        return switch (i) {
            case 0 -> femur0;
            case 1 -> femur1;
            case 2 -> femur2;
            case 3 -> femur3;
            case 4 -> femur4;
            case 5 -> femur5;
            case 6 -> femur6;
            case 7 -> femur7;
            default -> null;
        };
    }

    /**
     * Maps a segment index to tail0 through tail5; the sting has no index here, so the sway loop
     * never touches it, and any other value gives null.
     */
    private ModelPart tailSeg(int i) {
        return switch (i) {
            case 0 -> tail0;
            case 1 -> tail1;
            case 2 -> tail2;
            case 3 -> tail3;
            case 4 -> tail4;
            case 5 -> tail5;
            default -> null;
        };
    }
}
