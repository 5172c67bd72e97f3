/*
 * Builds and animates a many-part entity model. createBodyLayer declares a named tree of boxes
 * rooted at waist, and the constructor looks each named part up again from the baked tree into a
 * field. setupAnim rewrites a few rotations each frame, and renderToBuffer draws the whole tree
 * from the waist down. The string names tie the two halves together, so a part renamed or moved to
 * another parent in createBodyLayer must get the same change in the constructor's getChild path.
 * setupAnim assigns absolute rotations instead of adding to them, so it restates the rest values
 * baked into the layer for every part it touches.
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
 * Swarmfather model (texture 256x256).
 * <p>Root "waist" sits 14/16 up; the chest carries head, arms and the ring of
 * {@code gu} cubes, the waist carries the segmented abdomen with its eight legs.
 */
public class SwarmfatherModel<T extends Entity> extends EntityModel<T> {
    /**
     * waist is the single child of the root and every other part hangs below it, which is why
     * rendering waist alone draws the full model.
     */
    private final ModelPart waist, chest;
    private final ModelPart neck, head, jaw, hair0, hair1, hair2, hair3, hair4;
    private final ModelPart shoulder0, upper0, lower0, hand0, worm0_0, worm0_1, worm0_2, shoulder1, upper1, lower1, hand1, worm1_0, worm1_1, worm1_2;
    /**
     * The abdomen segments nest in a chain, each the child of the one before. A rotation on
     * abdomen0 therefore carries every later segment, plate, the stinger and the legs fixed to
     * those segments.
     */
    private final ModelPart abdomen0, plate0, abdomen1, plate1, abdomen2, plate2, abdomen3, plate3, abdomen4, plate4, stinger;
    /**
     * Leg parts by index: coxa i, femur i and tibia i form one leg, with even indices on the +x
     * side and odd indices mirrored on the -x side.
     */
    private final ModelPart coxa0, femur0, tibia0, coxa1, femur1, tibia1, coxa2, femur2, tibia2, coxa3, femur3, tibia3, coxa4, femur4, tibia4, coxa5, femur5, tibia5, coxa6, femur6, tibia6, coxa7, femur7, tibia7;
    /**
     * The gu cubes are children of chest and get no rotation in setupAnim, so they move only with
     * the chest sway.
     */
    private final ModelPart gu0, gu1, gu2, gu3, gu4, gu5, gu6, gu7, gu8, gu9;

    /**
     * Each part is resolved by walking the same parent path that createBodyLayer used, so root
     * must be the part baked from that layer definition; a name missing at any step makes the
     * lookup fail.
     */
    public SwarmfatherModel(ModelPart root) {
        this.waist = root.getChild("waist");
        this.chest = this.waist.getChild("chest");
        this.neck = this.chest.getChild("neck");
        this.head = this.neck.getChild("head");
        this.jaw = this.head.getChild("jaw");
        this.hair0 = this.head.getChild("hair0");
        this.hair1 = this.head.getChild("hair1");
        this.hair2 = this.head.getChild("hair2");
        this.hair3 = this.head.getChild("hair3");
        this.hair4 = this.head.getChild("hair4");
        this.shoulder0 = this.chest.getChild("shoulder0");
        this.upper0 = this.shoulder0.getChild("upper0");
        this.lower0 = this.upper0.getChild("lower0");
        this.hand0 = this.lower0.getChild("hand0");
        this.worm0_0 = this.lower0.getChild("worm0_0");
        this.worm0_1 = this.lower0.getChild("worm0_1");
        this.worm0_2 = this.lower0.getChild("worm0_2");
        this.shoulder1 = this.chest.getChild("shoulder1");
        this.upper1 = this.shoulder1.getChild("upper1");
        this.lower1 = this.upper1.getChild("lower1");
        this.hand1 = this.lower1.getChild("hand1");
        this.worm1_0 = this.lower1.getChild("worm1_0");
        this.worm1_1 = this.lower1.getChild("worm1_1");
        this.worm1_2 = this.lower1.getChild("worm1_2");
        // abdomen1 to abdomen4 are fetched from their predecessor, not from waist, because that is
        // how they are nested in the layer.
        this.abdomen0 = this.waist.getChild("abdomen0");
        this.plate0 = this.abdomen0.getChild("plate0");
        this.abdomen1 = this.abdomen0.getChild("abdomen1");
        this.plate1 = this.abdomen1.getChild("plate1");
        this.abdomen2 = this.abdomen1.getChild("abdomen2");
        this.plate2 = this.abdomen2.getChild("plate2");
        this.abdomen3 = this.abdomen2.getChild("abdomen3");
        this.plate3 = this.abdomen3.getChild("plate3");
        this.abdomen4 = this.abdomen3.getChild("abdomen4");
        this.plate4 = this.abdomen4.getChild("plate4");
        this.stinger = this.abdomen4.getChild("stinger");
        // There are two coxae per segment: coxa0 and coxa1 sit on abdomen0, 2 and 3 on abdomen1, 4
        // and 5 on abdomen2, 6 and 7 on abdomen3, and abdomen4 carries none.
        this.coxa0 = this.abdomen0.getChild("coxa0");
        this.femur0 = this.coxa0.getChild("femur0");
        this.tibia0 = this.femur0.getChild("tibia0");
        this.coxa1 = this.abdomen0.getChild("coxa1");
        this.femur1 = this.coxa1.getChild("femur1");
        this.tibia1 = this.femur1.getChild("tibia1");
        this.coxa2 = this.abdomen1.getChild("coxa2");
        this.femur2 = this.coxa2.getChild("femur2");
        this.tibia2 = this.femur2.getChild("tibia2");
        this.coxa3 = this.abdomen1.getChild("coxa3");
        this.femur3 = this.coxa3.getChild("femur3");
        this.tibia3 = this.femur3.getChild("tibia3");
        this.coxa4 = this.abdomen2.getChild("coxa4");
        this.femur4 = this.coxa4.getChild("femur4");
        this.tibia4 = this.femur4.getChild("tibia4");
        this.coxa5 = this.abdomen2.getChild("coxa5");
        this.femur5 = this.coxa5.getChild("femur5");
        this.tibia5 = this.femur5.getChild("tibia5");
        this.coxa6 = this.abdomen3.getChild("coxa6");
        this.femur6 = this.coxa6.getChild("femur6");
        this.tibia6 = this.femur6.getChild("tibia6");
        this.coxa7 = this.abdomen3.getChild("coxa7");
        this.femur7 = this.coxa7.getChild("femur7");
        this.tibia7 = this.femur7.getChild("tibia7");
        this.gu0 = this.chest.getChild("gu0");
        this.gu1 = this.chest.getChild("gu1");
        this.gu2 = this.chest.getChild("gu2");
        this.gu3 = this.chest.getChild("gu3");
        this.gu4 = this.chest.getChild("gu4");
        this.gu5 = this.chest.getChild("gu5");
        this.gu6 = this.chest.getChild("gu6");
        this.gu7 = this.chest.getChild("gu7");
        this.gu8 = this.chest.getChild("gu8");
        this.gu9 = this.chest.getChild("gu9");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition def = mesh.getRoot();

        // In model space y grows downward, so the box spanning y -7 to 0 rises 7 units above the
        // waist pivot.
        PartDefinition waist = def.addOrReplaceChild("waist", CubeListBuilder.create().texOffs(0, 0).addBox(-5.0F, -7.0F, -3.0F, 10.0F, 7.0F, 6.0F), PartPose.offset(0.0F, 14.0F, 0.0F));
        // The chest pivot at y -7 sits on the top face of the waist box. The neck at -9 and the
        // head at -3 repeat this: each pivot is placed at the top of its parent's box height, so
        // the stack stays touching.
        PartDefinition chest = waist.addOrReplaceChild("chest", CubeListBuilder.create().texOffs(0, 18).addBox(-6.5F, -9.0F, -4.0F, 13.0F, 9.0F, 8.0F), PartPose.offset(0.0F, -7.0F, 0.0F));
        PartDefinition neck = chest.addOrReplaceChild("neck", CubeListBuilder.create().texOffs(0, 42).addBox(-2.5F, -3.0F, -2.5F, 5.0F, 3.0F, 5.0F), PartPose.offset(0.0F, -9.0F, 0.0F));
        PartDefinition head = neck.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 54).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F), PartPose.offset(0.0F, -3.0F, 0.0F));
        // The jaw box reaches 5 units toward -z from a pivot already 2 units forward of the head
        // centre, so it sticks out past the head's front face at -4.
        head.addOrReplaceChild("jaw", CubeListBuilder.create().texOffs(0, 80).addBox(-3.0F, 0.0F, -5.0F, 6.0F, 2.0F, 5.0F), PartPose.offset(0.0F, -1.0F, -2.0F));
        // Five strands sit at x -3, -1.5, 0, 1.5 and 3 on the top front edge of the head. yRot and
        // zRot change sign with x and grow toward the ends, so the fringe fans out symmetrically;
        // the middle strand has no yaw or roll.
        head.addOrReplaceChild("hair0", CubeListBuilder.create().texOffs(0, 96).addBox(-1.2F, 0.0F, -0.8F, 2.4F, 11.0F, 1.6F), PartPose.offsetAndRotation(-3.0F, -8.0F, -3.5F, 0.06F, -0.10F, -0.12F));
        head.addOrReplaceChild("hair1", CubeListBuilder.create().texOffs(0, 99).addBox(-1.2F, 0.0F, -0.8F, 2.4F, 11.0F, 1.6F), PartPose.offsetAndRotation(-1.5F, -8.0F, -3.5F, 0.06F, -0.05F, -0.06F));
        head.addOrReplaceChild("hair2", CubeListBuilder.create().texOffs(0, 102).addBox(-1.2F, 0.0F, -0.8F, 2.4F, 11.0F, 1.6F), PartPose.offsetAndRotation(0.0F, -8.0F, -3.5F, 0.06F, 0.00F, 0.00F));
        head.addOrReplaceChild("hair3", CubeListBuilder.create().texOffs(0, 105).addBox(-1.2F, 0.0F, -0.8F, 2.4F, 11.0F, 1.6F), PartPose.offsetAndRotation(1.5F, -8.0F, -3.5F, 0.06F, 0.05F, 0.06F));
        head.addOrReplaceChild("hair4", CubeListBuilder.create().texOffs(0, 108).addBox(-1.2F, 0.0F, -0.8F, 2.4F, 11.0F, 1.6F), PartPose.offsetAndRotation(3.0F, -8.0F, -3.5F, 0.06F, 0.10F, 0.12F));

        // The shoulders sit at x ±6.5, the chest box's side faces, and 7 units above the chest
        // pivot. Arm 1 mirrors arm 0 with x and zRot negated and reuses the same texture offsets.
        PartDefinition shoulder0 = chest.addOrReplaceChild("shoulder0", CubeListBuilder.create().texOffs(58, 0).addBox(-3.0F, -3.0F, -3.0F, 6.0F, 6.0F, 6.0F), PartPose.offset(6.5F, -7.0F, 0.0F));
        PartDefinition upper0 = shoulder0.addOrReplaceChild("upper0", CubeListBuilder.create().texOffs(58, 16).addBox(-2.5F, 0.0F, -2.5F, 5.0F, 13.0F, 5.0F), PartPose.offsetAndRotation(1.0F, 2.0F, 0.0F, 0.10F, 0.00F, -0.12F));
        // lower0 pivots at y 13, the bottom of upper0's 13-long box, and hand0 at y 12, the bottom
        // of lower0's box, so each segment hangs from the end of the one above it.
        PartDefinition lower0 = upper0.addOrReplaceChild("lower0", CubeListBuilder.create().texOffs(58, 40).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F), PartPose.offsetAndRotation(0.0F, 13.0F, 0.0F, 0.16F, 0.00F, 0.06F));
        lower0.addOrReplaceChild("hand0", CubeListBuilder.create().texOffs(58, 62).addBox(-2.5F, 0.0F, -3.0F, 5.0F, 4.0F, 6.0F), PartPose.offset(0.0F, 12.0F, 0.0F));
        // The three worm bands sit 3.5 apart (y 2, 5.5, 9) at z -2.2, just in front of the lower
        // arm's front face at -2.
        lower0.addOrReplaceChild("worm0_0", CubeListBuilder.create().texOffs(58, 78).addBox(-2.2F, 0.0F, -0.6F, 4.4F, 1.4F, 1.2F), PartPose.offset(0.0F, 2.0F, -2.2F));
        lower0.addOrReplaceChild("worm0_1", CubeListBuilder.create().texOffs(58, 81).addBox(-2.2F, 0.0F, -0.6F, 4.4F, 1.4F, 1.2F), PartPose.offset(0.0F, 5.5F, -2.2F));
        lower0.addOrReplaceChild("worm0_2", CubeListBuilder.create().texOffs(58, 84).addBox(-2.2F, 0.0F, -0.6F, 4.4F, 1.4F, 1.2F), PartPose.offset(0.0F, 9.0F, -2.2F));

        PartDefinition shoulder1 = chest.addOrReplaceChild("shoulder1", CubeListBuilder.create().texOffs(58, 0).addBox(-3.0F, -3.0F, -3.0F, 6.0F, 6.0F, 6.0F), PartPose.offset(-6.5F, -7.0F, 0.0F));
        PartDefinition upper1 = shoulder1.addOrReplaceChild("upper1", CubeListBuilder.create().texOffs(58, 16).addBox(-2.5F, 0.0F, -2.5F, 5.0F, 13.0F, 5.0F), PartPose.offsetAndRotation(-1.0F, 2.0F, 0.0F, 0.10F, 0.00F, 0.12F));
        PartDefinition lower1 = upper1.addOrReplaceChild("lower1", CubeListBuilder.create().texOffs(58, 40).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F), PartPose.offsetAndRotation(0.0F, 13.0F, 0.0F, 0.16F, 0.00F, -0.06F));
        lower1.addOrReplaceChild("hand1", CubeListBuilder.create().texOffs(58, 62).addBox(-2.5F, 0.0F, -3.0F, 5.0F, 4.0F, 6.0F), PartPose.offset(0.0F, 12.0F, 0.0F));
        lower1.addOrReplaceChild("worm1_0", CubeListBuilder.create().texOffs(58, 78).addBox(-2.2F, 0.0F, -0.6F, 4.4F, 1.4F, 1.2F), PartPose.offset(0.0F, 2.0F, -2.2F));
        lower1.addOrReplaceChild("worm1_1", CubeListBuilder.create().texOffs(58, 81).addBox(-2.2F, 0.0F, -0.6F, 4.4F, 1.4F, 1.2F), PartPose.offset(0.0F, 5.5F, -2.2F));
        lower1.addOrReplaceChild("worm1_2", CubeListBuilder.create().texOffs(58, 84).addBox(-2.2F, 0.0F, -0.6F, 4.4F, 1.4F, 1.2F), PartPose.offset(0.0F, 9.0F, -2.2F));

        // abdomen0 is pivoted 2 units behind the waist centre and extends toward +z. Its xRot of
        // 0.10 is the rest value that setupAnim swings around.
        PartDefinition abdomen0 = waist.addOrReplaceChild("abdomen0", CubeListBuilder.create().texOffs(110, 0).addBox(-6.5F, -6.5F, 0.0F, 13.0F, 13.0F, 8.0F), PartPose.offsetAndRotation(0.0F, 3.0F, 2.0F, 0.10F, 0.0F, 0.0F));
        // Each plate is 2 units wider than its segment and pivots at that segment's top face (y
        // equals minus half the segment height), so it overhangs 1 unit on each side.
        abdomen0.addOrReplaceChild("plate0", CubeListBuilder.create().texOffs(110, 30).addBox(-7.5F, -2.0F, -1.0F, 15.0F, 3.0F, 8.0F), PartPose.offset(0.0F, -6.5F, 1.0F));
        // Each following segment pivots at z 7 inside an 8-deep parent box, so neighbours overlap
        // by 1. Widths shrink 1.25 per step: 13, 11.75, 10.5, 9.25, 8. The extra 0.06 xRot adds to
        // the parent's, so the tail curls progressively; abdomen4 ends up at 0.10 + 4 × 0.06 =
        // 0.34 rad relative to the waist.
        PartDefinition abdomen1 = abdomen0.addOrReplaceChild("abdomen1", CubeListBuilder.create().texOffs(110, 5).addBox(-5.875F, -5.875F, 0.0F, 11.75F, 11.75F, 8.0F), PartPose.offsetAndRotation(0.0F, 0.0F, 7.0F, 0.06F, 0.0F, 0.0F));
        abdomen1.addOrReplaceChild("plate1", CubeListBuilder.create().texOffs(110, 35).addBox(-6.875F, -2.0F, -1.0F, 13.75F, 3.0F, 8.0F), PartPose.offset(0.0F, -5.875F, 1.0F));
        PartDefinition abdomen2 = abdomen1.addOrReplaceChild("abdomen2", CubeListBuilder.create().texOffs(110, 10).addBox(-5.25F, -5.25F, 0.0F, 10.5F, 10.5F, 8.0F), PartPose.offsetAndRotation(0.0F, 0.0F, 7.0F, 0.06F, 0.0F, 0.0F));
        abdomen2.addOrReplaceChild("plate2", CubeListBuilder.create().texOffs(110, 40).addBox(-6.25F, -2.0F, -1.0F, 12.5F, 3.0F, 8.0F), PartPose.offset(0.0F, -5.25F, 1.0F));
        PartDefinition abdomen3 = abdomen2.addOrReplaceChild("abdomen3", CubeListBuilder.create().texOffs(110, 15).addBox(-4.625F, -4.625F, 0.0F, 9.25F, 9.25F, 8.0F), PartPose.offsetAndRotation(0.0F, 0.0F, 7.0F, 0.06F, 0.0F, 0.0F));
        abdomen3.addOrReplaceChild("plate3", CubeListBuilder.create().texOffs(110, 45).addBox(-5.625F, -2.0F, -1.0F, 11.25F, 3.0F, 8.0F), PartPose.offset(0.0F, -4.625F, 1.0F));
        PartDefinition abdomen4 = abdomen3.addOrReplaceChild("abdomen4", CubeListBuilder.create().texOffs(110, 20).addBox(-4.0F, -4.0F, 0.0F, 8.0F, 8.0F, 8.0F), PartPose.offsetAndRotation(0.0F, 0.0F, 7.0F, 0.06F, 0.0F, 0.0F));
        abdomen4.addOrReplaceChild("plate4", CubeListBuilder.create().texOffs(110, 50).addBox(-5.0F, -2.0F, -1.0F, 10.0F, 3.0F, 8.0F), PartPose.offset(0.0F, -4.0F, 1.0F));
        // The stinger pivots at z 8, the back face of abdomen4, and its -0.2 xRot is the rest
        // value that setupAnim oscillates around.
        abdomen4.addOrReplaceChild("stinger", CubeListBuilder.create().texOffs(110, 60).addBox(-2.0F, -2.0F, 0.0F, 4.0F, 4.0F, 14.0F), PartPose.offsetAndRotation(0.0F, 0.0F, 8.0F, -0.2F, 0.0F, 0.0F));

        // legs: coxa/femur/tibia chains, one pair per front abdomen segment; the tibia is a child of the femur, so the two move as one jointed chain
        PartDefinition coxa0 = abdomen0.addOrReplaceChild("coxa0", CubeListBuilder.create().texOffs(168, 0).addBox(0.0F, -2.0F, -2.0F, 5.0F, 4.0F, 4.0F), PartPose.offsetAndRotation(6.0F, 0.0F, -1.0F, 0.0F, -0.5F, -0.7F));
        // The femur pivots at x 5, the outer end of the 5-long coxa box, and the tibia at x 17,
        // the end of the femur, so the chain stays connected. The tibia's zRot of 1.3 bends it
        // sharply down from the femur tip.
        PartDefinition femur0 = coxa0.addOrReplaceChild("femur0", CubeListBuilder.create().texOffs(168, 20).addBox(0.0F, -1.5F, -1.5F, 17.0F, 3.0F, 3.0F), PartPose.offsetAndRotation(5.0F, 0.0F, 0.0F, 0.0F, 0.14F, -0.55F));
        femur0.addOrReplaceChild("tibia0", CubeListBuilder.create().texOffs(168, 56).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 19.0F, 2.0F), PartPose.offsetAndRotation(17.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.3F));
        // Odd legs mirror even ones: their boxes extend toward -x, their pivots use negated x, and
        // their yRot and zRot change sign.
        PartDefinition coxa1 = abdomen0.addOrReplaceChild("coxa1", CubeListBuilder.create().texOffs(168, 2).addBox(-5.0F, -2.0F, -2.0F, 5.0F, 4.0F, 4.0F), PartPose.offsetAndRotation(-6.0F, 0.0F, -1.0F, 0.0F, 0.5F, 0.7F));
        PartDefinition femur1 = coxa1.addOrReplaceChild("femur1", CubeListBuilder.create().texOffs(168, 24).addBox(-17.0F, -1.5F, -1.5F, 17.0F, 3.0F, 3.0F), PartPose.offsetAndRotation(-5.0F, 0.0F, 0.0F, 0.0F, -0.14F, 0.55F));
        femur1.addOrReplaceChild("tibia1", CubeListBuilder.create().texOffs(168, 60).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 19.0F, 2.0F), PartPose.offsetAndRotation(-17.0F, 0.0F, 0.0F, 0.0F, 0.0F, -1.3F));

        // Coxa yaw varies by pair; on the even side it runs -0.5, -0.14, 0.22, 0.58 from abdomen0
        // to abdomen3, so the legs fan out along the body. The femur and tibia poses are identical
        // for every pair.
        PartDefinition coxa2 = abdomen1.addOrReplaceChild("coxa2", CubeListBuilder.create().texOffs(168, 4).addBox(0.0F, -2.0F, -2.0F, 5.0F, 4.0F, 4.0F), PartPose.offsetAndRotation(6.0F, 0.0F, -1.0F, 0.0F, -0.14F, -0.7F));
        PartDefinition femur2 = coxa2.addOrReplaceChild("femur2", CubeListBuilder.create().texOffs(168, 28).addBox(0.0F, -1.5F, -1.5F, 17.0F, 3.0F, 3.0F), PartPose.offsetAndRotation(5.0F, 0.0F, 0.0F, 0.0F, 0.14F, -0.55F));
        femur2.addOrReplaceChild("tibia2", CubeListBuilder.create().texOffs(168, 64).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 19.0F, 2.0F), PartPose.offsetAndRotation(17.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.3F));
        PartDefinition coxa3 = abdomen1.addOrReplaceChild("coxa3", CubeListBuilder.create().texOffs(168, 6).addBox(-5.0F, -2.0F, -2.0F, 5.0F, 4.0F, 4.0F), PartPose.offsetAndRotation(-6.0F, 0.0F, -1.0F, 0.0F, 0.14F, 0.7F));
        PartDefinition femur3 = coxa3.addOrReplaceChild("femur3", CubeListBuilder.create().texOffs(168, 32).addBox(-17.0F, -1.5F, -1.5F, 17.0F, 3.0F, 3.0F), PartPose.offsetAndRotation(-5.0F, 0.0F, 0.0F, 0.0F, -0.14F, 0.55F));
        femur3.addOrReplaceChild("tibia3", CubeListBuilder.create().texOffs(168, 68).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 19.0F, 2.0F), PartPose.offsetAndRotation(-17.0F, 0.0F, 0.0F, 0.0F, 0.0F, -1.3F));

        PartDefinition coxa4 = abdomen2.addOrReplaceChild("coxa4", CubeListBuilder.create().texOffs(168, 8).addBox(0.0F, -2.0F, -2.0F, 5.0F, 4.0F, 4.0F), PartPose.offsetAndRotation(6.0F, 0.0F, -1.0F, 0.0F, 0.22F, -0.7F));
        PartDefinition femur4 = coxa4.addOrReplaceChild("femur4", CubeListBuilder.create().texOffs(168, 36).addBox(0.0F, -1.5F, -1.5F, 17.0F, 3.0F, 3.0F), PartPose.offsetAndRotation(5.0F, 0.0F, 0.0F, 0.0F, 0.14F, -0.55F));
        femur4.addOrReplaceChild("tibia4", CubeListBuilder.create().texOffs(168, 72).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 19.0F, 2.0F), PartPose.offsetAndRotation(17.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.3F));
        PartDefinition coxa5 = abdomen2.addOrReplaceChild("coxa5", CubeListBuilder.create().texOffs(168, 10).addBox(-5.0F, -2.0F, -2.0F, 5.0F, 4.0F, 4.0F), PartPose.offsetAndRotation(-6.0F, 0.0F, -1.0F, 0.0F, -0.22F, 0.7F));
        PartDefinition femur5 = coxa5.addOrReplaceChild("femur5", CubeListBuilder.create().texOffs(168, 40).addBox(-17.0F, -1.5F, -1.5F, 17.0F, 3.0F, 3.0F), PartPose.offsetAndRotation(-5.0F, 0.0F, 0.0F, 0.0F, -0.14F, 0.55F));
        femur5.addOrReplaceChild("tibia5", CubeListBuilder.create().texOffs(168, 76).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 19.0F, 2.0F), PartPose.offsetAndRotation(-17.0F, 0.0F, 0.0F, 0.0F, 0.0F, -1.3F));

        PartDefinition coxa6 = abdomen3.addOrReplaceChild("coxa6", CubeListBuilder.create().texOffs(168, 12).addBox(0.0F, -2.0F, -2.0F, 5.0F, 4.0F, 4.0F), PartPose.offsetAndRotation(6.0F, 0.0F, -1.0F, 0.0F, 0.58F, -0.7F));
        PartDefinition femur6 = coxa6.addOrReplaceChild("femur6", CubeListBuilder.create().texOffs(168, 44).addBox(0.0F, -1.5F, -1.5F, 17.0F, 3.0F, 3.0F), PartPose.offsetAndRotation(5.0F, 0.0F, 0.0F, 0.0F, 0.14F, -0.55F));
        femur6.addOrReplaceChild("tibia6", CubeListBuilder.create().texOffs(168, 80).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 19.0F, 2.0F), PartPose.offsetAndRotation(17.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.3F));
        PartDefinition coxa7 = abdomen3.addOrReplaceChild("coxa7", CubeListBuilder.create().texOffs(168, 14).addBox(-5.0F, -2.0F, -2.0F, 5.0F, 4.0F, 4.0F), PartPose.offsetAndRotation(-6.0F, 0.0F, -1.0F, 0.0F, -0.58F, 0.7F));
        PartDefinition femur7 = coxa7.addOrReplaceChild("femur7", CubeListBuilder.create().texOffs(168, 48).addBox(-17.0F, -1.5F, -1.5F, 17.0F, 3.0F, 3.0F), PartPose.offsetAndRotation(-5.0F, 0.0F, 0.0F, 0.0F, -0.14F, 0.55F));
        femur7.addOrReplaceChild("tibia7", CubeListBuilder.create().texOffs(168, 84).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 19.0F, 2.0F), PartPose.offsetAndRotation(-17.0F, 0.0F, 0.0F, 0.0F, 0.0F, -1.3F));

        // gu: ten small cubes set in a ring around the chest
        chest.addOrReplaceChild("gu0", CubeListBuilder.create().texOffs(220, 0).addBox(-1.0F, -1.0F, -1.6F, 2.0F, 2.0F, 3.2F), PartPose.offset(7.0F, -4.0F, 0.0F));
        // Poses follow an angle θ = k·π/5 for cube gu k: x = 7·cos θ, y = -4 + 4·sin θ, yRot = -θ
        // and zRot = 0.4·θ, giving an ellipse 7 wide and 4 tall in chest space. For gu1, θ is
        // about 0.628, giving x 5.663, y -1.649, yRot -0.628 and zRot 0.251. The z offsets are set
        // per cube rather than by this formula.
        chest.addOrReplaceChild("gu1", CubeListBuilder.create().texOffs(220, 3).addBox(-1.0F, -1.0F, -1.6F, 2.0F, 2.0F, 3.2F), PartPose.offsetAndRotation(5.663119F, -1.648859F, 3.94338F, 0.0F, -0.62831855F, 0.25132743F));
        chest.addOrReplaceChild("gu2", CubeListBuilder.create().texOffs(220, 6).addBox(-1.0F, -1.0F, -1.6F, 2.0F, 2.0F, 3.2F), PartPose.offsetAndRotation(2.163119F, -0.19577393F, 3.7994757F, 0.0F, -1.2566371F, 0.50265485F));
        chest.addOrReplaceChild("gu3", CubeListBuilder.create().texOffs(220, 9).addBox(-1.0F, -1.0F, -1.6F, 2.0F, 2.0F, 3.2F), PartPose.offsetAndRotation(-2.163119F, -0.19577393F, -0.28255734F, 0.0F, -1.8849556F, 0.75398225F));
        chest.addOrReplaceChild("gu4", CubeListBuilder.create().texOffs(220, 12).addBox(-1.0F, -1.0F, -1.6F, 2.0F, 2.0F, 3.2F), PartPose.offsetAndRotation(-5.663119F, -1.648859F, -4.0717216F, 0.0F, -2.5132742F, 1.0053097F));
        chest.addOrReplaceChild("gu5", CubeListBuilder.create().texOffs(220, 15).addBox(-1.0F, -1.0F, -1.6F, 2.0F, 2.0F, 3.2F), PartPose.offsetAndRotation(-7.0F, -4.0F, -3.6405764F, 0.0F, -3.1415927F, 1.2566371F));
        chest.addOrReplaceChild("gu6", CubeListBuilder.create().texOffs(220, 18).addBox(-1.0F, -1.0F, -1.6F, 2.0F, 2.0F, 3.2F), PartPose.offsetAndRotation(-5.663119F, -6.351141F, 0.56399953F, 0.0F, -3.7699113F, 1.5079645F));
        chest.addOrReplaceChild("gu7", CubeListBuilder.create().texOffs(220, 21).addBox(-1.0F, -1.0F, -1.6F, 2.0F, 2.0F, 3.2F), PartPose.offsetAndRotation(-2.163119F, -7.804226F, 4.1839943F, 0.0F, -4.3982296F, 1.7592919F));
        chest.addOrReplaceChild("gu8", CubeListBuilder.create().texOffs(220, 24).addBox(-1.0F, -1.0F, -1.6F, 2.0F, 2.0F, 3.2F), PartPose.offsetAndRotation(2.163119F, -7.804226F, 3.4673095F, 0.0F, -5.0265484F, 2.0106194F));
        chest.addOrReplaceChild("gu9", CubeListBuilder.create().texOffs(220, 27).addBox(-1.0F, -1.0F, -1.6F, 2.0F, 2.0F, 3.2F), PartPose.offsetAndRotation(5.663119F, -6.351141F, -0.84321594F, 0.0F, -5.6548667F, 2.2619467F));

        // These dimensions must match the texture actually bound, or every texOffs above samples
        // the wrong pixels.
        return LayerDefinition.create(mesh, 256, 256);
    }

    @Override
    // head follows the look direction; legs and tail swing on the limb-swing clock; stinger flexes and the chest sways slightly with age
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float age, float netHeadYaw, float headPitch) {
        // Head rotation is set only here and uses 60 percent of the yaw and 40 percent of the
        // pitch. For example, a netHeadYaw of 50 degrees gives 50 × 0.01745 × 0.6 ≈ 0.52 rad.
        this.head.yRot = netHeadYaw * Mth.DEG_TO_RAD * 0.6F;
        this.head.xRot = headPitch * Mth.DEG_TO_RAD * 0.4F;
        // The sway has an amplitude of 0.03 rad and a period of 2π / 0.05 ≈ 126 age units. Because
        // the chest parents the neck, head, arms and gu cubes, all of them sway with it.
        this.chest.xRot = Mth.sin(age * 0.05F) * 0.03F;

        // legs: each femur keeps its outward roll and lifts a little further on the forward half of its swing
        for (int i = 0; i < 8; i++) {
            // zRot is overwritten on every frame, so the lift never accumulates; the femur's yRot
            // keeps its layer value.
            ModelPart femur = femurSeg(i);
            if (femur == null) continue;
            // The sign mirrors both the rest roll and the lift for the odd legs on the -x side.
            float outward = (i % 2 == 0) ? 1.0F : -1.0F;
            // two alternating groups: neighbouring legs along a side and across the body are in counter-phase
            boolean groupA = ((i / 2 + i % 2) % 2) == 0;
            // Adding π negates the cosine. At limbSwing 0 and limbSwingAmount 1, group A has swing
            // 1 and lifts to ±0.75, while group B has swing -1, is clamped, and stays at ±0.55.
            float phase = limbSwing * 0.9F + (groupA ? 0.0F : Mth.PI);
            float swing = Mth.cos(phase) * limbSwingAmount;
            // At rest (swing <= 0) this reproduces the femur zRot from createBodyLayer: -0.55 on
            // even legs and 0.55 on odd legs. The lift term is mirrored with the side. At swing
            // = 1 the even legs reach -0.75 and the odd legs reach 0.75. Only the forward half of
            // the cosine contributes, because the backward half is clamped to 0.
            femur.zRot = outward * (-0.55F - Math.max(0.0F, swing) * 0.2F);
        }

        // tail: a small swing while walking plus an idle flex of the stinger
        this.abdomen0.xRot = 0.1F + Mth.sin(limbSwing * 0.9F) * limbSwingAmount * 0.1F;
        // The abdomen0 swing above uses sin at the legs' 0.9 rate, so it runs a quarter cycle off
        // the cosine that drives group A. It moves ±0.1 × limbSwingAmount about 0.1 and carries
        // every later segment and all eight legs with it. The stinger flexes between -0.32 and
        // -0.08 around its layer value of -0.2, whether or not the entity walks.
        this.stinger.xRot = -0.2F + Mth.sin(age * 0.07F) * 0.12F;
    }

    @Override
    public void renderToBuffer(PoseStack pose, VertexConsumer vertex, int light, int overlay, int color) {
        // Only waist is rendered; every other part descends from it, so each child is drawn with
        // its parents' transforms applied first.
        this.waist.render(pose, vertex, light, overlay, color);
    }

    // femur by leg index (even indices on one side, odd on the other), or null
    private ModelPart femurSeg(int i) {
        // Maps leg indices 0 to 7 to their femur fields, so the loop in setupAnim can treat all
        // eight legs alike; any other index yields null.
        return switch (i) {
            case 0 -> this.femur0;
            case 1 -> this.femur1;
            case 2 -> this.femur2;
            case 3 -> this.femur3;
            case 4 -> this.femur4;
            case 5 -> this.femur5;
            case 6 -> this.femur6;
            case 7 -> this.femur7;
            default -> null;
        };
    }
}
