/*
 * Builds and animates a horned four‑legged model. createBodyLayer declares a tree of textured
 * boxes on a 256×224 texture sheet. The constructor pulls those parts back out of the baked root
 * by name. setupAnim writes joint angles each frame, and renderToBuffer draws the whole tree
 * starting from the chest. Every part descends from chest, so a rotation set on any parent also
 * carries its children. The angles setupAnim writes are absolute, and their base values repeat the
 * rest angles declared in the layer.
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
 * The Ox‑King. Hulking bovid: deep body on four legs with split hooves,
 * shoulder hump, tined antler above the head, whiskered muzzle, shaggy neck
 * mane and a tufted tail.
 */
public class OxKingModel<T extends Entity> extends EntityModel<T> {

	/**
	 * Handles to the baked parts, one per named part in createBodyLayer. setupAnim only changes
	 * the legs' upper segments, neck, skull, jaw and tail0 to tail3, so the other parts keep the
	 * pose baked from the layer.
	 */
	private final ModelPart chest, hump, barrel, rump, dewlap, neck, skull, muzzle, jaw,
			ear0, nostril0, ear1, nostril1, antler, tine0, tine1, tine2, tine3,
			whisker0, whisker1, mane0, mane1, mane2, mane3, mane4, mane5, mane6,
			upper0, lower0, pastern0, hoof0_0, hoof0_1,
			upper1, lower1, pastern1, hoof1_0, hoof1_1,
			upper2, lower2, pastern2, hoof2_0, hoof2_1,
			upper3, lower3, pastern3, hoof3_0, hoof3_1,
			tail0, tail1, tail2, tail3, tuft;

	/**
	 * Each lookup must use the same name and the same parent as createBodyLayer. For example, rump
	 * is a child of barrel, not chest, so it is fetched from this.barrel. Parents are fetched
	 * before their children because each child is looked up on the parent field assigned just
	 * above it.
	 */
	public OxKingModel(ModelPart root) {
		this.chest = root.getChild("chest");
		this.hump = this.chest.getChild("hump");
		this.barrel = this.chest.getChild("barrel");
		this.rump = this.barrel.getChild("rump");
		this.dewlap = this.chest.getChild("dewlap");
		this.neck = this.chest.getChild("neck");
		this.skull = this.neck.getChild("skull");
		this.muzzle = this.skull.getChild("muzzle");
		this.jaw = this.skull.getChild("jaw");
		this.ear0 = this.skull.getChild("ear0");
		this.nostril0 = this.muzzle.getChild("nostril0");
		this.ear1 = this.skull.getChild("ear1");
		this.nostril1 = this.muzzle.getChild("nostril1");
		this.antler = this.skull.getChild("antler");
		this.tine0 = this.antler.getChild("tine0");
		this.tine1 = this.antler.getChild("tine1");
		this.tine2 = this.antler.getChild("tine2");
		this.tine3 = this.antler.getChild("tine3");
		this.whisker0 = this.muzzle.getChild("whisker0");
		this.whisker1 = this.muzzle.getChild("whisker1");
		this.mane0 = this.neck.getChild("mane0");
		this.mane1 = this.neck.getChild("mane1");
		this.mane2 = this.neck.getChild("mane2");
		this.mane3 = this.neck.getChild("mane3");
		this.mane4 = this.neck.getChild("mane4");
		this.mane5 = this.neck.getChild("mane5");
		this.mane6 = this.neck.getChild("mane6");
		this.upper0 = this.chest.getChild("upper0");
		this.lower0 = this.upper0.getChild("lower0");
		this.pastern0 = this.lower0.getChild("pastern0");
		this.hoof0_0 = this.pastern0.getChild("hoof0_0");
		this.hoof0_1 = this.pastern0.getChild("hoof0_1");
		this.upper1 = this.chest.getChild("upper1");
		this.lower1 = this.upper1.getChild("lower1");
		this.pastern1 = this.lower1.getChild("pastern1");
		this.hoof1_0 = this.pastern1.getChild("hoof1_0");
		this.hoof1_1 = this.pastern1.getChild("hoof1_1");
		this.upper2 = this.rump.getChild("upper2");
		this.lower2 = this.upper2.getChild("lower2");
		this.pastern2 = this.lower2.getChild("pastern2");
		this.hoof2_0 = this.pastern2.getChild("hoof2_0");
		this.hoof2_1 = this.pastern2.getChild("hoof2_1");
		this.upper3 = this.rump.getChild("upper3");
		this.lower3 = this.upper3.getChild("lower3");
		this.pastern3 = this.lower3.getChild("pastern3");
		this.hoof3_0 = this.pastern3.getChild("hoof3_0");
		this.hoof3_1 = this.pastern3.getChild("hoof3_1");
		this.tail0 = this.rump.getChild("tail0");
		this.tail1 = this.tail0.getChild("tail1");
		this.tail2 = this.tail1.getChild("tail2");
		this.tail3 = this.tail2.getChild("tail3");
		this.tuft = this.tail3.getChild("tuft");
	}

	/**
	 * Offsets are in model pixels with y pointing down, and rotations are in radians. Each child's
	 * offset sits on a face or end of its parent's box, so segments join without gaps. The layer
	 * is baked with a 256×224 texture, so every texOffs plus the box's UV footprint has to stay
	 * inside those bounds.
	 */
	public static LayerDefinition createBodyLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();

		// Chest, hump, barrel and rump.
		PartDefinition chest = root.addOrReplaceChild("chest", CubeListBuilder.create()
				.texOffs(0, 0).addBox(-9.0F, -9.0F, -12.0F, 18.0F, 18.0F, 24.0F),
				PartPose.offset(0.0F, 15.0F, -6.0F));
		// The hump pivot sits at y −9, the chest box's top face, and its box reaches 6 pixels
		// above that.
		chest.addOrReplaceChild("hump", CubeListBuilder.create()
				.texOffs(0, 46).addBox(-7.0F, -6.0F, -8.0F, 14.0F, 7.0F, 16.0F),
				PartPose.offset(0.0F, -9.0F, -6.0F));
		// z 12 is the chest box's rear face, since the chest spans −12 to 12. The barrel box then
		// runs 22 deep from there.
		PartDefinition barrel = chest.addOrReplaceChild("barrel", CubeListBuilder.create()
				.texOffs(0, 72).addBox(-8.5F, -8.0F, 0.0F, 17.0F, 17.0F, 22.0F),
				PartPose.offset(0.0F, 0.0F, 12.0F));
		// z 22 is the barrel box's rear face, so the rump starts where the barrel ends.
		PartDefinition rump = barrel.addOrReplaceChild("rump", CubeListBuilder.create()
				.texOffs(0, 114).addBox(-7.5F, -7.0F, 0.0F, 15.0F, 14.0F, 10.0F),
				PartPose.offset(0.0F, 0.0F, 22.0F));

		chest.addOrReplaceChild("dewlap", CubeListBuilder.create()
				.texOffs(0, 142).addBox(-4.0F, 0.0F, -6.0F, 8.0F, 9.0F, 10.0F),
				PartPose.offset(0.0F, 6.0F, -11.0F));

		// Neck / lifted head.
		PartDefinition neck = chest.addOrReplaceChild("neck", CubeListBuilder.create()
				.texOffs(74, 0).addBox(-6.0F, -6.0F, -10.0F, 12.0F, 12.0F, 11.0F),
				PartPose.offsetAndRotation(0.0F, -3.0F, -12.0F, 0.42F, 0.0F, 0.0F));
		// The skull pitches −0.16 against the neck's 0.42. This lifts the head back toward level
		// while the neck slopes down.
		PartDefinition skull = neck.addOrReplaceChild("skull", CubeListBuilder.create()
				.texOffs(74, 28).addBox(-5.5F, -5.0F, -12.0F, 11.0F, 10.0F, 12.0F),
				PartPose.offsetAndRotation(0.0F, 2.0F, -10.0F, -0.16F, 0.0F, 0.0F));
		// The muzzle pivot is at z −12, the skull box's front face.
		PartDefinition muzzle = skull.addOrReplaceChild("muzzle", CubeListBuilder.create()
				.texOffs(74, 56).addBox(-4.0F, -4.0F, -8.0F, 8.0F, 8.0F, 8.0F),
				PartPose.offset(0.0F, 1.0F, -12.0F));
		// The rest pitch of 0.1 is the base that setupAnim's jaw motion oscillates around. Keep
		// the two values equal, or the jaw jumps on the first animated frame.
		skull.addOrReplaceChild("jaw", CubeListBuilder.create()
				.texOffs(74, 82).addBox(-3.5F, 0.0F, -8.0F, 7.0F, 3.0F, 9.0F),
				PartPose.offsetAndRotation(0.0F, 5.0F, -11.0F, 0.1F, 0.0F, 0.0F));
		// The ears mirror each other: x ±5.5 puts them on the skull's side faces, and yaw and roll
		// flip sign between left and right. Both share texOffs (74, 104), so they show the same
		// texels. The nostrils likewise share (74, 120).
		skull.addOrReplaceChild("ear0", CubeListBuilder.create()
				.texOffs(74, 104).addBox(-1.0F, -2.0F, -3.0F, 2.0F, 4.0F, 6.0F),
				PartPose.offsetAndRotation(5.5F, -3.0F, -2.0F, 0.0F, 0.5F, 0.3F));
		muzzle.addOrReplaceChild("nostril0", CubeListBuilder.create()
				.texOffs(74, 120).addBox(-1.0F, -1.0F, -1.5F, 2.0F, 2.0F, 1.5F),
				PartPose.offset(2.0F, -1.0F, -8.0F));
		skull.addOrReplaceChild("ear1", CubeListBuilder.create()
				.texOffs(74, 104).addBox(-1.0F, -2.0F, -3.0F, 2.0F, 4.0F, 6.0F),
				PartPose.offsetAndRotation(-5.5F, -3.0F, -2.0F, 0.0F, -0.5F, -0.3F));
		muzzle.addOrReplaceChild("nostril1", CubeListBuilder.create()
				.texOffs(74, 120).addBox(-1.0F, -1.0F, -1.5F, 2.0F, 2.0F, 1.5F),
				PartPose.offset(-2.0F, -1.0F, -8.0F));

		// Antler with four tines.
		PartDefinition antler = skull.addOrReplaceChild("antler", CubeListBuilder.create()
				.texOffs(126, 0).addBox(-1.5F, -17.0F, -2.0F, 3.0F, 17.0F, 4.0F),
				PartPose.offsetAndRotation(0.0F, -5.0F, -5.0F, -0.44F, 0.0F, 0.0F));
		// tine0 and tine1 branch 5 pixels up the antler, and tine2 and tine3 branch at 10. Within
		// each pair the yaw and roll signs flip, so the tines splay to opposite sides. The upper
		// pair rolls further out, 0.78 against 0.6.
		antler.addOrReplaceChild("tine0", CubeListBuilder.create()
				.texOffs(126, 26).addBox(-0.9F, -10.0F, -1.2F, 1.8F, 10.0F, 2.4F),
				PartPose.offsetAndRotation(0.0F, -5.0F, 0.0F, -0.3F, 0.4F, 0.6F));
		antler.addOrReplaceChild("tine1", CubeListBuilder.create()
				.texOffs(126, 29).addBox(-0.9F, -10.0F, -1.2F, 1.8F, 10.0F, 2.4F),
				PartPose.offsetAndRotation(0.0F, -5.0F, 0.0F, -0.3F, -0.4F, -0.6F));
		antler.addOrReplaceChild("tine2", CubeListBuilder.create()
				.texOffs(126, 32).addBox(-0.9F, -10.0F, -1.2F, 1.8F, 10.0F, 2.4F),
				PartPose.offsetAndRotation(0.0F, -10.0F, 0.0F, -0.3F, 0.4F, 0.78F));
		antler.addOrReplaceChild("tine3", CubeListBuilder.create()
				.texOffs(126, 35).addBox(-0.9F, -10.0F, -1.2F, 1.8F, 10.0F, 2.4F),
				PartPose.offsetAndRotation(0.0F, -10.0F, 0.0F, -0.3F, -0.4F, -0.78F));

		// Whiskers on the muzzle.
		muzzle.addOrReplaceChild("whisker0", CubeListBuilder.create()
				.texOffs(126, 44).addBox(-0.6F, -0.6F, -22.0F, 1.2F, 1.2F, 22.0F),
				PartPose.offsetAndRotation(3.5F, 0.0F, -7.0F, 0.32F, 0.3F, 0.0F));
		// Each whisker box extends 22 pixels toward −z from its pivot. The ±0.3 yaw flips sign
		// between sides, so the two whiskers spread apart. Both use texOffs (126, 44).
		muzzle.addOrReplaceChild("whisker1", CubeListBuilder.create()
				.texOffs(126, 44).addBox(-0.6F, -0.6F, -22.0F, 1.2F, 1.2F, 22.0F),
				PartPose.offsetAndRotation(-3.5F, 0.0F, -7.0F, 0.32F, -0.3F, 0.0F));
		// Shaggy mane locks fanned across the top of the neck.
		neck.addOrReplaceChild("mane0", CubeListBuilder.create()
				.texOffs(126, 74).addBox(-1.0F, -14.0F, -2.0F, 2.0F, 14.0F, 4.0F),
				PartPose.offsetAndRotation(-3.6F, -5.0F, 2.0F, 0.6F, -0.32F, -0.48F));
		// The seven mane locks step 1.2 pixels in x from −3.6 to 3.6. Yaw and roll grow in
		// proportion to x: yaw = x·0.32/3.6 and roll = x·0.48/3.6. For x = −2.4, yaw = −0.21333334
		// and roll = −0.32. mane3 at x 0 stands straight.
		neck.addOrReplaceChild("mane1", CubeListBuilder.create()
				.texOffs(126, 78).addBox(-1.0F, -14.0F, -2.0F, 2.0F, 14.0F, 4.0F),
				PartPose.offsetAndRotation(-2.4F, -5.0F, 2.0F, 0.6F, -0.21333334F, -0.32F));
		neck.addOrReplaceChild("mane2", CubeListBuilder.create()
				.texOffs(126, 82).addBox(-1.0F, -14.0F, -2.0F, 2.0F, 14.0F, 4.0F),
				PartPose.offsetAndRotation(-1.2F, -5.0F, 2.0F, 0.6F, -0.10666667F, -0.16F));
		neck.addOrReplaceChild("mane3", CubeListBuilder.create()
				.texOffs(126, 86).addBox(-1.0F, -14.0F, -2.0F, 2.0F, 14.0F, 4.0F),
				PartPose.offsetAndRotation(0.0F, -5.0F, 2.0F, 0.6F, 0.0F, 0.0F));
		neck.addOrReplaceChild("mane4", CubeListBuilder.create()
				.texOffs(126, 90).addBox(-1.0F, -14.0F, -2.0F, 2.0F, 14.0F, 4.0F),
				PartPose.offsetAndRotation(1.2F, -5.0F, 2.0F, 0.6F, 0.10666667F, 0.16F));
		neck.addOrReplaceChild("mane5", CubeListBuilder.create()
				.texOffs(126, 94).addBox(-1.0F, -14.0F, -2.0F, 2.0F, 14.0F, 4.0F),
				PartPose.offsetAndRotation(2.4F, -5.0F, 2.0F, 0.6F, 0.21333334F, 0.32F));
		neck.addOrReplaceChild("mane6", CubeListBuilder.create()
				.texOffs(126, 98).addBox(-1.0F, -14.0F, -2.0F, 2.0F, 14.0F, 4.0F),
				PartPose.offsetAndRotation(3.6F, -5.0F, 2.0F, 0.6F, 0.32F, 0.48F));

		// Legs: upper, lower, pastern and a split hoof.
		// front‑L
		PartDefinition upper0 = chest.addOrReplaceChild("upper0", CubeListBuilder.create()
				.texOffs(182, 0).addBox(-3.5F, 0.0F, -4.0F, 7.0F, 13.0F, 8.0F),
				PartPose.offsetAndRotation(6.5F, 6.0F, -4.0F, 0.12F, 0.0F, 0.0F));
		// Each segment's pivot sits at its parent box's height, so it hinges at the parent's lower
		// end: lower at 13 for upper's 13, pastern at 12 for lower's 12, hoof at 6 for pastern's
		// 6.
		PartDefinition lower0 = upper0.addOrReplaceChild("lower0", CubeListBuilder.create()
				.texOffs(182, 26).addBox(-3.0F, 0.0F, -3.0F, 6.0F, 12.0F, 6.0F),
				PartPose.offsetAndRotation(0.0F, 13.0F, 0.0F, -0.14F, 0.0F, 0.0F));
		PartDefinition pastern0 = lower0.addOrReplaceChild("pastern0", CubeListBuilder.create()
				.texOffs(182, 54).addBox(-2.5F, 0.0F, -2.5F, 5.0F, 6.0F, 5.0F),
				PartPose.offset(0.0F, 12.0F, 0.0F));
		// The two hoof halves sit at z −1.3 and +1.3 with boxes spanning −1.3 to 1.3. They
		// therefore cover −2.6 to 0 and 0 to 2.6, meeting under the pastern's centre.
		pastern0.addOrReplaceChild("hoof0_0", CubeListBuilder.create()
				.texOffs(182, 78).addBox(-2.5F, 0.0F, -1.3F, 5.0F, 4.0F, 2.6F),
				PartPose.offset(0.0F, 6.0F, -1.3F));
		pastern0.addOrReplaceChild("hoof0_1", CubeListBuilder.create()
				.texOffs(182, 78).addBox(-2.5F, 0.0F, -1.3F, 5.0F, 4.0F, 2.6F),
				PartPose.offset(0.0F, 6.0F, 1.3F));

		// front‑R
		PartDefinition upper1 = chest.addOrReplaceChild("upper1", CubeListBuilder.create()
				.texOffs(182, 2).addBox(-3.5F, 0.0F, -4.0F, 7.0F, 13.0F, 8.0F),
				PartPose.offsetAndRotation(-6.5F, 6.0F, -4.0F, 0.12F, 0.0F, 0.0F));
		// Mirrors the front leg on the other side at x −6.5, with the same rest pitch of 0.12 that
		// setupAnim uses as its base.
		PartDefinition lower1 = upper1.addOrReplaceChild("lower1", CubeListBuilder.create()
				.texOffs(182, 28).addBox(-3.0F, 0.0F, -3.0F, 6.0F, 12.0F, 6.0F),
				PartPose.offsetAndRotation(0.0F, 13.0F, 0.0F, -0.14F, 0.0F, 0.0F));
		PartDefinition pastern1 = lower1.addOrReplaceChild("pastern1", CubeListBuilder.create()
				.texOffs(182, 56).addBox(-2.5F, 0.0F, -2.5F, 5.0F, 6.0F, 5.0F),
				PartPose.offset(0.0F, 12.0F, 0.0F));
		pastern1.addOrReplaceChild("hoof1_0", CubeListBuilder.create()
				.texOffs(182, 80).addBox(-2.5F, 0.0F, -1.3F, 5.0F, 4.0F, 2.6F),
				PartPose.offset(0.0F, 6.0F, -1.3F));
		pastern1.addOrReplaceChild("hoof1_1", CubeListBuilder.create()
				.texOffs(182, 80).addBox(-2.5F, 0.0F, -1.3F, 5.0F, 4.0F, 2.6F),
				PartPose.offset(0.0F, 6.0F, 1.3F));

		// back‑L
		PartDefinition upper2 = rump.addOrReplaceChild("upper2", CubeListBuilder.create()
				.texOffs(182, 4).addBox(-3.5F, 0.0F, -4.0F, 7.0F, 13.0F, 8.0F),
				PartPose.offsetAndRotation(6.5F, 6.0F, 4.0F, -0.22F, 0.0F, 0.0F));
		// The back legs hang from the rump at z 4. The upper segment pitches −0.22 and the lower
		// 0.34, which puts a backward bend at the second joint. setupAnim only rewrites the upper
		// pitch, so this 0.34 stays fixed.
		PartDefinition lower2 = upper2.addOrReplaceChild("lower2", CubeListBuilder.create()
				.texOffs(182, 30).addBox(-3.0F, 0.0F, -3.0F, 6.0F, 12.0F, 6.0F),
				PartPose.offsetAndRotation(0.0F, 13.0F, 0.0F, 0.34F, 0.0F, 0.0F));
		PartDefinition pastern2 = lower2.addOrReplaceChild("pastern2", CubeListBuilder.create()
				.texOffs(182, 58).addBox(-2.5F, 0.0F, -2.5F, 5.0F, 6.0F, 5.0F),
				PartPose.offset(0.0F, 12.0F, 0.0F));
		pastern2.addOrReplaceChild("hoof2_0", CubeListBuilder.create()
				.texOffs(182, 82).addBox(-2.5F, 0.0F, -1.3F, 5.0F, 4.0F, 2.6F),
				PartPose.offset(0.0F, 6.0F, -1.3F));
		pastern2.addOrReplaceChild("hoof2_1", CubeListBuilder.create()
				.texOffs(182, 82).addBox(-2.5F, 0.0F, -1.3F, 5.0F, 4.0F, 2.6F),
				PartPose.offset(0.0F, 6.0F, 1.3F));

		// back‑R
		PartDefinition upper3 = rump.addOrReplaceChild("upper3", CubeListBuilder.create()
				.texOffs(182, 6).addBox(-3.5F, 0.0F, -4.0F, 7.0F, 13.0F, 8.0F),
				PartPose.offsetAndRotation(-6.5F, 6.0F, 4.0F, -0.22F, 0.0F, 0.0F));
		PartDefinition lower3 = upper3.addOrReplaceChild("lower3", CubeListBuilder.create()
				.texOffs(182, 32).addBox(-3.0F, 0.0F, -3.0F, 6.0F, 12.0F, 6.0F),
				PartPose.offsetAndRotation(0.0F, 13.0F, 0.0F, 0.34F, 0.0F, 0.0F));
		PartDefinition pastern3 = lower3.addOrReplaceChild("pastern3", CubeListBuilder.create()
				.texOffs(182, 60).addBox(-2.5F, 0.0F, -2.5F, 5.0F, 6.0F, 5.0F),
				PartPose.offset(0.0F, 12.0F, 0.0F));
		pastern3.addOrReplaceChild("hoof3_0", CubeListBuilder.create()
				.texOffs(182, 84).addBox(-2.5F, 0.0F, -1.3F, 5.0F, 4.0F, 2.6F),
				PartPose.offset(0.0F, 6.0F, -1.3F));
		pastern3.addOrReplaceChild("hoof3_1", CubeListBuilder.create()
				.texOffs(182, 84).addBox(-2.5F, 0.0F, -1.3F, 5.0F, 4.0F, 2.6F),
				PartPose.offset(0.0F, 6.0F, 1.3F));

		// Four-segment tail ending in a tuft.
		PartDefinition tail0 = rump.addOrReplaceChild("tail0", CubeListBuilder.create()
				.texOffs(222, 0).addBox(-2.0F, -2.0F, 0.0F, 4.0F, 4.0F, 9.0F),
				PartPose.offsetAndRotation(0.0F, -3.0F, 10.0F, -0.2F, 0.0F, 0.0F));
		// Each tail segment starts at z 8 on a 9‑deep parent box. Neighbouring segments therefore
		// overlap by one pixel, and each adds a 0.18 downward pitch that compounds along the
		// chain.
		PartDefinition tail1 = tail0.addOrReplaceChild("tail1", CubeListBuilder.create()
				.texOffs(222, 4).addBox(-1.7F, -1.7F, 0.0F, 3.4F, 3.4F, 9.0F),
				PartPose.offsetAndRotation(0.0F, 0.0F, 8.0F, 0.18F, 0.0F, 0.0F));
		PartDefinition tail2 = tail1.addOrReplaceChild("tail2", CubeListBuilder.create()
				.texOffs(222, 8).addBox(-1.4F, -1.4F, 0.0F, 2.8F, 2.8F, 9.0F),
				PartPose.offsetAndRotation(0.0F, 0.0F, 8.0F, 0.18F, 0.0F, 0.0F));
		PartDefinition tail3 = tail2.addOrReplaceChild("tail3", CubeListBuilder.create()
				.texOffs(222, 12).addBox(-1.1F, -1.1F, 0.0F, 2.2F, 2.2F, 9.0F),
				PartPose.offsetAndRotation(0.0F, 0.0F, 8.0F, 0.18F, 0.0F, 0.0F));
		// The tuft pivots at z 9, the end of tail3's box. At texOffs (222, 20) its 6×6×10 box
		// needs 2·(6+10) = 32 columns, reaching u 254 of 256.
		tail3.addOrReplaceChild("tuft", CubeListBuilder.create()
				.texOffs(222, 20).addBox(-3.0F, -3.0F, 0.0F, 6.0F, 6.0F, 10.0F),
				PartPose.offset(0.0F, 0.0F, 9.0F));

		// 256 and 224 must match the texture image's pixel size, or UVs map to the wrong texels.
		return LayerDefinition.create(mesh, 256, 224);
	}

	/**
	 * Every angle here is assigned outright rather than added, so nothing builds up between
	 * frames. With limbSwingAmount 0 the legs and neck return exactly to the layer's rest pose.
	 */
	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float age, float netHeadYaw, float headPitch) {
		// With limbSwingAmount 1, gait ranges ±1.1 rad and completes one stride per 2π/0.55 ≈ 11.4
		// units of limbSwing.
		float gait = Mth.cos(limbSwing * 0.55F) * 1.1F * limbSwingAmount;
		// upper0 and upper3 add gait while upper1 and upper2 subtract it, so diagonal legs swing
		// together. The bases 0.12 and −0.22 repeat the layer's rest pitches.
		upper0.xRot = 0.12F + gait;
		upper1.xRot = 0.12F - gait;
		upper2.xRot = -0.22F - gait;
		upper3.xRot = -0.22F + gait;
		// heavy head bob with the stride
		neck.xRot = 0.42F + Mth.abs(gait) * 0.05F;
		// netHeadYaw arrives in degrees. Converted and scaled by 0.35, a 40° look becomes about
		// 0.24 rad on the skull alone; the neck does not yaw.
		skull.yRot = netHeadYaw * Mth.DEG_TO_RAD * 0.35F;
		// slow idle jaw motion around its rest angle
		jaw.xRot = 0.1F + Mth.sin(age * 0.05F) * 0.05F;
		// tail wag, phase-shifted along the four segments
		for (int i = 0; i < 4; i++) {
			// Only yRot is set, so each segment keeps its baked downward pitch. Each segment lags
			// its parent by 0.5 rad, and because children inherit the parent's yaw, the swing
			// builds toward the tuft.
			ModelPart t = tailSeg(i);
			if (t != null) {
				// With age advancing 1 per tick, the wag period is 2π/0.05 ≈ 126 ticks, and each
				// segment adds at most 0.14 rad.
				t.yRot = Mth.sin(age * 0.05F - i * 0.5F) * 0.14F;
			}
		}
	}

	/** Tail segment by index, or null outside 0..3. */
	private ModelPart tailSeg(int i) {
		// Keep these cases in step with setupAnim's loop bound of 4; an index outside 0..3 gets
		// null, which setupAnim checks for before use.
		return switch (i) {
			case 0 -> tail0;
			case 1 -> tail1;
			case 2 -> tail2;
			case 3 -> tail3;
			default -> null;
		};
	}

	/**
	 * chest is the only child of root, so rendering it draws every part with its current angles.
	 * Light, overlay and colour pass through unchanged.
	 */
	@Override
	public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int light, int overlay, int colour) {
		chest.render(pose, buffer, light, overlay, colour);
	}
}
