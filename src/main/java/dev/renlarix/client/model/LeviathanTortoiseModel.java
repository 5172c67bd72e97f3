/*
 * Builds and poses the model of a large creature with a shell, four limbs, a neck and a tail, for
 * the Minecraft client. createBodyLayer builds the whole part tree once, with every piece hanging
 * under a single shell root. Under that root are top plates, two rows of side plates per side, a
 * ring of twenty rim pieces, a five-segment neck ending in a head, four limbs each with a blade
 * and three claws, and an eight-segment tapering tail. The baked root of that layer is passed to
 * the constructor, which looks up each piece by name. Each frame setupAnim rewrites a few
 * rotations and the shell height, and renderToBuffer draws the tree from the shell down.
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
 * T is left open to any Entity because setupAnim takes all its motion from the swing, age and
 * head-yaw arguments and reads nothing from the entity itself.
 */
public class LeviathanTortoiseModel<T extends Entity> extends EntityModel<T> {
	/**
	 * Root of the whole tree: every other field is a descendant of it, so moving or rendering it
	 * carries all the others along. setupAnim rewrites its y each frame.
	 */
	private final ModelPart shell;
	private final ModelPart plastron;
	/**
	 * Five plates along the top centre line, direct children of shell with no animation of their
	 * own.
	 */
	private final ModelPart vert0;
	private final ModelPart vert1;
	private final ModelPart vert2;
	private final ModelPart vert3;
	private final ModelPart vert4;
	/**
	 * Side plates: the l fields sit at positive x and the r fields mirror them at negative x. The
	 * plain and 2 rows are inner and outer, five each, at the same z positions as vert0 to vert4.
	 */
	private final ModelPart costall_0;
	private final ModelPart costal2l_0;
	private final ModelPart costall_1;
	private final ModelPart costal2l_1;
	private final ModelPart costall_2;
	private final ModelPart costal2l_2;
	private final ModelPart costall_3;
	private final ModelPart costal2l_3;
	private final ModelPart costall_4;
	private final ModelPart costal2l_4;
	private final ModelPart costalr_0;
	private final ModelPart costal2r_0;
	private final ModelPart costalr_1;
	private final ModelPart costal2r_1;
	private final ModelPart costalr_2;
	private final ModelPart costal2r_2;
	private final ModelPart costalr_3;
	private final ModelPart costal2r_3;
	private final ModelPart costalr_4;
	private final ModelPart costal2r_4;
	/**
	 * Twenty rim pieces placed around the shell's edge on an ellipse; see createBodyLayer for how
	 * each position is derived.
	 */
	private final ModelPart marg0;
	private final ModelPart marg1;
	private final ModelPart marg2;
	private final ModelPart marg3;
	private final ModelPart marg4;
	private final ModelPart marg5;
	private final ModelPart marg6;
	private final ModelPart marg7;
	private final ModelPart marg8;
	private final ModelPart marg9;
	private final ModelPart marg10;
	private final ModelPart marg11;
	private final ModelPart marg12;
	private final ModelPart marg13;
	private final ModelPart marg14;
	private final ModelPart marg15;
	private final ModelPart marg16;
	private final ModelPart marg17;
	private final ModelPart marg18;
	private final ModelPart marg19;
	/**
	 * Neck chain: each segment is a child of the one before it, so a rotation on neck0 bends
	 * everything through the skull and its four attachments.
	 */
	private final ModelPart neck0;
	private final ModelPart neck1;
	private final ModelPart neck2;
	private final ModelPart neck3;
	private final ModelPart neck4;
	private final ModelPart skull;
	private final ModelPart beak;
	private final ModelPart brow;
	private final ModelPart jowl0;
	private final ModelPart jowl1;
	/**
	 * Four limbs, each the parent of a blade that in turn parents three claws; the digit in each
	 * name is the limb index.
	 */
	private final ModelPart limb0;
	private final ModelPart blade0;
	private final ModelPart claw0_0;
	private final ModelPart claw0_1;
	private final ModelPart claw0_2;
	private final ModelPart limb1;
	private final ModelPart blade1;
	private final ModelPart claw1_0;
	private final ModelPart claw1_1;
	private final ModelPart claw1_2;
	private final ModelPart limb2;
	private final ModelPart blade2;
	private final ModelPart claw2_0;
	private final ModelPart claw2_1;
	private final ModelPart claw2_2;
	private final ModelPart limb3;
	private final ModelPart blade3;
	private final ModelPart claw3_0;
	private final ModelPart claw3_1;
	private final ModelPart claw3_2;
	/**
	 * Tail chain of eight nested segments plus an end piece; as with the neck, a rotation on any
	 * segment carries all later ones with it.
	 */
	private final ModelPart tail0;
	private final ModelPart tail1;
	private final ModelPart tail2;
	private final ModelPart tail3;
	private final ModelPart tail4;
	private final ModelPart tail5;
	private final ModelPart tail6;
	private final ModelPart tail7;
	private final ModelPart tailhead;

	/**
	 * Looks up each part by the names given in createBodyLayer, walking the same parent chain.
	 * getChild searches only direct children, so a name that does not match the layer, or a lookup
	 * made on the wrong parent, fails when the model is built.
	 */
	public LeviathanTortoiseModel(ModelPart root) {
		this.shell = root.getChild("shell");
		// The plastron, plates, rim pieces and the first part of each chain are direct children of
		// shell.
		this.plastron = this.shell.getChild("plastron");
		this.vert0 = this.shell.getChild("vert0");
		this.vert1 = this.shell.getChild("vert1");
		this.vert2 = this.shell.getChild("vert2");
		this.vert3 = this.shell.getChild("vert3");
		this.vert4 = this.shell.getChild("vert4");
		this.costall_0 = this.shell.getChild("costall_0");
		this.costal2l_0 = this.shell.getChild("costal2l_0");
		this.costall_1 = this.shell.getChild("costall_1");
		this.costal2l_1 = this.shell.getChild("costal2l_1");
		this.costall_2 = this.shell.getChild("costall_2");
		this.costal2l_2 = this.shell.getChild("costal2l_2");
		this.costall_3 = this.shell.getChild("costall_3");
		this.costal2l_3 = this.shell.getChild("costal2l_3");
		this.costall_4 = this.shell.getChild("costall_4");
		this.costal2l_4 = this.shell.getChild("costal2l_4");
		this.costalr_0 = this.shell.getChild("costalr_0");
		this.costal2r_0 = this.shell.getChild("costal2r_0");
		this.costalr_1 = this.shell.getChild("costalr_1");
		this.costal2r_1 = this.shell.getChild("costal2r_1");
		this.costalr_2 = this.shell.getChild("costalr_2");
		this.costal2r_2 = this.shell.getChild("costal2r_2");
		this.costalr_3 = this.shell.getChild("costalr_3");
		this.costal2r_3 = this.shell.getChild("costal2r_3");
		this.costalr_4 = this.shell.getChild("costalr_4");
		this.costal2r_4 = this.shell.getChild("costal2r_4");
		this.marg0 = this.shell.getChild("marg0");
		this.marg1 = this.shell.getChild("marg1");
		this.marg2 = this.shell.getChild("marg2");
		this.marg3 = this.shell.getChild("marg3");
		this.marg4 = this.shell.getChild("marg4");
		this.marg5 = this.shell.getChild("marg5");
		this.marg6 = this.shell.getChild("marg6");
		this.marg7 = this.shell.getChild("marg7");
		this.marg8 = this.shell.getChild("marg8");
		this.marg9 = this.shell.getChild("marg9");
		this.marg10 = this.shell.getChild("marg10");
		this.marg11 = this.shell.getChild("marg11");
		this.marg12 = this.shell.getChild("marg12");
		this.marg13 = this.shell.getChild("marg13");
		this.marg14 = this.shell.getChild("marg14");
		this.marg15 = this.shell.getChild("marg15");
		this.marg16 = this.shell.getChild("marg16");
		this.marg17 = this.shell.getChild("marg17");
		this.marg18 = this.shell.getChild("marg18");
		this.marg19 = this.shell.getChild("marg19");
		this.neck0 = this.shell.getChild("neck0");
		// Each neck segment is taken from the previous one, in the same order they were nested in
		// createBodyLayer.
		this.neck1 = this.neck0.getChild("neck1");
		this.neck2 = this.neck1.getChild("neck2");
		this.neck3 = this.neck2.getChild("neck3");
		this.neck4 = this.neck3.getChild("neck4");
		this.skull = this.neck4.getChild("skull");
		this.beak = this.skull.getChild("beak");
		this.brow = this.skull.getChild("brow");
		this.jowl0 = this.skull.getChild("jowl0");
		this.jowl1 = this.skull.getChild("jowl1");
		// Blades are taken from their limb and claws from their blade, following the nesting in
		// createBodyLayer.
		this.limb0 = this.shell.getChild("limb0");
		this.blade0 = this.limb0.getChild("blade0");
		this.claw0_0 = this.blade0.getChild("claw0_0");
		this.claw0_1 = this.blade0.getChild("claw0_1");
		this.claw0_2 = this.blade0.getChild("claw0_2");
		this.limb1 = this.shell.getChild("limb1");
		this.blade1 = this.limb1.getChild("blade1");
		this.claw1_0 = this.blade1.getChild("claw1_0");
		this.claw1_1 = this.blade1.getChild("claw1_1");
		this.claw1_2 = this.blade1.getChild("claw1_2");
		this.limb2 = this.shell.getChild("limb2");
		this.blade2 = this.limb2.getChild("blade2");
		this.claw2_0 = this.blade2.getChild("claw2_0");
		this.claw2_1 = this.blade2.getChild("claw2_1");
		this.claw2_2 = this.blade2.getChild("claw2_2");
		this.limb3 = this.shell.getChild("limb3");
		this.blade3 = this.limb3.getChild("blade3");
		this.claw3_0 = this.blade3.getChild("claw3_0");
		this.claw3_1 = this.blade3.getChild("claw3_1");
		this.claw3_2 = this.blade3.getChild("claw3_2");
		// The tail is walked one level at a time down to tailhead, which hangs from tail7.
		this.tail0 = this.shell.getChild("tail0");
		this.tail1 = this.tail0.getChild("tail1");
		this.tail2 = this.tail1.getChild("tail2");
		this.tail3 = this.tail2.getChild("tail3");
		this.tail4 = this.tail3.getChild("tail4");
		this.tail5 = this.tail4.getChild("tail5");
		this.tail6 = this.tail5.getChild("tail6");
		this.tail7 = this.tail6.getChild("tail7");
		this.tailhead = this.tail7.getChild("tailhead");
	}

	/**
	 * Defines the geometry, texture offsets and rest poses of every part, returning a layer that
	 * the client bakes into the ModelPart root given to the constructor. Units are model pixels,
	 * sixteen per block, with y pointing down, so negative y is upward.
	 */
	public static LayerDefinition createBodyLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();

		// The shell box spans x -56 to 56, y -16 to 4 and z -46 to 46 around a pivot at y 8.
		// setupAnim bobs around this same 8, so the rest pose and the animation agree.
		PartDefinition p_shell = root.addOrReplaceChild("shell", CubeListBuilder.create().texOffs(0, 0).addBox(-56.0F, -16.0F, -46.0F, 112.0F, 20.0F, 92.0F), PartPose.offset(0.0F, 8.0F, 0.0F));

		// The underside plate is 92 by 76, smaller than the shell's 112 by 92 footprint, and its
		// top face sits 20 below the shell pivot.
		p_shell.addOrReplaceChild("plastron", CubeListBuilder.create().texOffs(0, 130).addBox(-46.0F, 0.0F, -38.0F, 92.0F, 8.0F, 76.0F), PartPose.offset(0.0F, 20.0F, 0.0F));

		// Top plates are 18 deep but spaced 17 apart in z (-34 to 34), so neighbours overlap by
		// one unit. Their widths rise 21, 25.5, 30 and then fall back in the same steps.
		p_shell.addOrReplaceChild("vert0", CubeListBuilder.create().texOffs(0, 224).addBox(-10.5F, -8.0F, -9.0F, 21.0F, 9.0F, 18.0F), PartPose.offset(0.0F, -16.0F, -34.0F));

		p_shell.addOrReplaceChild("vert1", CubeListBuilder.create().texOffs(0, 226).addBox(-12.75F, -8.0F, -9.0F, 25.5F, 9.0F, 18.0F), PartPose.offset(0.0F, -16.0F, -17.0F));

		p_shell.addOrReplaceChild("vert2", CubeListBuilder.create().texOffs(0, 228).addBox(-15.0F, -8.0F, -9.0F, 30.0F, 9.0F, 18.0F), PartPose.offset(0.0F, -16.0F, 0.0F));

		p_shell.addOrReplaceChild("vert3", CubeListBuilder.create().texOffs(0, 230).addBox(-12.75F, -8.0F, -9.0F, 25.5F, 9.0F, 18.0F), PartPose.offset(0.0F, -16.0F, 17.0F));

		// vert4 repeats vert0's width at the mirrored z position, 34 instead of -34.
		p_shell.addOrReplaceChild("vert4", CubeListBuilder.create().texOffs(0, 232).addBox(-10.5F, -8.0F, -9.0F, 21.0F, 9.0F, 18.0F), PartPose.offset(0.0F, -16.0F, 34.0F));

		// Inner side plates sit at x ±22 rolled ±0.24 rad, and outer ones at x ±40 rolled ±0.48
		// rad, so the outer row slopes twice as steeply toward the rim.
		p_shell.addOrReplaceChild("costall_0", CubeListBuilder.create().texOffs(60, 224).addBox(-13.0F, -6.0F, -9.0F, 26.0F, 7.0F, 18.0F), PartPose.offsetAndRotation(22.0F, -13.0F, -34.0F, 0.0F, 0.0F, 0.24F));

		// Outer plates are smaller (22 by 6) than inner ones (26 by 7) and sit 5 lower, at y -8
		// against -13.
		p_shell.addOrReplaceChild("costal2l_0", CubeListBuilder.create().texOffs(116, 224).addBox(-11.0F, -5.0F, -9.0F, 22.0F, 6.0F, 18.0F), PartPose.offsetAndRotation(40.0F, -8.0F, -34.0F, 0.0F, 0.0F, 0.48F));

		p_shell.addOrReplaceChild("costall_1", CubeListBuilder.create().texOffs(60, 226).addBox(-13.0F, -6.0F, -9.0F, 26.0F, 7.0F, 18.0F), PartPose.offsetAndRotation(22.0F, -13.0F, -17.0F, 0.0F, 0.0F, 0.24F));

		p_shell.addOrReplaceChild("costal2l_1", CubeListBuilder.create().texOffs(116, 226).addBox(-11.0F, -5.0F, -9.0F, 22.0F, 6.0F, 18.0F), PartPose.offsetAndRotation(40.0F, -8.0F, -17.0F, 0.0F, 0.0F, 0.48F));

		p_shell.addOrReplaceChild("costall_2", CubeListBuilder.create().texOffs(60, 228).addBox(-13.0F, -6.0F, -9.0F, 26.0F, 7.0F, 18.0F), PartPose.offsetAndRotation(22.0F, -13.0F, 0.0F, 0.0F, 0.0F, 0.24F));

		p_shell.addOrReplaceChild("costal2l_2", CubeListBuilder.create().texOffs(116, 228).addBox(-11.0F, -5.0F, -9.0F, 22.0F, 6.0F, 18.0F), PartPose.offsetAndRotation(40.0F, -8.0F, 0.0F, 0.0F, 0.0F, 0.48F));

		p_shell.addOrReplaceChild("costall_3", CubeListBuilder.create().texOffs(60, 230).addBox(-13.0F, -6.0F, -9.0F, 26.0F, 7.0F, 18.0F), PartPose.offsetAndRotation(22.0F, -13.0F, 17.0F, 0.0F, 0.0F, 0.24F));

		p_shell.addOrReplaceChild("costal2l_3", CubeListBuilder.create().texOffs(116, 230).addBox(-11.0F, -5.0F, -9.0F, 22.0F, 6.0F, 18.0F), PartPose.offsetAndRotation(40.0F, -8.0F, 17.0F, 0.0F, 0.0F, 0.48F));

		p_shell.addOrReplaceChild("costall_4", CubeListBuilder.create().texOffs(60, 232).addBox(-13.0F, -6.0F, -9.0F, 26.0F, 7.0F, 18.0F), PartPose.offsetAndRotation(22.0F, -13.0F, 34.0F, 0.0F, 0.0F, 0.24F));

		p_shell.addOrReplaceChild("costal2l_4", CubeListBuilder.create().texOffs(116, 232).addBox(-11.0F, -5.0F, -9.0F, 22.0F, 6.0F, 18.0F), PartPose.offsetAndRotation(40.0F, -8.0F, 34.0F, 0.0F, 0.0F, 0.48F));

		// The right side reuses the left's boxes and texture offsets exactly, with the x offset
		// and the z roll sign-flipped.
		p_shell.addOrReplaceChild("costalr_0", CubeListBuilder.create().texOffs(60, 224).addBox(-13.0F, -6.0F, -9.0F, 26.0F, 7.0F, 18.0F), PartPose.offsetAndRotation(-22.0F, -13.0F, -34.0F, 0.0F, 0.0F, -0.24F));

		p_shell.addOrReplaceChild("costal2r_0", CubeListBuilder.create().texOffs(116, 224).addBox(-11.0F, -5.0F, -9.0F, 22.0F, 6.0F, 18.0F), PartPose.offsetAndRotation(-40.0F, -8.0F, -34.0F, 0.0F, 0.0F, -0.48F));

		p_shell.addOrReplaceChild("costalr_1", CubeListBuilder.create().texOffs(60, 226).addBox(-13.0F, -6.0F, -9.0F, 26.0F, 7.0F, 18.0F), PartPose.offsetAndRotation(-22.0F, -13.0F, -17.0F, 0.0F, 0.0F, -0.24F));

		p_shell.addOrReplaceChild("costal2r_1", CubeListBuilder.create().texOffs(116, 226).addBox(-11.0F, -5.0F, -9.0F, 22.0F, 6.0F, 18.0F), PartPose.offsetAndRotation(-40.0F, -8.0F, -17.0F, 0.0F, 0.0F, -0.48F));

		p_shell.addOrReplaceChild("costalr_2", CubeListBuilder.create().texOffs(60, 228).addBox(-13.0F, -6.0F, -9.0F, 26.0F, 7.0F, 18.0F), PartPose.offsetAndRotation(-22.0F, -13.0F, 0.0F, 0.0F, 0.0F, -0.24F));

		p_shell.addOrReplaceChild("costal2r_2", CubeListBuilder.create().texOffs(116, 228).addBox(-11.0F, -5.0F, -9.0F, 22.0F, 6.0F, 18.0F), PartPose.offsetAndRotation(-40.0F, -8.0F, 0.0F, 0.0F, 0.0F, -0.48F));

		p_shell.addOrReplaceChild("costalr_3", CubeListBuilder.create().texOffs(60, 230).addBox(-13.0F, -6.0F, -9.0F, 26.0F, 7.0F, 18.0F), PartPose.offsetAndRotation(-22.0F, -13.0F, 17.0F, 0.0F, 0.0F, -0.24F));

		p_shell.addOrReplaceChild("costal2r_3", CubeListBuilder.create().texOffs(116, 230).addBox(-11.0F, -5.0F, -9.0F, 22.0F, 6.0F, 18.0F), PartPose.offsetAndRotation(-40.0F, -8.0F, 17.0F, 0.0F, 0.0F, -0.48F));

		p_shell.addOrReplaceChild("costalr_4", CubeListBuilder.create().texOffs(60, 232).addBox(-13.0F, -6.0F, -9.0F, 26.0F, 7.0F, 18.0F), PartPose.offsetAndRotation(-22.0F, -13.0F, 34.0F, 0.0F, 0.0F, -0.24F));

		p_shell.addOrReplaceChild("costal2r_4", CubeListBuilder.create().texOffs(116, 232).addBox(-11.0F, -5.0F, -9.0F, 22.0F, 6.0F, 18.0F), PartPose.offsetAndRotation(-40.0F, -8.0F, 34.0F, 0.0F, 0.0F, -0.48F));

		// Rim piece k, for k from 0 to 19, sits on an ellipse with radius 54 in x and 45 in z at
		// angle θ = k·π/10 (18 degrees a step): x = 54·cos θ, z = 45·sin θ, with yRot = -θ so each
		// piece turns to follow the ring. For k = 1, 54·cos 18° = 51.357 and 45·sin 18° = 13.906,
		// matching marg1. All twenty share one box and one texture offset.
		p_shell.addOrReplaceChild("marg0", CubeListBuilder.create().texOffs(168, 224).addBox(-8.0F, -4.0F, -7.0F, 16.0F, 7.0F, 14.0F), PartPose.offset(54.0F, -4.0F, 0.0F));

		p_shell.addOrReplaceChild("marg1", CubeListBuilder.create().texOffs(168, 224).addBox(-8.0F, -4.0F, -7.0F, 16.0F, 7.0F, 14.0F), PartPose.offsetAndRotation(51.35705F, -4.0F, 13.905765F, 0.0F, -0.31415927F, 0.0F));

		p_shell.addOrReplaceChild("marg2", CubeListBuilder.create().texOffs(168, 224).addBox(-8.0F, -4.0F, -7.0F, 16.0F, 7.0F, 14.0F), PartPose.offsetAndRotation(43.686916F, -4.0F, 26.450336F, 0.0F, -0.62831855F, 0.0F));

		p_shell.addOrReplaceChild("marg3", CubeListBuilder.create().texOffs(168, 224).addBox(-8.0F, -4.0F, -7.0F, 16.0F, 7.0F, 14.0F), PartPose.offsetAndRotation(31.740404F, -4.0F, 36.405766F, 0.0F, -0.9424778F, 0.0F));

		p_shell.addOrReplaceChild("marg4", CubeListBuilder.create().texOffs(168, 224).addBox(-8.0F, -4.0F, -7.0F, 16.0F, 7.0F, 14.0F), PartPose.offsetAndRotation(16.686918F, -4.0F, 42.797543F, 0.0F, -1.2566371F, 0.0F));

		// At θ = π/2 the x offset 54·cos θ is zero apart from float precision, and z reaches the
		// full 45.
		p_shell.addOrReplaceChild("marg5", CubeListBuilder.create().texOffs(168, 224).addBox(-8.0F, -4.0F, -7.0F, 16.0F, 7.0F, 14.0F), PartPose.offsetAndRotation(3.3065464E-15F, -4.0F, 45.0F, 0.0F, -1.5707964F, 0.0F));

		p_shell.addOrReplaceChild("marg6", CubeListBuilder.create().texOffs(168, 224).addBox(-8.0F, -4.0F, -7.0F, 16.0F, 7.0F, 14.0F), PartPose.offsetAndRotation(-16.686918F, -4.0F, 42.797543F, 0.0F, -1.8849556F, 0.0F));

		p_shell.addOrReplaceChild("marg7", CubeListBuilder.create().texOffs(168, 224).addBox(-8.0F, -4.0F, -7.0F, 16.0F, 7.0F, 14.0F), PartPose.offsetAndRotation(-31.740404F, -4.0F, 36.405766F, 0.0F, -2.1991148F, 0.0F));

		p_shell.addOrReplaceChild("marg8", CubeListBuilder.create().texOffs(168, 224).addBox(-8.0F, -4.0F, -7.0F, 16.0F, 7.0F, 14.0F), PartPose.offsetAndRotation(-43.686916F, -4.0F, 26.450336F, 0.0F, -2.5132742F, 0.0F));

		p_shell.addOrReplaceChild("marg9", CubeListBuilder.create().texOffs(168, 224).addBox(-8.0F, -4.0F, -7.0F, 16.0F, 7.0F, 14.0F), PartPose.offsetAndRotation(-51.35705F, -4.0F, 13.905765F, 0.0F, -2.8274333F, 0.0F));

		// Halfway round, θ = π gives x = -54 and a yaw of -π, so this piece faces the opposite way
		// to marg0.
		p_shell.addOrReplaceChild("marg10", CubeListBuilder.create().texOffs(168, 224).addBox(-8.0F, -4.0F, -7.0F, 16.0F, 7.0F, 14.0F), PartPose.offsetAndRotation(-54.0F, -4.0F, 5.5109107E-15F, 0.0F, -3.1415927F, 0.0F));

		p_shell.addOrReplaceChild("marg11", CubeListBuilder.create().texOffs(168, 224).addBox(-8.0F, -4.0F, -7.0F, 16.0F, 7.0F, 14.0F), PartPose.offsetAndRotation(-51.35705F, -4.0F, -13.905765F, 0.0F, -3.455752F, 0.0F));

		p_shell.addOrReplaceChild("marg12", CubeListBuilder.create().texOffs(168, 224).addBox(-8.0F, -4.0F, -7.0F, 16.0F, 7.0F, 14.0F), PartPose.offsetAndRotation(-43.686916F, -4.0F, -26.450336F, 0.0F, -3.7699113F, 0.0F));

		p_shell.addOrReplaceChild("marg13", CubeListBuilder.create().texOffs(168, 224).addBox(-8.0F, -4.0F, -7.0F, 16.0F, 7.0F, 14.0F), PartPose.offsetAndRotation(-31.740404F, -4.0F, -36.405766F, 0.0F, -4.0840707F, 0.0F));

		p_shell.addOrReplaceChild("marg14", CubeListBuilder.create().texOffs(168, 224).addBox(-8.0F, -4.0F, -7.0F, 16.0F, 7.0F, 14.0F), PartPose.offsetAndRotation(-16.686918F, -4.0F, -42.797543F, 0.0F, -4.3982296F, 0.0F));

		// θ = 3π/2 puts this piece at z = -45, next to where neck0 is attached at z -44.
		p_shell.addOrReplaceChild("marg15", CubeListBuilder.create().texOffs(168, 224).addBox(-8.0F, -4.0F, -7.0F, 16.0F, 7.0F, 14.0F), PartPose.offsetAndRotation(-9.919639E-15F, -4.0F, -45.0F, 0.0F, -4.712389F, 0.0F));

		p_shell.addOrReplaceChild("marg16", CubeListBuilder.create().texOffs(168, 224).addBox(-8.0F, -4.0F, -7.0F, 16.0F, 7.0F, 14.0F), PartPose.offsetAndRotation(16.686918F, -4.0F, -42.797543F, 0.0F, -5.0265484F, 0.0F));

		p_shell.addOrReplaceChild("marg17", CubeListBuilder.create().texOffs(168, 224).addBox(-8.0F, -4.0F, -7.0F, 16.0F, 7.0F, 14.0F), PartPose.offsetAndRotation(31.740404F, -4.0F, -36.405766F, 0.0F, -5.3407073F, 0.0F));

		p_shell.addOrReplaceChild("marg18", CubeListBuilder.create().texOffs(168, 224).addBox(-8.0F, -4.0F, -7.0F, 16.0F, 7.0F, 14.0F), PartPose.offsetAndRotation(43.686916F, -4.0F, -26.450336F, 0.0F, -5.6548667F, 0.0F));

		p_shell.addOrReplaceChild("marg19", CubeListBuilder.create().texOffs(168, 224).addBox(-8.0F, -4.0F, -7.0F, 16.0F, 7.0F, 14.0F), PartPose.offsetAndRotation(51.35705F, -4.0F, -13.905765F, 0.0F, -5.969026F, 0.0F));

		// Each neck segment's pivot lies on its parent's front face: neck0 is 12 deep, neck1 sits
		// at z -12, neck2 at -12, neck3 at -11 (neck2 is 11 deep), neck4 at -10 and the skull at
		// -9. neck0 starts pitched 0.14 rad, which setupAnim uses as the centre of its sway. Each
		// later segment adds -0.05, so neck4 ends at 0.14 - 4·0.05 = -0.06 rad.
		PartDefinition p_neck0 = p_shell.addOrReplaceChild("neck0", CubeListBuilder.create().texOffs(210, 0).addBox(-9.0F, -9.0F, -12.0F, 18.0F, 18.0F, 12.0F), PartPose.offsetAndRotation(0.0F, 4.0F, -44.0F, 0.14F, 0.0F, 0.0F));

		PartDefinition p_neck1 = p_neck0.addOrReplaceChild("neck1", CubeListBuilder.create().texOffs(210, 22).addBox(-8.0F, -8.0F, -12.0F, 16.0F, 16.0F, 12.0F), PartPose.offsetAndRotation(0.0F, 0.0F, -12.0F, -0.05F, 0.0F, 0.0F));

		PartDefinition p_neck2 = p_neck1.addOrReplaceChild("neck2", CubeListBuilder.create().texOffs(210, 44).addBox(-7.5F, -7.5F, -11.0F, 15.0F, 15.0F, 11.0F), PartPose.offsetAndRotation(0.0F, 0.0F, -12.0F, -0.05F, 0.0F, 0.0F));

		PartDefinition p_neck3 = p_neck2.addOrReplaceChild("neck3", CubeListBuilder.create().texOffs(210, 66).addBox(-7.0F, -7.0F, -10.0F, 14.0F, 14.0F, 10.0F), PartPose.offsetAndRotation(0.0F, 0.0F, -11.0F, -0.05F, 0.0F, 0.0F));

		PartDefinition p_neck4 = p_neck3.addOrReplaceChild("neck4", CubeListBuilder.create().texOffs(210, 88).addBox(-6.5F, -6.5F, -9.0F, 13.0F, 13.0F, 9.0F), PartPose.offsetAndRotation(0.0F, 0.0F, -10.0F, -0.05F, 0.0F, 0.0F));

		// The skull box runs from z 0 back to -22, so the beak attached at z -22 starts at its
		// front face. The brow sits on its top face at y -10, and the jowls sit on its side faces
		// at x ±11.
		PartDefinition p_skull = p_neck4.addOrReplaceChild("skull", CubeListBuilder.create().texOffs(300, 0).addBox(-11.0F, -10.0F, -22.0F, 22.0F, 19.0F, 22.0F), PartPose.offset(0.0F, 0.0F, -9.0F));

		// The beak pivot is 2 below the skull pivot, so it hangs toward the lower part of the
		// face.
		p_skull.addOrReplaceChild("beak", CubeListBuilder.create().texOffs(300, 64).addBox(-7.0F, -6.0F, -10.0F, 14.0F, 9.0F, 10.0F), PartPose.offset(0.0F, 2.0F, -22.0F));

		p_skull.addOrReplaceChild("brow", CubeListBuilder.create().texOffs(300, 94).addBox(-12.0F, -4.0F, -8.0F, 24.0F, 4.0F, 12.0F), PartPose.offset(0.0F, -10.0F, -18.0F));

		// Both jowls use the same box and texture offset, differing only in the sign of x.
		p_skull.addOrReplaceChild("jowl0", CubeListBuilder.create().texOffs(300, 118).addBox(-3.0F, -5.0F, -8.0F, 6.0F, 10.0F, 16.0F), PartPose.offset(11.0F, -2.0F, -12.0F));

		p_skull.addOrReplaceChild("jowl1", CubeListBuilder.create().texOffs(300, 118).addBox(-3.0F, -5.0F, -8.0F, 6.0F, 10.0F, 16.0F), PartPose.offset(-11.0F, -2.0F, -12.0F));

		// Front limbs sit at z -30 and rear limbs at z +30, each at x ±50 and 14 below the shell
		// pivot. Yaw signs mirror left against right and front against rear (limb0 -0.22, limb1
		// +0.22, limb2 +0.22, limb3 -0.22). setupAnim writes only xRot, so these yaws stay.
		PartDefinition p_limb0 = p_shell.addOrReplaceChild("limb0", CubeListBuilder.create().texOffs(0, 250).addBox(-10.0F, -8.0F, -12.0F, 20.0F, 16.0F, 24.0F), PartPose.offsetAndRotation(50.0F, 14.0F, -30.0F, 0.0F, -0.22F, 0.0F));

		// Positive-x blades run from 0 to 30 along x from a pivot 18 out from the limb centre. The
		// blade's yaw follows its limb's yaw sign, and its roll follows the side.
		PartDefinition p_blade0 = p_limb0.addOrReplaceChild("blade0", CubeListBuilder.create().texOffs(0, 296).addBox(0.0F, -5.0F, -13.0F, 30.0F, 10.0F, 26.0F), PartPose.offsetAndRotation(18.0F, 2.0F, 0.0F, 0.0F, -0.26F, 0.14F));

		// Claws pivot at x 28, two units short of the blade's end at 30, so they overlap it. They
		// are spread at z -8, 0 and 8, with the outer two yawed ±0.3 to fan out.
		p_blade0.addOrReplaceChild("claw0_0", CubeListBuilder.create().texOffs(376, 108).addBox(0.0F, -2.5F, -4.0F, 14.0F, 5.0F, 8.0F), PartPose.offsetAndRotation(28.0F, 1.0F, -8.0F, 0.0F, -0.3F, 0.0F));

		p_blade0.addOrReplaceChild("claw0_1", CubeListBuilder.create().texOffs(376, 108).addBox(0.0F, -2.5F, -4.0F, 14.0F, 5.0F, 8.0F), PartPose.offset(28.0F, 1.0F, 0.0F));

		p_blade0.addOrReplaceChild("claw0_2", CubeListBuilder.create().texOffs(376, 108).addBox(0.0F, -2.5F, -4.0F, 14.0F, 5.0F, 8.0F), PartPose.offsetAndRotation(28.0F, 1.0F, 8.0F, 0.0F, 0.3F, 0.0F));

		// limb1 mirrors limb0 across x, with its x offset and yaw negated.
		PartDefinition p_limb1 = p_shell.addOrReplaceChild("limb1", CubeListBuilder.create().texOffs(0, 250).addBox(-10.0F, -8.0F, -12.0F, 20.0F, 16.0F, 24.0F), PartPose.offsetAndRotation(-50.0F, 14.0F, -30.0F, 0.0F, 0.22F, 0.0F));

		// Negative-x blades run from -30 to 0, so they extend outward on that side; yaw and roll
		// are negated from blade0.
		PartDefinition p_blade1 = p_limb1.addOrReplaceChild("blade1", CubeListBuilder.create().texOffs(0, 296).addBox(-30.0F, -5.0F, -13.0F, 30.0F, 10.0F, 26.0F), PartPose.offsetAndRotation(-18.0F, 2.0F, 0.0F, 0.0F, 0.26F, -0.14F));

		// Mirrored claws run from -14 to 0 and pivot at x -28. Their fan yaws are the reverse of
		// blade0's claws, so they still spread outward.
		p_blade1.addOrReplaceChild("claw1_0", CubeListBuilder.create().texOffs(376, 108).addBox(-14.0F, -2.5F, -4.0F, 14.0F, 5.0F, 8.0F), PartPose.offsetAndRotation(-28.0F, 1.0F, -8.0F, 0.0F, 0.3F, 0.0F));

		p_blade1.addOrReplaceChild("claw1_1", CubeListBuilder.create().texOffs(376, 108).addBox(-14.0F, -2.5F, -4.0F, 14.0F, 5.0F, 8.0F), PartPose.offset(-28.0F, 1.0F, 0.0F));

		p_blade1.addOrReplaceChild("claw1_2", CubeListBuilder.create().texOffs(376, 108).addBox(-14.0F, -2.5F, -4.0F, 14.0F, 5.0F, 8.0F), PartPose.offsetAndRotation(-28.0F, 1.0F, 8.0F, 0.0F, -0.3F, 0.0F));

		PartDefinition p_limb2 = p_shell.addOrReplaceChild("limb2", CubeListBuilder.create().texOffs(0, 250).addBox(-10.0F, -8.0F, -12.0F, 20.0F, 16.0F, 24.0F), PartPose.offsetAndRotation(50.0F, 14.0F, 30.0F, 0.0F, 0.22F, 0.0F));

		PartDefinition p_blade2 = p_limb2.addOrReplaceChild("blade2", CubeListBuilder.create().texOffs(0, 296).addBox(0.0F, -5.0F, -13.0F, 30.0F, 10.0F, 26.0F), PartPose.offsetAndRotation(18.0F, 2.0F, 0.0F, 0.0F, 0.26F, 0.14F));

		p_blade2.addOrReplaceChild("claw2_0", CubeListBuilder.create().texOffs(376, 108).addBox(0.0F, -2.5F, -4.0F, 14.0F, 5.0F, 8.0F), PartPose.offsetAndRotation(28.0F, 1.0F, -8.0F, 0.0F, -0.3F, 0.0F));

		p_blade2.addOrReplaceChild("claw2_1", CubeListBuilder.create().texOffs(376, 108).addBox(0.0F, -2.5F, -4.0F, 14.0F, 5.0F, 8.0F), PartPose.offset(28.0F, 1.0F, 0.0F));

		p_blade2.addOrReplaceChild("claw2_2", CubeListBuilder.create().texOffs(376, 108).addBox(0.0F, -2.5F, -4.0F, 14.0F, 5.0F, 8.0F), PartPose.offsetAndRotation(28.0F, 1.0F, 8.0F, 0.0F, 0.3F, 0.0F));

		// limb3 mirrors limb2 across x, with its x offset and yaw negated.
		PartDefinition p_limb3 = p_shell.addOrReplaceChild("limb3", CubeListBuilder.create().texOffs(0, 250).addBox(-10.0F, -8.0F, -12.0F, 20.0F, 16.0F, 24.0F), PartPose.offsetAndRotation(-50.0F, 14.0F, 30.0F, 0.0F, -0.22F, 0.0F));

		PartDefinition p_blade3 = p_limb3.addOrReplaceChild("blade3", CubeListBuilder.create().texOffs(0, 296).addBox(-30.0F, -5.0F, -13.0F, 30.0F, 10.0F, 26.0F), PartPose.offsetAndRotation(-18.0F, 2.0F, 0.0F, 0.0F, -0.26F, -0.14F));

		p_blade3.addOrReplaceChild("claw3_0", CubeListBuilder.create().texOffs(376, 108).addBox(-14.0F, -2.5F, -4.0F, 14.0F, 5.0F, 8.0F), PartPose.offsetAndRotation(-28.0F, 1.0F, -8.0F, 0.0F, 0.3F, 0.0F));

		p_blade3.addOrReplaceChild("claw3_1", CubeListBuilder.create().texOffs(376, 108).addBox(-14.0F, -2.5F, -4.0F, 14.0F, 5.0F, 8.0F), PartPose.offset(-28.0F, 1.0F, 0.0F));

		p_blade3.addOrReplaceChild("claw3_2", CubeListBuilder.create().texOffs(376, 108).addBox(-14.0F, -2.5F, -4.0F, 14.0F, 5.0F, 8.0F), PartPose.offsetAndRotation(-28.0F, 1.0F, 8.0F, 0.0F, -0.3F, 0.0F));

		// Tail half-widths taper linearly from 8 to 2.5 over seven steps of 5.5/7 ≈ 0.7857, giving
		// 8 - 0.7857 = 7.2143 for tail1 and so on down to 2.5 for tail7. Each segment is 15 long
		// but the next attaches at z 14, so every joint overlaps by one unit. tail0 starts pitched
		// -0.1 rad and each of the seven children adds 0.06, reaching -0.1 + 7·0.06 = 0.32 rad at
		// tail7.
		PartDefinition p_tail0 = p_shell.addOrReplaceChild("tail0", CubeListBuilder.create().texOffs(376, 140).addBox(-8.0F, -8.0F, 0.0F, 16.0F, 16.0F, 15.0F), PartPose.offsetAndRotation(0.0F, -2.0F, 46.0F, -0.1F, 0.0F, 0.0F));

		PartDefinition p_tail1 = p_tail0.addOrReplaceChild("tail1", CubeListBuilder.create().texOffs(376, 144).addBox(-7.214286F, -7.214286F, 0.0F, 14.428572F, 14.428572F, 15.0F), PartPose.offsetAndRotation(0.0F, 0.0F, 14.0F, 0.06F, 0.0F, 0.0F));

		PartDefinition p_tail2 = p_tail1.addOrReplaceChild("tail2", CubeListBuilder.create().texOffs(376, 148).addBox(-6.428571F, -6.428571F, 0.0F, 12.857142F, 12.857142F, 15.0F), PartPose.offsetAndRotation(0.0F, 0.0F, 14.0F, 0.06F, 0.0F, 0.0F));

		PartDefinition p_tail3 = p_tail2.addOrReplaceChild("tail3", CubeListBuilder.create().texOffs(376, 152).addBox(-5.642857F, -5.642857F, 0.0F, 11.285714F, 11.285714F, 15.0F), PartPose.offsetAndRotation(0.0F, 0.0F, 14.0F, 0.06F, 0.0F, 0.0F));

		PartDefinition p_tail4 = p_tail3.addOrReplaceChild("tail4", CubeListBuilder.create().texOffs(376, 156).addBox(-4.857143F, -4.857143F, 0.0F, 9.714286F, 9.714286F, 15.0F), PartPose.offsetAndRotation(0.0F, 0.0F, 14.0F, 0.06F, 0.0F, 0.0F));

		PartDefinition p_tail5 = p_tail4.addOrReplaceChild("tail5", CubeListBuilder.create().texOffs(376, 160).addBox(-4.071429F, -4.071429F, 0.0F, 8.142858F, 8.142858F, 15.0F), PartPose.offsetAndRotation(0.0F, 0.0F, 14.0F, 0.06F, 0.0F, 0.0F));

		PartDefinition p_tail6 = p_tail5.addOrReplaceChild("tail6", CubeListBuilder.create().texOffs(376, 164).addBox(-3.2857144F, -3.2857144F, 0.0F, 6.571429F, 6.571429F, 15.0F), PartPose.offsetAndRotation(0.0F, 0.0F, 14.0F, 0.06F, 0.0F, 0.0F));

		PartDefinition p_tail7 = p_tail6.addOrReplaceChild("tail7", CubeListBuilder.create().texOffs(376, 168).addBox(-2.5F, -2.5F, 0.0F, 5.0F, 5.0F, 15.0F), PartPose.offsetAndRotation(0.0F, 0.0F, 14.0F, 0.06F, 0.0F, 0.0F));

		// The end piece pivots at z 15, the far end of tail7, but its box runs back to -10, so it
		// covers the last ten units of tail7 while being wider (9 against 5).
		p_tail7.addOrReplaceChild("tailhead", CubeListBuilder.create().texOffs(376, 176).addBox(-4.5F, -4.5F, -10.0F, 9.0F, 8.0F, 10.0F), PartPose.offset(0.0F, 0.0F, 15.0F));

		// The texture image is 448 by 352 pixels; every texOffs and box face above must fit inside
		// that area for its UVs to land on the image.
		return LayerDefinition.create(mesh, 448, 352);
	}

	/**
	 * Called before rendering each frame. It writes absolute values, so nothing builds up across
	 * frames, and any pose field not set here keeps whatever it last held.
	 */
	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float age, float yHeadRot, float xHeadRot) {
		// One shared cosine drives all four limbs, scaled by limbSwingAmount, so an entity with
		// amount 0 holds every limb at xRot 0. The 0.14 factor gives one full cycle every 2π/0.14
		// ≈ 44.9 units of limbSwing.
		float slow = Mth.cos(limbSwing * 0.14F) * limbSwingAmount;
		// Diagonal pairs move together: limb0 and limb3 take +slow and limb1 and limb2 take -slow,
		// with the front pair at 0.30 amplitude and the rear pair at 0.26. With slow = 1 this
		// gives 0.30, -0.30, -0.26 and 0.26 rad.
		this.limb0.xRot = slow * 0.30F;
		this.limb1.xRot = -slow * 0.30F;
		this.limb2.xRot = -slow * 0.26F;
		this.limb3.xRot = slow * 0.26F;
		// The neck sways by ±0.05 rad around the rest pitch of 0.14 set in createBodyLayer, one
		// cycle every 2π/0.015 ≈ 419 age units; changing the 0.14 base shifts the rest angle of
		// the whole head chain.
		this.neck0.xRot = 0.14F + Mth.sin(age * 0.015F) * 0.05F;
		// Head yaw arrives in degrees and is converted to radians, then only 22% of it is applied:
		// 45 degrees becomes 0.785 × 0.22 ≈ 0.173 rad. Only the skull turns, not the neck
		// segments.
		this.skull.yRot = yHeadRot * ((float) Math.PI / 180F) * 0.22F;
		// Bobs the root's y by ±0.7 around its defined 8, one cycle every 2π/0.018 ≈ 349 age
		// units; because shell is the root, every part rises and falls with it.
		this.shell.y = 8.0F + Mth.sin(age * 0.018F) * 0.7F;
	}

	/**
	 * Draws only shell, because ModelPart.render also draws all its children, which here is every
	 * part. Rendering a child directly as well would draw it a second time.
	 */
	@Override
	public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int light, int overlay, int colour) {
		this.shell.render(pose, buffer, light, overlay, colour);
	}
}
