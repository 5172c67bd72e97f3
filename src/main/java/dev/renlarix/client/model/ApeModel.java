/*
 * Builds a jointed box model for a large ape-like creature and moves a few of its joints each
 * frame. createBodyLayer builds a named part tree under a single chest part and sizes it for a 256
 * by 224 texture. The constructor receives that tree once it is baked and walks it by the same
 * names to keep a handle on each part. setupAnim overwrites the rotations of the arms, thighs,
 * chest, skull and jaw from the walk cycle, head turn and age, and renderToBuffer draws the chest,
 * which carries every other part with it.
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
 * An enormous ape. Barrel-chested, with long arms, a short leg pair, a heavy lower jaw, and a
 * frontal crest.
 *
 * The chest is the root; the belly, mane yoke, head and both arms hang off it, and the legs hang
 * off the hips below the belly.
 */
@SuppressWarnings("unused")
public class ApeModel<T extends Entity> extends EntityModel<T> {

  /**
   * Handles to the baked parts, kept so setupAnim can change their rotations in place; suffix 0
   * marks the +x side and suffix 1 the mirrored -x side, as the offsets in createBodyLayer show.
   */
  private final ModelPart chest, belly, hips, yoke, skull, brow, crest, muzzle, jaw, tusk0, ear0, tusk1, ear1;
  private final ModelPart shoulder0, upper0, lower0, palm0, finger0_0, finger0_1, finger0_2, finger0_3, thumb0;
  private final ModelPart shoulder1, upper1, lower1, palm1, finger1_0, finger1_1, finger1_2, finger1_3, thumb1;
  private final ModelPart thigh0, shin0, foot0, toe0_0, toe0_1, toe0_2;
  private final ModelPart thigh1, shin1, foot1, toe1_0, toe1_1, toe1_2;
  private final ModelPart mane0, mane1, mane2, mane3, mane4, mane5, mane6, mane7, mane8;

  /**
   * Each lookup runs on the parent field assigned just before it, so these assignments follow the
   * tree outward from the chest. root must be the tree baked from createBodyLayer, because
   * getChild finds parts only by name, and both the names and the nesting here must match that
   * method.
   */
  public ApeModel(ModelPart root) {
    this.chest = root.getChild("chest");
    this.belly = chest.getChild("belly");
    this.hips = belly.getChild("hips");
    this.yoke = chest.getChild("yoke");
    this.skull = chest.getChild("skull");
    this.brow = skull.getChild("brow");
    this.crest = skull.getChild("crest");
    this.muzzle = skull.getChild("muzzle");
    this.jaw = skull.getChild("jaw");
    // The tusks are looked up under muzzle, not skull, because createBodyLayer attaches them
    // there.
    this.tusk0 = muzzle.getChild("tusk0");
    this.ear0 = skull.getChild("ear0");
    this.tusk1 = muzzle.getChild("tusk1");
    this.ear1 = skull.getChild("ear1");
    this.shoulder0 = chest.getChild("shoulder0");
    this.upper0 = shoulder0.getChild("upper0");
    this.lower0 = upper0.getChild("lower0");
    this.palm0 = lower0.getChild("palm0");
    this.finger0_0 = palm0.getChild("finger0_0");
    this.finger0_1 = palm0.getChild("finger0_1");
    this.finger0_2 = palm0.getChild("finger0_2");
    this.finger0_3 = palm0.getChild("finger0_3");
    this.thumb0 = palm0.getChild("thumb0");
    this.shoulder1 = chest.getChild("shoulder1");
    this.upper1 = shoulder1.getChild("upper1");
    this.lower1 = upper1.getChild("lower1");
    this.palm1 = lower1.getChild("palm1");
    this.finger1_0 = palm1.getChild("finger1_0");
    this.finger1_1 = palm1.getChild("finger1_1");
    this.finger1_2 = palm1.getChild("finger1_2");
    this.finger1_3 = palm1.getChild("finger1_3");
    this.thumb1 = palm1.getChild("thumb1");
    this.thigh0 = hips.getChild("thigh0");
    this.shin0 = thigh0.getChild("shin0");
    this.foot0 = shin0.getChild("foot0");
    this.toe0_0 = foot0.getChild("toe0_0");
    this.toe0_1 = foot0.getChild("toe0_1");
    this.toe0_2 = foot0.getChild("toe0_2");
    this.thigh1 = hips.getChild("thigh1");
    this.shin1 = thigh1.getChild("shin1");
    this.foot1 = shin1.getChild("foot1");
    this.toe1_0 = foot1.getChild("toe1_0");
    this.toe1_1 = foot1.getChild("toe1_1");
    this.toe1_2 = foot1.getChild("toe1_2");
    this.mane0 = yoke.getChild("mane0");
    this.mane1 = yoke.getChild("mane1");
    this.mane2 = yoke.getChild("mane2");
    this.mane3 = yoke.getChild("mane3");
    this.mane4 = yoke.getChild("mane4");
    this.mane5 = yoke.getChild("mane5");
    this.mane6 = yoke.getChild("mane6");
    this.mane7 = yoke.getChild("mane7");
    this.mane8 = yoke.getChild("mane8");
  }

  /**
   * In this space y grows downward and -z is the front, so a box with negative y extents rises
   * above its pivot, and negative z offsets sit toward the face. Each child pivot is placed at the
   * far end of its parent's box, so joints turn where the boxes meet: lower0 sits at y 16, the
   * length of upper0's box, and palm0 sits at y 14, the length of lower0's box.
   */
  public static LayerDefinition createBodyLayer() {
    MeshDefinition md = new MeshDefinition();
    PartDefinition root = md.getRoot();

    // The chest is the root's only child. Its pivot sits 10 units down and it is pitched by 0.26
    // radians, about 15 degrees, and every other part inherits that pitch because it hangs beneath
    // the chest.
    PartDefinition chest = root.addOrReplaceChild("chest",
        CubeListBuilder.create().texOffs(0, 0).addBox(-11F, -16F, -7F, 22F, 16F, 14F),
        PartPose.offsetAndRotation(0F, 10F, 0F, 0.26F, 0F, 0F));

    // The chest box spans y -16 to 0, so the belly hangs from the chest's bottom face at its
    // pivot, shifted 1 unit along z.
    PartDefinition belly = chest.addOrReplaceChild("belly",
        CubeListBuilder.create().texOffs(0, 34).addBox(-8F, 0F, -6F, 16F, 10F, 12F),
        PartPose.offset(0F, 0F, 1F));
    // The hips pivot at y 10, the bottom of the 10-tall belly box, so the thighs hang below the
    // belly.
    PartDefinition hips = belly.addOrReplaceChild("hips",
        CubeListBuilder.create().texOffs(0, 60).addBox(-7F, 0F, -5F, 14F, 9F, 10F),
        PartPose.offset(0F, 10F, 1F));

    // The mane yoke across the top of the chest.
    PartDefinition yoke = chest.addOrReplaceChild("yoke",
        CubeListBuilder.create().texOffs(0, 84).addBox(-13F, -4F, -6F, 26F, 6F, 12F),
        PartPose.offset(0F, -16F, -1F));

    // The head: brow, crest, muzzle with tusks, jaw and ears.
    PartDefinition skull = chest.addOrReplaceChild("skull",
        CubeListBuilder.create().texOffs(72, 0).addBox(-6F, -9F, -8F, 12F, 9F, 10F),
        PartPose.offsetAndRotation(0F, -14F, -8F, -0.18F, 0F, 0F));
    skull.addOrReplaceChild("brow",
        CubeListBuilder.create().texOffs(72, 24).addBox(-6.5F, -3.5F, -4F, 13F, 4F, 5F),
        PartPose.offset(0F, -9F, -8F));
    skull.addOrReplaceChild("crest",
        CubeListBuilder.create().texOffs(72, 40).addBox(-1.5F, -5F, -6F, 3F, 5F, 11F),
        PartPose.offset(0F, -9F, -3F));
    // The tusks are children of the muzzle, so they stay still while setupAnim moves the jaw.
    PartDefinition muzzle = skull.addOrReplaceChild("muzzle",
        CubeListBuilder.create().texOffs(72, 62).addBox(-4.5F, -4F, -6F, 9F, 7F, 6F),
        PartPose.offset(0F, -3F, -8F));
    skull.addOrReplaceChild("jaw",
        CubeListBuilder.create().texOffs(72, 84).addBox(-4F, 0F, -6F, 8F, 4F, 7F),
        PartPose.offsetAndRotation(0F, 0F, -8F, 0.14F, 0F, 0F));
    // tusk0 and tusk1 share one box and texture area and differ only in the sign of their x offset
    // and z roll, which mirrors them across the face; ear0 and ear1 mirror the same way, with yaw
    // of plus and minus 0.3.
    muzzle.addOrReplaceChild("tusk0",
        CubeListBuilder.create().texOffs(72, 102).addBox(-0.9F, -5F, -1F, 1.8F, 5F, 2F),
        PartPose.offsetAndRotation(3F, 1F, -5F, -0.2F, 0F, 0.16F));
    skull.addOrReplaceChild("ear0",
        CubeListBuilder.create().texOffs(72, 112).addBox(-1F, -2.5F, -2.5F, 2F, 5F, 5F),
        PartPose.offsetAndRotation(6F, -5F, -1F, 0F, 0.3F, 0F));
    muzzle.addOrReplaceChild("tusk1",
        CubeListBuilder.create().texOffs(72, 102).addBox(-0.9F, -5F, -1F, 1.8F, 5F, 2F),
        PartPose.offsetAndRotation(-3F, 1F, -5F, -0.2F, 0F, -0.16F));
    skull.addOrReplaceChild("ear1",
        CubeListBuilder.create().texOffs(72, 112).addBox(-1F, -2.5F, -2.5F, 2F, 5F, 5F),
        PartPose.offsetAndRotation(-6F, -5F, -1F, 0F, -0.3F, 0F));

    // Arms: shoulder, upper arm, forearm, palm, fingers and thumb.
    PartDefinition shoulder0 = chest.addOrReplaceChild("shoulder0",
        CubeListBuilder.create().texOffs(130, 0).addBox(-5F, -5F, -5F, 10F, 10F, 10F),
        PartPose.offset(11F, -12F, 0F));
    // The 0.1 pitch here is also the value setupAnim returns to when its walk term is zero. The
    // -0.16 roll is never written by setupAnim, so it holds for the whole animation.
    PartDefinition upper0 = shoulder0.addOrReplaceChild("upper0",
        CubeListBuilder.create().texOffs(130, 26).addBox(-4.5F, 0F, -4.5F, 9F, 16F, 9F),
        PartPose.offsetAndRotation(2F, 3F, 0F, 0.1F, 0F, -0.16F));
    PartDefinition lower0 = upper0.addOrReplaceChild("lower0",
        CubeListBuilder.create().texOffs(130, 56).addBox(-4F, 0F, -4F, 8F, 14F, 8F),
        PartPose.offsetAndRotation(0F, 16F, 0F, 0.14F, 0F, 0.08F));
    PartDefinition palm0 = lower0.addOrReplaceChild("palm0",
        CubeListBuilder.create().texOffs(130, 84).addBox(-4.5F, 0F, -5F, 9F, 5F, 10F),
        PartPose.offset(0F, 14F, 0F));
    // The four fingers share one box and texture area, spaced about 2.1 units apart and curled by
    // 0.3 radians. They sit at y 5, the bottom of the 5-tall palm, and at z -4, just inside its
    // front edge at -5.
    palm0.addOrReplaceChild("finger0_0",
        CubeListBuilder.create().texOffs(130, 104).addBox(-0.9F, 0F, -5F, 1.8F, 2.5F, 5F),
        PartPose.offsetAndRotation(-3.2F, 5F, -4F, 0.3F, 0F, 0F));
    palm0.addOrReplaceChild("finger0_1",
        CubeListBuilder.create().texOffs(130, 104).addBox(-0.9F, 0F, -5F, 1.8F, 2.5F, 5F),
        PartPose.offsetAndRotation(-1.1F, 5F, -4F, 0.3F, 0F, 0F));
    palm0.addOrReplaceChild("finger0_2",
        CubeListBuilder.create().texOffs(130, 104).addBox(-0.9F, 0F, -5F, 1.8F, 2.5F, 5F),
        PartPose.offsetAndRotation(1F, 5F, -4F, 0.3F, 0F, 0F));
    palm0.addOrReplaceChild("finger0_3",
        CubeListBuilder.create().texOffs(130, 104).addBox(-0.9F, 0F, -5F, 1.8F, 2.5F, 5F),
        PartPose.offsetAndRotation(3.1F, 5F, -4F, 0.3F, 0F, 0F));
    // Of the hand parts only the thumb is mirrored between hands, at x plus and minus 4.5 with yaw
    // of plus and minus 0.6; the finger offsets are the same on both palms.
    palm0.addOrReplaceChild("thumb0",
        CubeListBuilder.create().texOffs(130, 114).addBox(-1F, 0F, -4F, 2F, 2.5F, 4F),
        PartPose.offsetAndRotation(4.5F, 2F, -3F, 0.2F, 0.6F, 0F));

    // This arm repeats the +x chain with x offsets, z rolls and thumb yaw negated. The shoulders
    // sit at x plus and minus 11, the side faces of the 22-wide chest box.
    PartDefinition shoulder1 = chest.addOrReplaceChild("shoulder1",
        CubeListBuilder.create().texOffs(130, 0).addBox(-5F, -5F, -5F, 10F, 10F, 10F),
        PartPose.offset(-11F, -12F, 0F));
    PartDefinition upper1 = shoulder1.addOrReplaceChild("upper1",
        CubeListBuilder.create().texOffs(130, 26).addBox(-4.5F, 0F, -4.5F, 9F, 16F, 9F),
        PartPose.offsetAndRotation(-2F, 3F, 0F, 0.1F, 0F, 0.16F));
    PartDefinition lower1 = upper1.addOrReplaceChild("lower1",
        CubeListBuilder.create().texOffs(130, 56).addBox(-4F, 0F, -4F, 8F, 14F, 8F),
        PartPose.offsetAndRotation(0F, 16F, 0F, 0.14F, 0F, -0.08F));
    PartDefinition palm1 = lower1.addOrReplaceChild("palm1",
        CubeListBuilder.create().texOffs(130, 84).addBox(-4.5F, 0F, -5F, 9F, 5F, 10F),
        PartPose.offset(0F, 14F, 0F));
    palm1.addOrReplaceChild("finger1_0",
        CubeListBuilder.create().texOffs(130, 104).addBox(-0.9F, 0F, -5F, 1.8F, 2.5F, 5F),
        PartPose.offsetAndRotation(-3.2F, 5F, -4F, 0.3F, 0F, 0F));
    palm1.addOrReplaceChild("finger1_1",
        CubeListBuilder.create().texOffs(130, 104).addBox(-0.9F, 0F, -5F, 1.8F, 2.5F, 5F),
        PartPose.offsetAndRotation(-1.1F, 5F, -4F, 0.3F, 0F, 0F));
    palm1.addOrReplaceChild("finger1_2",
        CubeListBuilder.create().texOffs(130, 104).addBox(-0.9F, 0F, -5F, 1.8F, 2.5F, 5F),
        PartPose.offsetAndRotation(1F, 5F, -4F, 0.3F, 0F, 0F));
    palm1.addOrReplaceChild("finger1_3",
        CubeListBuilder.create().texOffs(130, 104).addBox(-0.9F, 0F, -5F, 1.8F, 2.5F, 5F),
        PartPose.offsetAndRotation(3.1F, 5F, -4F, 0.3F, 0F, 0F));
    palm1.addOrReplaceChild("thumb1",
        CubeListBuilder.create().texOffs(130, 114).addBox(-1F, 0F, -4F, 2F, 2.5F, 4F),
        PartPose.offsetAndRotation(-4.5F, 2F, -3F, 0.2F, -0.6F, 0F));

    // Legs: thigh, shin, foot and toes, hung off the hips.
    PartDefinition thigh0 = hips.addOrReplaceChild("thigh0",
        CubeListBuilder.create().texOffs(188, 0).addBox(-4F, 0F, -4.5F, 8F, 11F, 9F),
        PartPose.offsetAndRotation(4.5F, 8F, 1F, -0.1F, 0F, 0.14F));
    // The thigh box is 11 long, so a shin pivot at y 11 puts the knee at the end of the thigh; the
    // foot at y 10 follows the same rule for the 10-long shin.
    PartDefinition shin0 = thigh0.addOrReplaceChild("shin0",
        CubeListBuilder.create().texOffs(188, 28).addBox(-3.5F, 0F, -4F, 7F, 10F, 8F),
        PartPose.offsetAndRotation(0F, 11F, 0F, 0.16F, 0F, -0.08F));
    PartDefinition foot0 = shin0.addOrReplaceChild("foot0",
        CubeListBuilder.create().texOffs(188, 54).addBox(-4F, 0F, -7F, 8F, 4F, 12F),
        PartPose.offset(0F, 10F, 0F));
    foot0.addOrReplaceChild("toe0_0",
        CubeListBuilder.create().texOffs(188, 74).addBox(-0.9F, 0F, -3F, 1.8F, 2F, 3F),
        PartPose.offsetAndRotation(-2.2F, 1F, -7F, 0.18F, 0F, 0F));
    foot0.addOrReplaceChild("toe0_1",
        CubeListBuilder.create().texOffs(188, 74).addBox(-0.9F, 0F, -3F, 1.8F, 2F, 3F),
        PartPose.offsetAndRotation(0F, 1F, -7F, 0.18F, 0F, 0F));
    foot0.addOrReplaceChild("toe0_2",
        CubeListBuilder.create().texOffs(188, 74).addBox(-0.9F, 0F, -3F, 1.8F, 2F, 3F),
        PartPose.offsetAndRotation(2.2F, 1F, -7F, 0.18F, 0F, 0F));

    PartDefinition thigh1 = hips.addOrReplaceChild("thigh1",
        CubeListBuilder.create().texOffs(188, 0).addBox(-4F, 0F, -4.5F, 8F, 11F, 9F),
        PartPose.offsetAndRotation(-4.5F, 8F, 1F, -0.1F, 0F, -0.14F));
    PartDefinition shin1 = thigh1.addOrReplaceChild("shin1",
        CubeListBuilder.create().texOffs(188, 28).addBox(-3.5F, 0F, -4F, 7F, 10F, 8F),
        PartPose.offsetAndRotation(0F, 11F, 0F, 0.16F, 0F, 0.08F));
    PartDefinition foot1 = shin1.addOrReplaceChild("foot1",
        CubeListBuilder.create().texOffs(188, 54).addBox(-4F, 0F, -7F, 8F, 4F, 12F),
        PartPose.offset(0F, 10F, 0F));
    foot1.addOrReplaceChild("toe1_0",
        CubeListBuilder.create().texOffs(188, 74).addBox(-0.9F, 0F, -3F, 1.8F, 2F, 3F),
        PartPose.offsetAndRotation(-2.2F, 1F, -7F, 0.18F, 0F, 0F));
    foot1.addOrReplaceChild("toe1_1",
        CubeListBuilder.create().texOffs(188, 74).addBox(-0.9F, 0F, -3F, 1.8F, 2F, 3F),
        PartPose.offsetAndRotation(0F, 1F, -7F, 0.18F, 0F, 0F));
    foot1.addOrReplaceChild("toe1_2",
        CubeListBuilder.create().texOffs(188, 74).addBox(-0.9F, 0F, -3F, 1.8F, 2F, 3F),
        PartPose.offsetAndRotation(2.2F, 1F, -7F, 0.18F, 0F, 0F));

    // Nine mane tufts across the yoke. Each is the same box offset along the back, with a
    // different lean and roll growing outward from the middle.
    yoke.addOrReplaceChild("mane0", CubeListBuilder.create().texOffs(224, 0).addBox(-1.6F, -9F, -2F, 3.2F, 9F, 4F), PartPose.offsetAndRotation(-10F, -4F, -1F, -0.48F, -0.26F, -0.44F));
    yoke.addOrReplaceChild("mane1", CubeListBuilder.create().texOffs(224, 5).addBox(-1.6F, -9F, -2F, 3.2F, 9F, 4F), PartPose.offsetAndRotation(-7.5F, -4F, -1F, -0.435F, -0.195F, -0.33F));
    yoke.addOrReplaceChild("mane2", CubeListBuilder.create().texOffs(224, 10).addBox(-1.6F, -9F, -2F, 3.2F, 9F, 4F), PartPose.offsetAndRotation(-5F, -4F, -1F, -0.39F, -0.13F, -0.22F));
    yoke.addOrReplaceChild("mane3", CubeListBuilder.create().texOffs(224, 15).addBox(-1.6F, -9F, -2F, 3.2F, 9F, 4F), PartPose.offsetAndRotation(-2.5F, -4F, -1F, -0.345F, -0.065F, -0.11F));
    // This is the centre tuft, with a lean of -0.3 and no yaw or roll. Each 2.5-unit step outward
    // adds -0.045 of lean, plus 0.065 of yaw and 0.11 of roll whose signs follow the side. The
    // outer tufts therefore reach -0.48, plus or minus 0.26 and plus or minus 0.44, and the
    // texture row moves down by 5 per tuft.
    yoke.addOrReplaceChild("mane4", CubeListBuilder.create().texOffs(224, 20).addBox(-1.6F, -9F, -2F, 3.2F, 9F, 4F), PartPose.offsetAndRotation(0F, -4F, -1F, -0.3F, 0F, 0F));
    yoke.addOrReplaceChild("mane5", CubeListBuilder.create().texOffs(224, 25).addBox(-1.6F, -9F, -2F, 3.2F, 9F, 4F), PartPose.offsetAndRotation(2.5F, -4F, -1F, -0.345F, 0.065F, 0.11F));
    yoke.addOrReplaceChild("mane6", CubeListBuilder.create().texOffs(224, 30).addBox(-1.6F, -9F, -2F, 3.2F, 9F, 4F), PartPose.offsetAndRotation(5F, -4F, -1F, -0.39F, 0.13F, 0.22F));
    yoke.addOrReplaceChild("mane7", CubeListBuilder.create().texOffs(224, 35).addBox(-1.6F, -9F, -2F, 3.2F, 9F, 4F), PartPose.offsetAndRotation(7.5F, -4F, -1F, -0.435F, 0.195F, 0.33F));
    yoke.addOrReplaceChild("mane8", CubeListBuilder.create().texOffs(224, 40).addBox(-1.6F, -9F, -2F, 3.2F, 9F, 4F), PartPose.offsetAndRotation(10F, -4F, -1F, -0.48F, 0.26F, 0.44F));

    // The width and height given here are the texture size, and every texOffs above is measured
    // within this 256 by 224 space.
    return LayerDefinition.create(md, 256, 224);
  }

  @Override
  public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
    // walk stays between -limbSwingAmount and +limbSwingAmount and repeats every 2π/0.55, about
    // 11.4 units of limbSwing. When limbSwingAmount is 0, walk is 0 and the limbs fall back to
    // their rest angles. For example, a limbSwing of 0 and a limbSwingAmount of 1 give a walk of
    // 1.
    float walk = Mth.cos(limbSwing * 0.55F) * limbSwingAmount;

    // The arms swing opposite each other from the upper arm; forearm and hand follow it.
    upper0.xRot = 0.1F + walk * 1.05F;
    // At a walk of 1 the arms reach 1.15 and -0.95. The 0.1 base equals the pitch set in
    // createBodyLayer, so a walk of 0 restores the defined pose.
    upper1.xRot = 0.1F - walk * 1.05F;

    // The thighs swing with a smaller gain and in the opposite direction to the arm on the same
    // side. At a walk of 1, thigh0 is -0.75 while upper0 is 1.15, and thigh1 is 0.55. The -0.1
    // base matches the defined pitch.
    thigh0.xRot = -0.1F - walk * 0.65F;
    thigh1.xRot = -0.1F + walk * 0.65F;

    // A slight roll of the chest while moving.
    chest.zRot = walk * 0.05F;

    // netHeadYaw arrives in degrees. Converting it to radians and halving it turns the skull half
    // as far as the look direction, so 40 degrees gives about 0.349 radians.
    skull.yRot = netHeadYaw * Mth.DEG_TO_RAD * 0.5F;
    // The jaw bobs around its defined pitch of 0.14, between 0.08 and 0.20, with one cycle every
    // 2π/0.09, about 70 ticks or roughly 3.5 seconds at 20 ticks per second. This runs whether or
    // not the entity is moving.
    jaw.xRot = 0.14F + Mth.sin(ageInTicks * 0.09F) * 0.06F;
  }

  @Override
  public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
    // Rendering the chest draws the whole model, because the chest is the root's only child and
    // every other part descends from it. A part added directly under the root in createBodyLayer
    // would not be drawn by this call.
    chest.render(pose, buffer, packedLight, packedOverlay, color);
  }
}
