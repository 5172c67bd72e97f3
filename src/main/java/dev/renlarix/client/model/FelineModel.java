/*
 * Builds and animates a four-legged creature model for the client renderer. createBodyLayer
 * describes every box, pivot and rest rotation as a named part tree rooted at chest. The
 * constructor takes the ModelPart baked from that layer and walks it by the same names to cache
 * each part. Each frame, setupAnim overwrites a few rotations from the entity's movement, head yaw
 * and age. renderToBuffer then draws chest, which carries the rest of the tree with it, so the
 * names used in the constructor and in createBodyLayer must stay in step.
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
 * Quadruped feline model: a chest > waist > hips torso chain, a head with a
 * fanned neck ruff, four clawed legs and a seven-segment tail.
 *
 * <p>The animator ({@link #setupAnim}) drives a sinusoidal trot gait, a slight
 * spine rock, head yaw and a tail wag.
 */
public class FelineModel<T extends Entity> extends EntityModel<T> {

    /**
     * Top of the part tree. Every other part descends from it, so rendering or moving it carries
     * the whole body.
     */
    private final ModelPart chest;
    /**
     * Its rest rotation is zero, so the value setupAnim writes is the whole spine tilt.
     */
    private final ModelPart waist;
    /**
     * Parent of both hind legs and the tail, so any waist rotation moves all of them together.
     */
    private final ModelPart hips;
    private final ModelPart blade0, blade1; // shoulder blade plates

    /**
     * Of the head parts only skull is animated, and only its yaw; the rest follow through the
     * hierarchy.
     */
    private final ModelPart neck, skull, muzzle, nose, jaw;
    private final ModelPart fang0, fang1;
    private final ModelPart ear0, eartip0, ear1, eartip1;
    private final ModelPart ruff0, ruff1, ruff2, ruff3, ruff4, ruff5;
    private final ModelPart ruff6, ruff7, ruff8, ruff9, ruff10;

    /**
     * setupAnim writes only fore0 and fore1 on the front legs; the forearm, paw and claws follow
     * as descendants.
     */
    private final ModelPart fore0, forearm0, paw0, fclaw0_0, fclaw0_1, fclaw0_2;
    private final ModelPart fore1, forearm1, paw1, fclaw1_0, fclaw1_1, fclaw1_2;
    /**
     * Only thigh0 and thigh1 are animated on the hind legs; the shin, hock, paw and claws keep
     * their baked angles relative to them.
     */
    private final ModelPart thigh0, shin0, hock0, hpaw0, hclaw0_0, hclaw0_1, hclaw0_2;
    private final ModelPart thigh1, shin1, hock1, hpaw1, hclaw1_0, hclaw1_1, hclaw1_2;

    /**
     * Each segment is a child of the one before it, and setupAnim sets the yaw of all seven.
     */
    private final ModelPart tail0, tail1, tail2, tail3, tail4, tail5, tail6;

    /**
     * Looks each part up along the same parent path that createBodyLayer built, since getChild
     * only searches one level. A name that is absent at that level makes getChild fail, so
     * renaming or reparenting a part in the layer needs the matching change here.
     */
    public FelineModel(ModelPart root) {
        chest = root.getChild("chest");
        waist = chest.getChild("waist");
        hips = waist.getChild("hips");
        blade0 = chest.getChild("blade0");
        blade1 = chest.getChild("blade1");
        neck = chest.getChild("neck");
        skull = neck.getChild("skull");
        muzzle = skull.getChild("muzzle");
        nose = muzzle.getChild("nose");
        jaw = skull.getChild("jaw");
        fang0 = skull.getChild("fang0");
        ear0 = skull.getChild("ear0");
        eartip0 = ear0.getChild("eartip0");
        fang1 = skull.getChild("fang1");
        ear1 = skull.getChild("ear1");
        eartip1 = ear1.getChild("eartip1");
        ruff0 = neck.getChild("ruff0");
        ruff1 = neck.getChild("ruff1");
        ruff2 = neck.getChild("ruff2");
        ruff3 = neck.getChild("ruff3");
        ruff4 = neck.getChild("ruff4");
        ruff5 = neck.getChild("ruff5");
        ruff6 = neck.getChild("ruff6");
        ruff7 = neck.getChild("ruff7");
        ruff8 = neck.getChild("ruff8");
        ruff9 = neck.getChild("ruff9");
        ruff10 = neck.getChild("ruff10");
        fore0 = chest.getChild("fore0");
        forearm0 = fore0.getChild("forearm0");
        paw0 = forearm0.getChild("paw0");
        fclaw0_0 = paw0.getChild("fclaw0_0");
        fclaw0_1 = paw0.getChild("fclaw0_1");
        fclaw0_2 = paw0.getChild("fclaw0_2");
        fore1 = chest.getChild("fore1");
        forearm1 = fore1.getChild("forearm1");
        paw1 = forearm1.getChild("paw1");
        fclaw1_0 = paw1.getChild("fclaw1_0");
        fclaw1_1 = paw1.getChild("fclaw1_1");
        fclaw1_2 = paw1.getChild("fclaw1_2");
        thigh0 = hips.getChild("thigh0");
        shin0 = thigh0.getChild("shin0");
        hock0 = shin0.getChild("hock0");
        hpaw0 = hock0.getChild("hpaw0");
        hclaw0_0 = hpaw0.getChild("hclaw0_0");
        hclaw0_1 = hpaw0.getChild("hclaw0_1");
        hclaw0_2 = hpaw0.getChild("hclaw0_2");
        thigh1 = hips.getChild("thigh1");
        shin1 = thigh1.getChild("shin1");
        hock1 = shin1.getChild("hock1");
        hpaw1 = hock1.getChild("hpaw1");
        hclaw1_0 = hpaw1.getChild("hclaw1_0");
        hclaw1_1 = hpaw1.getChild("hclaw1_1");
        hclaw1_2 = hpaw1.getChild("hclaw1_2");
        tail0 = hips.getChild("tail0");
        tail1 = tail0.getChild("tail1");
        tail2 = tail1.getChild("tail2");
        tail3 = tail2.getChild("tail3");
        tail4 = tail3.getChild("tail4");
        tail5 = tail4.getChild("tail5");
        tail6 = tail5.getChild("tail6");
    }

    /**
     * Offsets are in the parent's frame and mostly land on a face of the parent's box, so segments
     * meet end to end. For example, waist sits at z 10, the back face of the chest box that spans
     * z -10 to 10, and hips sits at z 14, the end of the 14-long waist.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition defs = new MeshDefinition();
        PartDefinition root = defs.getRoot();

        // ---- torso: chest (root) > waist > hips ----
        PartDefinition chest = root.addOrReplaceChild("chest",
                CubeListBuilder.create().texOffs(0, 0).addBox(-7f, -7f, -10f, 14f, 14f, 20f),
                PartPose.offset(0f, 13f, -8f));
        PartDefinition waist = chest.addOrReplaceChild("waist",
                CubeListBuilder.create().texOffs(0, 38).addBox(-6f, -6f, 0f, 12f, 12f, 14f),
                PartPose.offset(0f, 1f, 10f));
        PartDefinition hips = waist.addOrReplaceChild("hips",
                CubeListBuilder.create().texOffs(0, 66).addBox(-6.5f, -6.5f, 0f, 13f, 13f, 12f),
                PartPose.offset(0f, 0f, 14f));

        // ---- shoulder plates ----
        chest.addOrReplaceChild("blade0",
                CubeListBuilder.create().texOffs(56, 0).addBox(-4f, -3f, -6f, 8f, 6f, 12f),
                PartPose.offsetAndRotation(5f, -6f, -4f, 0f, 0f, 0.16f));
        // Mirror of blade0: the x offset and roll are negated. It uses the same texture offset, so
        // both plates sample the same texture region.
        chest.addOrReplaceChild("blade1",
                CubeListBuilder.create().texOffs(56, 0).addBox(-4f, -3f, -6f, 8f, 6f, 12f),
                PartPose.offsetAndRotation(-5f, -6f, -4f, 0f, 0f, -0.16f));

        // ---- neck + head (chain off chest) ----
        PartDefinition neck = chest.addOrReplaceChild("neck",
                CubeListBuilder.create().texOffs(56, 22).addBox(-5f, -5f, -9f, 10f, 10f, 10f),
                PartPose.offsetAndRotation(0f, -2f, -10f, -0.12f, 0f, 0f));
        // Sits at z -9, the front face of the neck box. Only pitch is set on both parts, so the
        // skull's 0.1 and the neck's -0.12 add exactly, leaving the head at -0.02 rad relative to
        // the chest at rest.
        PartDefinition skull = neck.addOrReplaceChild("skull",
                CubeListBuilder.create().texOffs(56, 46).addBox(-5f, -5f, -9f, 10f, 9f, 10f),
                PartPose.offsetAndRotation(0f, -1f, -9f, 0.1f, 0f, 0f));
        PartDefinition muzzle = skull.addOrReplaceChild("muzzle",
                CubeListBuilder.create().texOffs(56, 70).addBox(-3.5f, -3f, -7f, 7f, 5f, 7f),
                PartPose.offset(0f, 1f, -9f));
        // Placed at z -7, the front face of the 7-deep muzzle box, and raised 1 unit.
        muzzle.addOrReplaceChild("nose",
                CubeListBuilder.create().texOffs(56, 88).addBox(-2f, -1.5f, -2f, 4f, 3f, 2f),
                PartPose.offset(0f, -1f, -7f));
        // Pivots at y 4, the bottom face of the skull box (y -5 to 4), so the jaw box hangs below
        // the skull.
        skull.addOrReplaceChild("jaw",
                CubeListBuilder.create().texOffs(100, 0).addBox(-3f, 0f, -8f, 6f, 3f, 9f),
                PartPose.offsetAndRotation(0f, 4f, -8f, 0.1f, 0f, 0f));
        // fang1 mirrors this at x -2.2. Both hang from y 3, just above the skull box's lower edge,
        // with the same 0.1 pitch as the jaw.
        skull.addOrReplaceChild("fang0",
                CubeListBuilder.create().texOffs(100, 20).addBox(-0.75f, 0f, -1f, 1.5f, 6f, 2f),
                PartPose.offsetAndRotation(2.2f, 3f, -8f, 0.1f, 0f, 0f));
        // ear1 mirrors this ear with the x offset, yaw and roll negated, so both tilt outward from
        // the skull's top at y -5.
        PartDefinition ear0 = skull.addOrReplaceChild("ear0",
                CubeListBuilder.create().texOffs(100, 32).addBox(-1.75f, -5f, -1f, 3.5f, 5f, 2f),
                PartPose.offsetAndRotation(3.4f, -5f, -2f, -0.16f, 0.24f, 0.28f));
        // Attaches at y -5, the top of the 5-tall ear box, and adds 0.2 rad more roll on top of
        // the ear's own roll.
        ear0.addOrReplaceChild("eartip0",
                CubeListBuilder.create().texOffs(100, 46).addBox(-1.1f, -3f, -0.9f, 2.2f, 3f, 1.8f),
                PartPose.offsetAndRotation(0f, -5f, 0f, 0f, 0f, 0.2f));
        skull.addOrReplaceChild("fang1",
                CubeListBuilder.create().texOffs(100, 20).addBox(-0.75f, 0f, -1f, 1.5f, 6f, 2f),
                PartPose.offsetAndRotation(-2.2f, 3f, -8f, 0.1f, 0f, 0f));
        PartDefinition ear1 = skull.addOrReplaceChild("ear1",
                CubeListBuilder.create().texOffs(100, 32).addBox(-1.75f, -5f, -1f, 3.5f, 5f, 2f),
                PartPose.offsetAndRotation(-3.4f, -5f, -2f, -0.16f, -0.24f, -0.28f));
        ear1.addOrReplaceChild("eartip1",
                CubeListBuilder.create().texOffs(100, 46).addBox(-1.1f, -3f, -0.9f, 2.2f, 3f, 1.8f),
                PartPose.offsetAndRotation(0f, -5f, 0f, 0f, 0f, -0.2f));

        // ---- ruff: 11 ribs fanned around the back of the neck ----
        neck.addOrReplaceChild("ruff0",
                CubeListBuilder.create().texOffs(130, 0).addBox(-1.1f, -11f, -1.75f, 2.2f, 11f, 3.5f),
                PartPose.offsetAndRotation(-5.542161f, -1f, -2.0449972f, 0.62f, -0.95425874f, -1.69646f));
        // The ribs form mirror pairs about x 0. ruffN and ruff(10-N) share y, z and the 0.62
        // pitch, while x, yaw and roll flip sign. Moving out from the centre rib, yaw grows by
        // about 0.19085 rad and roll by about 0.33929 rad per rib. The outermost pair therefore
        // ends at yaw ±0.954 and roll ±1.696.
        neck.addOrReplaceChild("ruff1",
                CubeListBuilder.create().texOffs(130, 3).addBox(-1.1f, -11f, -1.75f, 2.2f, 11f, 3.5f),
                PartPose.offsetAndRotation(-6.4487457f, -1f, -1.2506665f, 0.62f, -0.763407f, -1.3571681f));
        neck.addOrReplaceChild("ruff2",
                CubeListBuilder.create().texOffs(130, 6).addBox(-1.1f, -11f, -1.75f, 2.2f, 11f, 3.5f),
                PartPose.offsetAndRotation(-6.2126546f, -1f, -0.41191936f, 0.62f, -0.57255524f, -1.017876f));
        neck.addOrReplaceChild("ruff3",
                CubeListBuilder.create().texOffs(130, 9).addBox(-1.1f, -11f, -1.75f, 2.2f, 11f, 3.5f),
                PartPose.offsetAndRotation(-4.875722f, -1f, 0.32262373f, 0.62f, -0.3817035f, -0.67858404f));
        neck.addOrReplaceChild("ruff4",
                CubeListBuilder.create().texOffs(130, 12).addBox(-1.1f, -11f, -1.75f, 2.2f, 11f, 3.5f),
                PartPose.offsetAndRotation(-2.6748433f, -1f, 0.82280654f, 0.62f, -0.19085175f, -0.33929202f));
        // Centre rib with zero yaw and roll. It is the only rib on x 0, and it sits furthest back
        // at z 1.
        neck.addOrReplaceChild("ruff5",
                CubeListBuilder.create().texOffs(130, 15).addBox(-1.1f, -11f, -1.75f, 2.2f, 11f, 3.5f),
                PartPose.offsetAndRotation(0f, -1f, 1f, 0.62f, 0f, 0f));
        neck.addOrReplaceChild("ruff6",
                CubeListBuilder.create().texOffs(130, 18).addBox(-1.1f, -11f, -1.75f, 2.2f, 11f, 3.5f),
                PartPose.offsetAndRotation(2.6748433f, -1f, 0.82280654f, 0.62f, 0.19085175f, 0.33929202f));
        neck.addOrReplaceChild("ruff7",
                CubeListBuilder.create().texOffs(130, 21).addBox(-1.1f, -11f, -1.75f, 2.2f, 11f, 3.5f),
                PartPose.offsetAndRotation(4.875722f, -1f, 0.32262373f, 0.62f, 0.3817035f, 0.67858404f));
        neck.addOrReplaceChild("ruff8",
                CubeListBuilder.create().texOffs(130, 24).addBox(-1.1f, -11f, -1.75f, 2.2f, 11f, 3.5f),
                PartPose.offsetAndRotation(6.2126546f, -1f, -0.41191936f, 0.62f, 0.57255524f, 1.017876f));
        neck.addOrReplaceChild("ruff9",
                CubeListBuilder.create().texOffs(130, 27).addBox(-1.1f, -11f, -1.75f, 2.2f, 11f, 3.5f),
                PartPose.offsetAndRotation(6.4487457f, -1f, -1.2506665f, 0.62f, 0.763407f, 1.3571681f));
        neck.addOrReplaceChild("ruff10",
                CubeListBuilder.create().texOffs(130, 30).addBox(-1.1f, -11f, -1.75f, 2.2f, 11f, 3.5f),
                PartPose.offsetAndRotation(5.542161f, -1f, -2.0449972f, 0.62f, 0.95425874f, 1.69646f));

        // ---- 4 legs with paws and claws ----
        PartDefinition fore0 = chest.addOrReplaceChild("fore0",
                CubeListBuilder.create().texOffs(100, 60).addBox(-3f, 0f, -3f, 6f, 12f, 6f),
                PartPose.offsetAndRotation(4.5f, 5f, -5f, 0.06f, 0f, 0f));
        // Hangs from y 12, the bottom of the 12-tall upper leg. Its -0.04 bend against the upper
        // leg's rest 0.06 leaves it 0.02 rad off the chest's vertical at rest. Because setupAnim
        // rewrites only fore0, this relative bend rides along with every swing.
        PartDefinition forearm0 = fore0.addOrReplaceChild("forearm0",
                CubeListBuilder.create().texOffs(100, 84).addBox(-2.5f, 0f, -2.5f, 5f, 11f, 5f),
                PartPose.offsetAndRotation(0f, 12f, 0f, -0.04f, 0f, 0f));
        PartDefinition paw0 = forearm0.addOrReplaceChild("paw0",
                CubeListBuilder.create().texOffs(170, 0).addBox(-3f, 0f, -5f, 6f, 3f, 8f),
                PartPose.offset(0f, 11f, 0f));
        // All three claws share one pivot at the paw's front edge (z -5, where the paw box
        // starts). They differ only in yaw, -0.4, 0 and 0.4, which fans them out; the hind claws
        // repeat this with ±0.38.
        paw0.addOrReplaceChild("fclaw0_0",
                CubeListBuilder.create().texOffs(170, 16).addBox(-0.6f, 0f, -4f, 1.2f, 1.6f, 4f),
                PartPose.offsetAndRotation(0f, 1f, -5f, 0.25f, -0.4f, 0f));
        paw0.addOrReplaceChild("fclaw0_1",
                CubeListBuilder.create().texOffs(170, 16).addBox(-0.6f, 0f, -4f, 1.2f, 1.6f, 4f),
                PartPose.offsetAndRotation(0f, 1f, -5f, 0.25f, 0f, 0f));
        paw0.addOrReplaceChild("fclaw0_2",
                CubeListBuilder.create().texOffs(170, 16).addBox(-0.6f, 0f, -4f, 1.2f, 1.6f, 4f),
                PartPose.offsetAndRotation(0f, 1f, -5f, 0.25f, 0.4f, 0f));
        PartDefinition fore1 = chest.addOrReplaceChild("fore1",
                CubeListBuilder.create().texOffs(100, 60).addBox(-3f, 0f, -3f, 6f, 12f, 6f),
                PartPose.offsetAndRotation(-4.5f, 5f, -5f, 0.06f, 0f, 0f));
        PartDefinition forearm1 = fore1.addOrReplaceChild("forearm1",
                CubeListBuilder.create().texOffs(100, 84).addBox(-2.5f, 0f, -2.5f, 5f, 11f, 5f),
                PartPose.offsetAndRotation(0f, 12f, 0f, -0.04f, 0f, 0f));
        PartDefinition paw1 = forearm1.addOrReplaceChild("paw1",
                CubeListBuilder.create().texOffs(170, 0).addBox(-3f, 0f, -5f, 6f, 3f, 8f),
                PartPose.offset(0f, 11f, 0f));
        paw1.addOrReplaceChild("fclaw1_0",
                CubeListBuilder.create().texOffs(170, 16).addBox(-0.6f, 0f, -4f, 1.2f, 1.6f, 4f),
                PartPose.offsetAndRotation(0f, 1f, -5f, 0.25f, -0.4f, 0f));
        paw1.addOrReplaceChild("fclaw1_1",
                CubeListBuilder.create().texOffs(170, 16).addBox(-0.6f, 0f, -4f, 1.2f, 1.6f, 4f),
                PartPose.offsetAndRotation(0f, 1f, -5f, 0.25f, 0f, 0f));
        paw1.addOrReplaceChild("fclaw1_2",
                CubeListBuilder.create().texOffs(170, 16).addBox(-0.6f, 0f, -4f, 1.2f, 1.6f, 4f),
                PartPose.offsetAndRotation(0f, 1f, -5f, 0.25f, 0.4f, 0f));
        // The thigh box starts at y -2, so it overlaps the hip pivot. The joint angles down the
        // leg are 0.52, -0.88, 0.5 and 0.12, which leaves the hind paw at 0.26 rad relative to the
        // hips at rest. setupAnim replaces only the 0.52.
        PartDefinition thigh0 = hips.addOrReplaceChild("thigh0",
                CubeListBuilder.create().texOffs(170, 30).addBox(-3.5f, -2f, -4f, 7f, 12f, 8f),
                PartPose.offsetAndRotation(5f, 0f, 6f, 0.52f, 0f, 0f));
        // Pivot at y 10 matches the bottom of the thigh box (y -2 to 10), shifted 1 unit toward
        // -z.
        PartDefinition shin0 = thigh0.addOrReplaceChild("shin0",
                CubeListBuilder.create().texOffs(170, 54).addBox(-2.5f, 0f, -2.5f, 5f, 11f, 5f),
                PartPose.offsetAndRotation(0f, 10f, -1f, -0.88f, 0f, 0f));
        PartDefinition hock0 = shin0.addOrReplaceChild("hock0",
                CubeListBuilder.create().texOffs(170, 76).addBox(-2f, 0f, -2f, 4f, 9f, 4f),
                PartPose.offsetAndRotation(0f, 11f, 0f, 0.5f, 0f, 0f));
        PartDefinition hpaw0 = hock0.addOrReplaceChild("hpaw0",
                CubeListBuilder.create().texOffs(214, 0).addBox(-2.5f, 0f, -5f, 5f, 3f, 8f),
                PartPose.offsetAndRotation(0f, 9f, 0f, 0.12f, 0f, 0f));
        hpaw0.addOrReplaceChild("hclaw0_0",
                CubeListBuilder.create().texOffs(214, 16).addBox(-0.6f, 0f, -3.5f, 1.2f, 1.6f, 3.5f),
                PartPose.offsetAndRotation(0f, 1f, -5f, 0.22f, -0.38f, 0f));
        hpaw0.addOrReplaceChild("hclaw0_1",
                CubeListBuilder.create().texOffs(214, 16).addBox(-0.6f, 0f, -3.5f, 1.2f, 1.6f, 3.5f),
                PartPose.offsetAndRotation(0f, 1f, -5f, 0.22f, 0f, 0f));
        hpaw0.addOrReplaceChild("hclaw0_2",
                CubeListBuilder.create().texOffs(214, 16).addBox(-0.6f, 0f, -3.5f, 1.2f, 1.6f, 3.5f),
                PartPose.offsetAndRotation(0f, 1f, -5f, 0.22f, 0.38f, 0f));
        PartDefinition thigh1 = hips.addOrReplaceChild("thigh1",
                CubeListBuilder.create().texOffs(170, 30).addBox(-3.5f, -2f, -4f, 7f, 12f, 8f),
                PartPose.offsetAndRotation(-5f, 0f, 6f, 0.52f, 0f, 0f));
        PartDefinition shin1 = thigh1.addOrReplaceChild("shin1",
                CubeListBuilder.create().texOffs(170, 54).addBox(-2.5f, 0f, -2.5f, 5f, 11f, 5f),
                PartPose.offsetAndRotation(0f, 10f, -1f, -0.88f, 0f, 0f));
        PartDefinition hock1 = shin1.addOrReplaceChild("hock1",
                CubeListBuilder.create().texOffs(170, 76).addBox(-2f, 0f, -2f, 4f, 9f, 4f),
                PartPose.offsetAndRotation(0f, 11f, 0f, 0.5f, 0f, 0f));
        PartDefinition hpaw1 = hock1.addOrReplaceChild("hpaw1",
                CubeListBuilder.create().texOffs(214, 0).addBox(-2.5f, 0f, -5f, 5f, 3f, 8f),
                PartPose.offsetAndRotation(0f, 9f, 0f, 0.12f, 0f, 0f));
        hpaw1.addOrReplaceChild("hclaw1_0",
                CubeListBuilder.create().texOffs(214, 16).addBox(-0.6f, 0f, -3.5f, 1.2f, 1.6f, 3.5f),
                PartPose.offsetAndRotation(0f, 1f, -5f, 0.22f, -0.38f, 0f));
        hpaw1.addOrReplaceChild("hclaw1_1",
                CubeListBuilder.create().texOffs(214, 16).addBox(-0.6f, 0f, -3.5f, 1.2f, 1.6f, 3.5f),
                PartPose.offsetAndRotation(0f, 1f, -5f, 0.22f, 0f, 0f));
        hpaw1.addOrReplaceChild("hclaw1_2",
                CubeListBuilder.create().texOffs(214, 16).addBox(-0.6f, 0f, -3.5f, 1.2f, 1.6f, 3.5f),
                PartPose.offsetAndRotation(0f, 1f, -5f, 0.22f, 0.38f, 0f));

        // ---- tail: 7 tapering segments chained off the hips (tail0..tail6) ----
        PartDefinition tail0 = hips.addOrReplaceChild("tail0",
                CubeListBuilder.create().texOffs(214, 30).addBox(-2.25f, -2.25f, 0f, 4.5f, 4.5f, 9f),
                PartPose.offsetAndRotation(0f, -2f, 12f, -0.18f, 0f, 0f));
        // Each later segment attaches 8 units along its 9-long parent, so neighbouring boxes
        // overlap by 1 unit. Each also adds 0.1 pitch, so the rest curl runs from tail0's -0.18 to
        // -0.18 + 6 × 0.1 = 0.42 rad at tail6.
        PartDefinition tail1 = tail0.addOrReplaceChild("tail1",
                CubeListBuilder.create().texOffs(214, 34).addBox(-2.0666666f, -2.0666666f, 0f, 4.133333f, 4.133333f, 9f),
                PartPose.offsetAndRotation(0f, 0f, 8f, 0.1f, 0f, 0f));
        // Cross-sections shrink by about 0.36667 per segment, from 4.5 at tail0 to 2.3 at tail6
        // (4.5 - 6 × 0.36667). Each box's minimum is minus half its width, which keeps every
        // segment centred on its pivot line.
        PartDefinition tail2 = tail1.addOrReplaceChild("tail2",
                CubeListBuilder.create().texOffs(214, 38).addBox(-1.8833333f, -1.8833333f, 0f, 3.7666667f, 3.7666667f, 9f),
                PartPose.offsetAndRotation(0f, 0f, 8f, 0.1f, 0f, 0f));
        PartDefinition tail3 = tail2.addOrReplaceChild("tail3",
                CubeListBuilder.create().texOffs(214, 42).addBox(-1.7f, -1.7f, 0f, 3.4f, 3.4f, 9f),
                PartPose.offsetAndRotation(0f, 0f, 8f, 0.1f, 0f, 0f));
        PartDefinition tail4 = tail3.addOrReplaceChild("tail4",
                CubeListBuilder.create().texOffs(214, 46).addBox(-1.5166667f, -1.5166667f, 0f, 3.0333333f, 3.0333333f, 9f),
                PartPose.offsetAndRotation(0f, 0f, 8f, 0.1f, 0f, 0f));
        PartDefinition tail5 = tail4.addOrReplaceChild("tail5",
                CubeListBuilder.create().texOffs(214, 50).addBox(-1.3333334f, -1.3333334f, 0f, 2.6666667f, 2.6666667f, 9f),
                PartPose.offsetAndRotation(0f, 0f, 8f, 0.1f, 0f, 0f));
        tail5.addOrReplaceChild("tail6",
                CubeListBuilder.create().texOffs(214, 54).addBox(-1.15f, -1.15f, 0f, 2.3f, 2.3f, 9f),
                PartPose.offsetAndRotation(0f, 0f, 8f, 0.1f, 0f, 0f));

        // The texOffs values above are pixel positions within this 256 by 192 texture.
        return LayerDefinition.create(defs, 256, 192);
    }

    /**
     * Sets absolute rotations rather than adding to the current ones, so the pose depends only on
     * this call's arguments. Parts and axes it never writes keep the rest pose baked from
     * createBodyLayer.
     */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netYaw, float pitch) {
        // trot gait: diagonal legs swing together
        float swing = Mth.cos(limbSwing * 0.7f) * 1.2f * limbSwingAmount;
        // Diagonal legs share a sign: fore0 (x +4.5) pairs with thigh1 (x -5), and fore1 pairs
        // with thigh0. With limbSwing 0 and limbSwingAmount 1, swing is 1.2, giving fore0 1.26,
        // fore1 -1.14, thigh0 -0.68 and thigh1 1.72. With limbSwingAmount 0 the legs return to the
        // rest angles 0.06 and 0.52. The waist takes abs(swing) × 0.05, so it dips twice per
        // stride and peaks at 0.06 rad when swing is ±1.2.
        fore0.xRot = 0.06f + swing;
        fore1.xRot = 0.06f - swing;
        thigh0.xRot = 0.52f - swing;
        thigh1.xRot = 0.52f + swing;
        // spine rock
        waist.xRot = Math.abs(swing) * 0.05f;
        // netYaw arrives in degrees and is converted to radians, then scaled to 0.6 of the turn.
        // For example, 50 degrees becomes 0.873 × 0.6 ≈ 0.52 rad. Only yaw is written, so the
        // skull keeps its 0.1 rest pitch.
        skull.yRot = netYaw * Mth.DEG_TO_RAD * 0.6f;
        // tail wag: per-segment phase offset rolls down the chain
        for (int i = 0; i < 7; i++) {
            // Segment i lags segment 0 by i × 0.5 rad, so the wave travels toward the tip. One
            // cycle takes 2π / 0.06 ≈ 105 ticks. Each segment yaws up to ±0.16 rad relative to its
            // parent, and children inherit their parent's rotation, so the deflections compound
            // down the chain.
            ModelPart t = tailSeg(i);
            if (t != null) {
                t.yRot = Mth.sin(ageInTicks * 0.06f - i * 0.5f) * 0.16f;
            }
        }
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight,
                               int packedOverlay, int color) {
        // Only chest is drawn directly. ModelPart.render recurses into children, so every part
        // reaches the buffer through this call with the same light, overlay and color.
        chest.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
    }

    /**
     * Maps indices 0 to 6 onto tail0 through tail6 in chain order, and returns null for any other
     * index.
     */
    private ModelPart tailSeg(int i) {
        return switch (i) {
            case 0 -> this.tail0;
            case 1 -> tail1;
            case 2 -> tail2;
            case 3 -> tail3;
            case 4 -> tail4;
            case 5 -> tail5;
            case 6 -> tail6;
            default -> null;
        };
    }
}
