/*
 * Builds and animates an entity model made of one central box, a larger tilted box, eight corner
 * plates, three rings of small boxes, nine long boxes and eight square plates, all attached under
 * a single "seed" part. createBodyLayer describes the geometry on a 192x192 texture, and the baked
 * root is passed to the constructor, which pulls each child out by name into a field. setupAnim
 * changes rotations and scale on those fields each time it runs. renderToBuffer draws only the
 * seed, which carries all children with it. Ring and shard yRot values build up across calls, so
 * their state lives in the ModelPart objects between frames.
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
 * The type parameter accepts any Entity; the motion in setupAnim depends only on the age argument.
 */
public class FragmentModel<T extends Entity> extends EntityModel<T> {

    /**
     * Root of everything drawn: createBodyLayer adds every other part as its child. Scaling it in
     * setupAnim therefore scales the whole model about its pivot, and rendering it renders all
     * children.
     */
    private final ModelPart seed;

    /**
     * Rotated from age in setupAnim. The first call replaces its baked x and y rotation of 0.4,
     * while its baked z rotation of 0.4 stays in place.
     */
    private final ModelPart core;

    /**
     * The corner plates keep the pose given in createBodyLayer, because setupAnim does not change
     * them; they are drawn through the seed.
     */
    private final ModelPart face0;
    private final ModelPart face1;
    private final ModelPart face2;
    private final ModelPart face3;
    private final ModelPart face4;
    private final ModelPart face5;
    private final ModelPart face6;
    private final ModelPart face7;

    /**
     * Three rings with 12, 14 and 16 members. Each count must match its NUM_RING constant and the
     * cases in the matching accessor below, or members are skipped during animation.
     */
    private final ModelPart ring0_0;
    private final ModelPart ring0_1;
    private final ModelPart ring0_2;
    private final ModelPart ring0_3;
    private final ModelPart ring0_4;
    private final ModelPart ring0_5;
    private final ModelPart ring0_6;
    private final ModelPart ring0_7;
    private final ModelPart ring0_8;
    private final ModelPart ring0_9;
    private final ModelPart ring0_10;
    private final ModelPart ring0_11;
    private final ModelPart ring1_0;
    private final ModelPart ring1_1;
    private final ModelPart ring1_2;
    private final ModelPart ring1_3;
    private final ModelPart ring1_4;
    private final ModelPart ring1_5;
    private final ModelPart ring1_6;
    private final ModelPart ring1_7;
    private final ModelPart ring1_8;
    private final ModelPart ring1_9;
    private final ModelPart ring1_10;
    private final ModelPart ring1_11;
    private final ModelPart ring1_12;
    private final ModelPart ring1_13;
    private final ModelPart ring2_0;
    private final ModelPart ring2_1;
    private final ModelPart ring2_2;
    private final ModelPart ring2_3;
    private final ModelPart ring2_4;
    private final ModelPart ring2_5;
    private final ModelPart ring2_6;
    private final ModelPart ring2_7;
    private final ModelPart ring2_8;
    private final ModelPart ring2_9;
    private final ModelPart ring2_10;
    private final ModelPart ring2_11;
    private final ModelPart ring2_12;
    private final ModelPart ring2_13;
    private final ModelPart ring2_14;
    private final ModelPart ring2_15;

    /**
     * Long boxes whose yRot builds up and whose zRot swings with age in setupAnim; the loop
     * reaches them by index through shard(int).
     */
    private final ModelPart shard0;
    private final ModelPart shard1;
    private final ModelPart shard2;
    private final ModelPart shard3;
    private final ModelPart shard4;
    private final ModelPart shard5;
    private final ModelPart shard6;
    private final ModelPart shard7;
    private final ModelPart shard8;

    /**
     * Square plates placed around the seed; like the faces, setupAnim does not pose them.
     */
    private final ModelPart glyph0;
    private final ModelPart glyph1;
    private final ModelPart glyph2;
    private final ModelPart glyph3;
    private final ModelPart glyph4;
    private final ModelPart glyph5;
    private final ModelPart glyph6;
    private final ModelPart glyph7;

    /**
     * Looks up each child by the exact name used in createBodyLayer, so the two methods must be
     * changed together. Every part other than seed is fetched from seed rather than root, because
     * createBodyLayer nests them there. A name missing from the baked layer makes construction
     * fail.
     */
    public FragmentModel(ModelPart root) {
        this.seed = root.getChild("seed");

        this.core = this.seed.getChild("core");

        this.face0 = this.seed.getChild("face0");
        this.face1 = this.seed.getChild("face1");
        this.face2 = this.seed.getChild("face2");
        this.face3 = this.seed.getChild("face3");
        this.face4 = this.seed.getChild("face4");
        this.face5 = this.seed.getChild("face5");
        this.face6 = this.seed.getChild("face6");
        this.face7 = this.seed.getChild("face7");

        this.ring0_0 = this.seed.getChild("ring0_0");
        this.ring0_1 = this.seed.getChild("ring0_1");
        this.ring0_2 = this.seed.getChild("ring0_2");
        this.ring0_3 = this.seed.getChild("ring0_3");
        this.ring0_4 = this.seed.getChild("ring0_4");
        this.ring0_5 = this.seed.getChild("ring0_5");
        this.ring0_6 = this.seed.getChild("ring0_6");
        this.ring0_7 = this.seed.getChild("ring0_7");
        this.ring0_8 = this.seed.getChild("ring0_8");
        this.ring0_9 = this.seed.getChild("ring0_9");
        this.ring0_10 = this.seed.getChild("ring0_10");
        this.ring0_11 = this.seed.getChild("ring0_11");
        this.ring1_0 = this.seed.getChild("ring1_0");
        this.ring1_1 = this.seed.getChild("ring1_1");
        this.ring1_2 = this.seed.getChild("ring1_2");
        this.ring1_3 = this.seed.getChild("ring1_3");
        this.ring1_4 = this.seed.getChild("ring1_4");
        this.ring1_5 = this.seed.getChild("ring1_5");
        this.ring1_6 = this.seed.getChild("ring1_6");
        this.ring1_7 = this.seed.getChild("ring1_7");
        this.ring1_8 = this.seed.getChild("ring1_8");
        this.ring1_9 = this.seed.getChild("ring1_9");
        this.ring1_10 = this.seed.getChild("ring1_10");
        this.ring1_11 = this.seed.getChild("ring1_11");
        this.ring1_12 = this.seed.getChild("ring1_12");
        this.ring1_13 = this.seed.getChild("ring1_13");
        this.ring2_0 = this.seed.getChild("ring2_0");
        this.ring2_1 = this.seed.getChild("ring2_1");
        this.ring2_2 = this.seed.getChild("ring2_2");
        this.ring2_3 = this.seed.getChild("ring2_3");
        this.ring2_4 = this.seed.getChild("ring2_4");
        this.ring2_5 = this.seed.getChild("ring2_5");
        this.ring2_6 = this.seed.getChild("ring2_6");
        this.ring2_7 = this.seed.getChild("ring2_7");
        this.ring2_8 = this.seed.getChild("ring2_8");
        this.ring2_9 = this.seed.getChild("ring2_9");
        this.ring2_10 = this.seed.getChild("ring2_10");
        this.ring2_11 = this.seed.getChild("ring2_11");
        this.ring2_12 = this.seed.getChild("ring2_12");
        this.ring2_13 = this.seed.getChild("ring2_13");
        this.ring2_14 = this.seed.getChild("ring2_14");
        this.ring2_15 = this.seed.getChild("ring2_15");

        this.shard0 = this.seed.getChild("shard0");
        this.shard1 = this.seed.getChild("shard1");
        this.shard2 = this.seed.getChild("shard2");
        this.shard3 = this.seed.getChild("shard3");
        this.shard4 = this.seed.getChild("shard4");
        this.shard5 = this.seed.getChild("shard5");
        this.shard6 = this.seed.getChild("shard6");
        this.shard7 = this.seed.getChild("shard7");
        this.shard8 = this.seed.getChild("shard8");

        this.glyph0 = this.seed.getChild("glyph0");
        this.glyph1 = this.seed.getChild("glyph1");
        this.glyph2 = this.seed.getChild("glyph2");
        this.glyph3 = this.seed.getChild("glyph3");
        this.glyph4 = this.seed.getChild("glyph4");
        this.glyph5 = this.seed.getChild("glyph5");
        this.glyph6 = this.seed.getChild("glyph6");
        this.glyph7 = this.seed.getChild("glyph7");
    }

    /**
     * Loop bounds for setupAnim. A value larger than the real member count does no harm, because
     * the accessors return null past their last case and the loops skip null. A smaller value
     * leaves the trailing members unanimated.
     */
    private static final int NUM_RING0 = 12;
    private static final int NUM_RING1 = 14;
    private static final int NUM_RING2 = 16;
    private static final int NUM_SHARDS = 9;

    /**
     * Child positions are relative to the seed's pivot, which sits at (0, 26, 0) in model units
     * below the root; the seed itself is an 8-unit cube centered on that pivot. Within the faces
     * and within each ring, identical boxes share one texture offset. Each shard and glyph gets
     * its own offset, four rows further down the sheet.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition seed = root.addOrReplaceChild("seed", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-4.0F, -4.0F, -4.0F, 8.0F, 8.0F, 8.0F),
            PartPose.offset(0.0F, 26.0F, 0.0F));

        // A 13-unit cube centered on the seed pivot, so it extends 2.5 units past the 8-unit seed
        // cube on every side. Its 0.4 radian tilt on all three axes is partly overwritten by
        // setupAnim.
        seed.addOrReplaceChild("core", CubeListBuilder.create()
            .texOffs(0, 22).addBox(-6.5F, -6.5F, -6.5F, 13.0F, 13.0F, 13.0F),
            PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.4F, 0.4F, 0.4F));

        // Eight 10 by 1.6 by 10 plates, one at each corner (±9, ±9, ±9). The x tilt of 0.62
        // radians takes the sign of the corner's z, and the z tilt of 0.62 takes the sign of its
        // x. The y rotation steps by 0.4, from 0 at face0 to 2.8 at face7.
        seed.addOrReplaceChild("face0", CubeListBuilder.create()
            .texOffs(0, 52).addBox(-5.0F, -0.8F, -5.0F, 10.0F, 1.6F, 10.0F),
            PartPose.offsetAndRotation(-9.0F, -9.0F, -9.0F, -0.62F, 0.0F, -0.62F));
        seed.addOrReplaceChild("face1", CubeListBuilder.create()
            .texOffs(0, 52).addBox(-5.0F, -0.8F, -5.0F, 10.0F, 1.6F, 10.0F),
            PartPose.offsetAndRotation(9.0F, -9.0F, -9.0F, -0.62F, 0.4F, 0.62F));
        seed.addOrReplaceChild("face2", CubeListBuilder.create()
            .texOffs(0, 52).addBox(-5.0F, -0.8F, -5.0F, 10.0F, 1.6F, 10.0F),
            PartPose.offsetAndRotation(-9.0F, 9.0F, -9.0F, -0.62F, 0.8F, -0.62F));
        seed.addOrReplaceChild("face3", CubeListBuilder.create()
            .texOffs(0, 52).addBox(-5.0F, -0.8F, -5.0F, 10.0F, 1.6F, 10.0F),
            PartPose.offsetAndRotation(9.0F, 9.0F, -9.0F, -0.62F, 1.2F, 0.62F));
        seed.addOrReplaceChild("face4", CubeListBuilder.create()
            .texOffs(0, 52).addBox(-5.0F, -0.8F, -5.0F, 10.0F, 1.6F, 10.0F),
            PartPose.offsetAndRotation(-9.0F, -9.0F, 9.0F, 0.62F, 1.6F, -0.62F));
        seed.addOrReplaceChild("face5", CubeListBuilder.create()
            .texOffs(0, 52).addBox(-5.0F, -0.8F, -5.0F, 10.0F, 1.6F, 10.0F),
            PartPose.offsetAndRotation(9.0F, -9.0F, 9.0F, 0.62F, 2.0F, 0.62F));
        seed.addOrReplaceChild("face6", CubeListBuilder.create()
            .texOffs(0, 52).addBox(-5.0F, -0.8F, -5.0F, 10.0F, 1.6F, 10.0F),
            PartPose.offsetAndRotation(-9.0F, 9.0F, 9.0F, 0.62F, 2.4F, -0.62F));
        seed.addOrReplaceChild("face7", CubeListBuilder.create()
            .texOffs(0, 52).addBox(-5.0F, -0.8F, -5.0F, 10.0F, 1.6F, 10.0F),
            PartPose.offsetAndRotation(9.0F, 9.0F, 9.0F, 0.62F, 2.8F, 0.62F));

        // Ring of radius 17. Member i sits at angle θ = i·30°, at (17cosθ, 17sinθ·sin0.42,
        // 17sinθ·cos0.42): a circle tilted 0.42 radians about x. For i = 1, 17cos30° = 14.72, and
        // 17sin30° = 8.5 splits into 8.5·0.408 = 3.47 and 8.5·0.913 = 7.76. yRot is -θ, and zRot
        // grows linearly to about 1.10 at the half-way member. Components near 1e-15 are rounding
        // where a cosine is zero.
        seed.addOrReplaceChild("ring0_0", CubeListBuilder.create()
            .texOffs(0, 70).addBox(-2.5F, -0.7F, -1.4F, 5.0F, 1.4F, 2.8F),
            PartPose.offsetAndRotation(17.0F, 0.0F, 0.0F, 0.42F, -0.0F, 0.0F));
        seed.addOrReplaceChild("ring0_1", CubeListBuilder.create()
            .texOffs(0, 70).addBox(-2.5F, -0.7F, -1.4F, 5.0F, 1.4F, 2.8F),
            PartPose.offsetAndRotation(14.722432F, 3.4659638F, 7.761256F, 0.42F, -0.5235988F, 0.18325958F));
        seed.addOrReplaceChild("ring0_2", CubeListBuilder.create()
            .texOffs(0, 70).addBox(-2.5F, -0.7F, -1.4F, 5.0F, 1.4F, 2.8F),
            PartPose.offsetAndRotation(8.5F, 6.0032253F, 13.44289F, 0.42F, -1.0471976F, 0.36651915F));
        seed.addOrReplaceChild("ring0_3", CubeListBuilder.create()
            .texOffs(0, 70).addBox(-2.5F, -0.7F, -1.4F, 5.0F, 1.4F, 2.8F),
            PartPose.offsetAndRotation(1.0409498e-15F, 6.9319277F, 15.522512F, 0.42F, -1.5707964F, 0.5497787F));
        seed.addOrReplaceChild("ring0_4", CubeListBuilder.create()
            .texOffs(0, 70).addBox(-2.5F, -0.7F, -1.4F, 5.0F, 1.4F, 2.8F),
            PartPose.offsetAndRotation(-8.5F, 6.0032253F, 13.44289F, 0.42F, -2.0943952F, 0.7330383F));
        seed.addOrReplaceChild("ring0_5", CubeListBuilder.create()
            .texOffs(0, 70).addBox(-2.5F, -0.7F, -1.4F, 5.0F, 1.4F, 2.8F),
            PartPose.offsetAndRotation(-14.722432F, 3.4659638F, 7.761256F, 0.42F, -2.6179938F, 0.91629785F));
        seed.addOrReplaceChild("ring0_6", CubeListBuilder.create()
            .texOffs(0, 70).addBox(-2.5F, -0.7F, -1.4F, 5.0F, 1.4F, 2.8F),
            PartPose.offsetAndRotation(-17.0F, 8.489163e-16F, 1.9009594e-15F, 0.42F, -3.1415927F, 1.0995574F));
        seed.addOrReplaceChild("ring0_7", CubeListBuilder.create()
            .texOffs(0, 70).addBox(-2.5F, -0.7F, -1.4F, 5.0F, 1.4F, 2.8F),
            PartPose.offsetAndRotation(-14.722432F, -3.4659638F, -7.761256F, 0.42F, -3.6651914F, 1.282817F));
        seed.addOrReplaceChild("ring0_8", CubeListBuilder.create()
            .texOffs(0, 70).addBox(-2.5F, -0.7F, -1.4F, 5.0F, 1.4F, 2.8F),
            PartPose.offsetAndRotation(-8.5F, -6.0032253F, -13.44289F, 0.42F, -4.1887903F, 1.4660766F));
        seed.addOrReplaceChild("ring0_9", CubeListBuilder.create()
            .texOffs(0, 70).addBox(-2.5F, -0.7F, -1.4F, 5.0F, 1.4F, 2.8F),
            PartPose.offsetAndRotation(-3.1228493e-15F, -6.9319277F, -15.522512F, 0.42F, -4.712389F, 1.6493361F));
        seed.addOrReplaceChild("ring0_10", CubeListBuilder.create()
            .texOffs(0, 70).addBox(-2.5F, -0.7F, -1.4F, 5.0F, 1.4F, 2.8F),
            PartPose.offsetAndRotation(8.5F, -6.0032253F, -13.44289F, 0.42F, -5.2359877F, 1.8325957F));
        seed.addOrReplaceChild("ring0_11", CubeListBuilder.create()
            .texOffs(0, 70).addBox(-2.5F, -0.7F, -1.4F, 5.0F, 1.4F, 2.8F),
            PartPose.offsetAndRotation(14.722432F, -3.4659638F, -7.761256F, 0.42F, -5.7595863F, 2.0158553F));

        // Same construction as the first ring, with radius 23, 14 members spaced 2π/14 ≈ 0.449
        // radians and a 1.13 radian tilt. For member 1, 23cos25.7° = 20.72, and 23sin25.7° ≈ 9.98
        // splits into 9.98·sin1.13 = 9.03 and 9.98·cos1.13 = 4.26. The z rotation steps by π/20.
        seed.addOrReplaceChild("ring1_0", CubeListBuilder.create()
            .texOffs(0, 76).addBox(-2.5F, -0.7F, -1.4F, 5.0F, 1.4F, 2.8F),
            PartPose.offsetAndRotation(23.0F, 0.0F, 0.0F, 1.13F, -0.0F, 0.0F));
        seed.addOrReplaceChild("ring1_1", CubeListBuilder.create()
            .texOffs(0, 76).addBox(-2.5F, -0.7F, -1.4F, 5.0F, 1.4F, 2.8F),
            PartPose.offsetAndRotation(20.722284F, 9.025424F, 4.257777F, 1.13F, -0.44879895F, 0.15707964F));
        seed.addOrReplaceChild("ring1_2", CubeListBuilder.create()
            .texOffs(0, 76).addBox(-2.5F, -0.7F, -1.4F, 5.0F, 1.4F, 2.8F),
            PartPose.offsetAndRotation(14.340265F, 16.263252F, 7.67225F, 1.13F, -0.8975979F, 0.31415927F));
        seed.addOrReplaceChild("ring1_3", CubeListBuilder.create()
            .texOffs(0, 76).addBox(-2.5F, -0.7F, -1.4F, 5.0F, 1.4F, 2.8F),
            PartPose.offsetAndRotation(5.1179814F, 20.279943F, 9.567139F, 1.13F, -1.3463968F, 0.4712389F));
        seed.addOrReplaceChild("ring1_4", CubeListBuilder.create()
            .texOffs(0, 76).addBox(-2.5F, -0.7F, -1.4F, 5.0F, 1.4F, 2.8F),
            PartPose.offsetAndRotation(-5.1179814F, 20.279943F, 9.567139F, 1.13F, -1.7951958F, 0.62831855F));
        seed.addOrReplaceChild("ring1_5", CubeListBuilder.create()
            .texOffs(0, 76).addBox(-2.5F, -0.7F, -1.4F, 5.0F, 1.4F, 2.8F),
            PartPose.offsetAndRotation(-14.340265F, 16.263252F, 7.67225F, 1.13F, -2.2439947F, 0.7853982F));
        seed.addOrReplaceChild("ring1_6", CubeListBuilder.create()
            .texOffs(0, 76).addBox(-2.5F, -0.7F, -1.4F, 5.0F, 1.4F, 2.8F),
            PartPose.offsetAndRotation(-20.722284F, 9.025424F, 4.257777F, 1.13F, -2.6927936F, 0.9424778F));
        seed.addOrReplaceChild("ring1_7", CubeListBuilder.create()
            .texOffs(0, 76).addBox(-2.5F, -0.7F, -1.4F, 5.0F, 1.4F, 2.8F),
            PartPose.offsetAndRotation(-23.0F, 2.5474467e-15F, 1.2017674e-15F, 1.13F, -3.1415927F, 1.0995574F));
        seed.addOrReplaceChild("ring1_8", CubeListBuilder.create()
            .texOffs(0, 76).addBox(-2.5F, -0.7F, -1.4F, 5.0F, 1.4F, 2.8F),
            PartPose.offsetAndRotation(-20.722284F, -9.025424F, -4.257777F, 1.13F, -3.5903916F, 1.2566371F));
        seed.addOrReplaceChild("ring1_9", CubeListBuilder.create()
            .texOffs(0, 76).addBox(-2.5F, -0.7F, -1.4F, 5.0F, 1.4F, 2.8F),
            PartPose.offsetAndRotation(-14.340265F, -16.263252F, -7.67225F, 1.13F, -4.039191F, 1.4137167F));
        seed.addOrReplaceChild("ring1_10", CubeListBuilder.create()
            .texOffs(0, 76).addBox(-2.5F, -0.7F, -1.4F, 5.0F, 1.4F, 2.8F),
            PartPose.offsetAndRotation(-5.1179814F, -20.279943F, -9.567139F, 1.13F, -4.4879894F, 1.5707964F));
        seed.addOrReplaceChild("ring1_11", CubeListBuilder.create()
            .texOffs(0, 76).addBox(-2.5F, -0.7F, -1.4F, 5.0F, 1.4F, 2.8F),
            PartPose.offsetAndRotation(5.1179814F, -20.279943F, -9.567139F, 1.13F, -4.9367886F, 1.727876F));
        seed.addOrReplaceChild("ring1_12", CubeListBuilder.create()
            .texOffs(0, 76).addBox(-2.5F, -0.7F, -1.4F, 5.0F, 1.4F, 2.8F),
            PartPose.offsetAndRotation(14.340265F, -16.263252F, -7.67225F, 1.13F, -5.385587F, 1.8849556F));
        seed.addOrReplaceChild("ring1_13", CubeListBuilder.create()
            .texOffs(0, 76).addBox(-2.5F, -0.7F, -1.4F, 5.0F, 1.4F, 2.8F),
            PartPose.offsetAndRotation(20.722284F, -9.025424F, -4.257777F, 1.13F, -5.8343863F, 2.0420353F));

        // Radius 29, 16 members spaced π/8, tilt 2.31 radians. Because cos2.31 is about -0.674,
        // the z components take the opposite sign of the y components. For member 1, 29sin22.5° =
        // 11.10, giving y = 8.20 and z = -7.48.
        seed.addOrReplaceChild("ring2_0", CubeListBuilder.create()
            .texOffs(0, 82).addBox(-2.5F, -0.7F, -1.4F, 5.0F, 1.4F, 2.8F),
            PartPose.offsetAndRotation(29.0F, 0.0F, -0.0F, 2.31F, -0.0F, 0.0F));
        seed.addOrReplaceChild("ring2_1", CubeListBuilder.create()
            .texOffs(0, 82).addBox(-2.5F, -0.7F, -1.4F, 5.0F, 1.4F, 2.8F),
            PartPose.offsetAndRotation(26.792507F, 8.201347F, -7.476597F, 2.31F, -0.3926991F, 0.13744467F));
        seed.addOrReplaceChild("ring2_2", CubeListBuilder.create()
            .texOffs(0, 82).addBox(-2.5F, -0.7F, -1.4F, 5.0F, 1.4F, 2.8F),
            PartPose.offsetAndRotation(20.506096F, 15.154114F, -13.81495F, 2.31F, -0.7853982F, 0.27488935F));
        seed.addOrReplaceChild("ring2_3", CubeListBuilder.create()
            .texOffs(0, 82).addBox(-2.5F, -0.7F, -1.4F, 5.0F, 1.4F, 2.8F),
            PartPose.offsetAndRotation(11.097819F, 19.799803F, -18.050102F, 2.31F, -1.1780972F, 0.41233402F));
        seed.addOrReplaceChild("ring2_4", CubeListBuilder.create()
            .texOffs(0, 82).addBox(-2.5F, -0.7F, -1.4F, 5.0F, 1.4F, 2.8F),
            PartPose.offsetAndRotation(1.7757379e-15F, 21.431152F, -19.537289F, 2.31F, -1.5707964F, 0.5497787F));
        seed.addOrReplaceChild("ring2_5", CubeListBuilder.create()
            .texOffs(0, 82).addBox(-2.5F, -0.7F, -1.4F, 5.0F, 1.4F, 2.8F),
            PartPose.offsetAndRotation(-11.097819F, 19.799803F, -18.050102F, 2.31F, -1.9634954F, 0.6872234F));
        seed.addOrReplaceChild("ring2_6", CubeListBuilder.create()
            .texOffs(0, 82).addBox(-2.5F, -0.7F, -1.4F, 5.0F, 1.4F, 2.8F),
            PartPose.offsetAndRotation(-20.506096F, 15.154114F, -13.81495F, 2.31F, -2.3561945F, 0.82466805F));
        seed.addOrReplaceChild("ring2_7", CubeListBuilder.create()
            .texOffs(0, 82).addBox(-2.5F, -0.7F, -1.4F, 5.0F, 1.4F, 2.8F),
            PartPose.offsetAndRotation(-26.792507F, 8.201347F, -7.476597F, 2.31F, -2.7488935F, 0.9621127F));
        seed.addOrReplaceChild("ring2_8", CubeListBuilder.create()
            .texOffs(0, 82).addBox(-2.5F, -0.7F, -1.4F, 5.0F, 1.4F, 2.8F),
            PartPose.offsetAndRotation(-29.0F, 2.6245593e-15F, -2.392628e-15F, 2.31F, -3.1415927F, 1.0995574F));
        seed.addOrReplaceChild("ring2_9", CubeListBuilder.create()
            .texOffs(0, 82).addBox(-2.5F, -0.7F, -1.4F, 5.0F, 1.4F, 2.8F),
            PartPose.offsetAndRotation(-26.792507F, -8.201347F, 7.476597F, 2.31F, -3.5342917F, 1.2370021F));
        seed.addOrReplaceChild("ring2_10", CubeListBuilder.create()
            .texOffs(0, 82).addBox(-2.5F, -0.7F, -1.4F, 5.0F, 1.4F, 2.8F),
            PartPose.offsetAndRotation(-20.506096F, -15.154114F, 13.81495F, 2.31F, -3.9269907F, 1.3744467F));
        seed.addOrReplaceChild("ring2_11", CubeListBuilder.create()
            .texOffs(0, 82).addBox(-2.5F, -0.7F, -1.4F, 5.0F, 1.4F, 2.8F),
            PartPose.offsetAndRotation(-11.097819F, -19.799803F, 18.050102F, 2.31F, -4.3196898F, 1.5118915F));
        seed.addOrReplaceChild("ring2_12", CubeListBuilder.create()
            .texOffs(0, 82).addBox(-2.5F, -0.7F, -1.4F, 5.0F, 1.4F, 2.8F),
            PartPose.offsetAndRotation(-5.3272134e-15F, -21.431152F, 19.537289F, 2.31F, -4.712389F, 1.6493361F));
        seed.addOrReplaceChild("ring2_13", CubeListBuilder.create()
            .texOffs(0, 82).addBox(-2.5F, -0.7F, -1.4F, 5.0F, 1.4F, 2.8F),
            PartPose.offsetAndRotation(11.097819F, -19.799803F, 18.050102F, 2.31F, -5.105088F, 1.7867808F));
        seed.addOrReplaceChild("ring2_14", CubeListBuilder.create()
            .texOffs(0, 82).addBox(-2.5F, -0.7F, -1.4F, 5.0F, 1.4F, 2.8F),
            PartPose.offsetAndRotation(20.506096F, -15.154114F, 13.81495F, 2.31F, -5.497787F, 1.9242254F));
        seed.addOrReplaceChild("ring2_15", CubeListBuilder.create()
            .texOffs(0, 82).addBox(-2.5F, -0.7F, -1.4F, 5.0F, 1.4F, 2.8F),
            PartPose.offsetAndRotation(26.792507F, -8.201347F, 7.476597F, 2.31F, -5.8904862F, 2.06167F));

        // Nine 4 by 16 by 4 boxes, each 34 units from the seed pivot. Heights run from 30.22 down
        // to -30.22 in steps of 68/9, i.e. y = 34(1 - (2i+1)/9), and the horizontal angle advances
        // 2.4 radians per index: x = r·cos(2.4i), z = r·sin(2.4i), r = √(34² - y²). For shard1, y
        // = 22.67 and r = 25.34, giving x = -18.69 and z = 17.12. yRot is -2.4i, zRot steps by
        // about 0.72, and xRot goes from negative above the pivot to positive below it.
        seed.addOrReplaceChild("shard0", CubeListBuilder.create()
            .texOffs(0, 92).addBox(-2.0F, -8.0F, -2.0F, 4.0F, 16.0F, 4.0F),
            PartPose.offsetAndRotation(15.576177F, 30.222221F, 0.0F, -1.0941178F, -0.0F, 0.0F));
        seed.addOrReplaceChild("shard1", CubeListBuilder.create()
            .texOffs(0, 96).addBox(-2.0F, -8.0F, -2.0F, 4.0F, 16.0F, 4.0F),
            PartPose.offsetAndRotation(-18.686478F, 22.666666F, 17.118345F, -0.7289313F, -2.3999631F, 0.71998894F));
        seed.addOrReplaceChild("shard2", CubeListBuilder.create()
            .texOffs(0, 100).addBox(-2.0F, -8.0F, -2.0F, 4.0F, 16.0F, 4.0F),
            PartPose.offsetAndRotation(2.662762F, 15.111111F, -30.340797F, -0.45975766F, -4.7999263F, 1.4399779F));
        seed.addOrReplaceChild("shard3", CubeListBuilder.create()
            .texOffs(0, 104).addBox(-2.0F, -8.0F, -2.0F, 4.0F, 16.0F, 4.0F),
            PartPose.offsetAndRotation(20.169666F, 7.5555553F, 26.307758F, -0.22329676F, -7.1998897F, 2.159967F));
        seed.addOrReplaceChild("shard4", CubeListBuilder.create()
            .texOffs(0, 108).addBox(-2.0F, -8.0F, -2.0F, 4.0F, 16.0F, 4.0F),
            PartPose.offsetAndRotation(-33.48026F, 2.0818996e-15F, -5.9221864F, 0.0007963268F, -9.599853F,
                2.8799558F));
        seed.addOrReplaceChild("shard5", CubeListBuilder.create()
            .texOffs(0, 112).addBox(-2.0F, -8.0F, -2.0F, 4.0F, 16.0F, 4.0F),
            PartPose.offsetAndRotation(27.970375F, -7.5555553F, -17.792463F, 0.22488941F, -11.999816F, 3.5999448F));
        seed.addOrReplaceChild("shard6", CubeListBuilder.create()
            .texOffs(0, 116).addBox(-2.0F, -8.0F, -2.0F, 4.0F, 16.0F, 4.0F),
            PartPose.offsetAndRotation(-7.906877F, -15.111111F, 29.413187F, 0.46135032F, -14.399779F, 4.319934F));
        seed.addOrReplaceChild("shard7", CubeListBuilder.create()
            .texOffs(0, 120).addBox(-2.0F, -8.0F, -2.0F, 4.0F, 16.0F, 4.0F),
            PartPose.offsetAndRotation(-11.680353F, -22.666666F, -22.48981F, 0.730524F, -16.799742F, 5.0399227F));
        seed.addOrReplaceChild("shard8", CubeListBuilder.create()
            .texOffs(0, 124).addBox(-2.0F, -8.0F, -2.0F, 4.0F, 16.0F, 4.0F),
            PartPose.offsetAndRotation(14.631035F, -30.222221F, 5.3432302F, 1.0957104F, -19.199705F, 5.7599115F));

        // Eight 7 by 7 by 1 plates on a circle of radius 13 around the vertical axis, at angle a =
        // 0.3 + i·π/4 and heights from -11.9 to 11.9 in steps of 3.4. Each plate's yRot is -a, so
        // it turns by the same angle at which it sits. For glyph0, 13cos0.3 = 12.42 and 13sin0.3 =
        // 3.84.
        seed.addOrReplaceChild("glyph0", CubeListBuilder.create()
            .texOffs(0, 130).addBox(-3.5F, -3.5F, -0.5F, 7.0F, 7.0F, 1.0F),
            PartPose.offsetAndRotation(12.419374F, -11.9F, 3.8417628F, 0.0F, -0.3F, 0.0F));
        seed.addOrReplaceChild("glyph1", CubeListBuilder.create()
            .texOffs(0, 134).addBox(-3.5F, -3.5F, -0.5F, 7.0F, 7.0F, 1.0F),
            PartPose.offsetAndRotation(6.0652876F, -8.5F, 11.498361F, 0.0F, -1.0853982F, 0.0F));
        seed.addOrReplaceChild("glyph2", CubeListBuilder.create()
            .texOffs(0, 138).addBox(-3.5F, -3.5F, -0.5F, 7.0F, 7.0F, 1.0F),
            PartPose.offsetAndRotation(-3.8417628F, -5.1F, 12.419374F, 0.0F, -1.8707963F, 0.0F));
        seed.addOrReplaceChild("glyph3", CubeListBuilder.create()
            .texOffs(0, 142).addBox(-3.5F, -3.5F, -0.5F, 7.0F, 7.0F, 1.0F),
            PartPose.offsetAndRotation(-11.498361F, -1.7F, 6.0652876F, 0.0F, -2.6561944F, 0.0F));
        seed.addOrReplaceChild("glyph4", CubeListBuilder.create()
            .texOffs(0, 146).addBox(-3.5F, -3.5F, -0.5F, 7.0F, 7.0F, 1.0F),
            PartPose.offsetAndRotation(-12.419374F, 1.7F, -3.8417628F, 0.0F, -3.4415927F, 0.0F));
        seed.addOrReplaceChild("glyph5", CubeListBuilder.create()
            .texOffs(0, 150).addBox(-3.5F, -3.5F, -0.5F, 7.0F, 7.0F, 1.0F),
            PartPose.offsetAndRotation(-6.0652876F, 5.1F, -11.498361F, 0.0F, -4.2269907F, 0.0F));
        seed.addOrReplaceChild("glyph6", CubeListBuilder.create()
            .texOffs(0, 154).addBox(-3.5F, -3.5F, -0.5F, 7.0F, 7.0F, 1.0F),
            PartPose.offsetAndRotation(3.8417628F, 8.5F, -12.419374F, 0.0F, -5.012389F, 0.0F));
        seed.addOrReplaceChild("glyph7", CubeListBuilder.create()
            .texOffs(0, 158).addBox(-3.5F, -3.5F, -0.5F, 7.0F, 7.0F, 1.0F),
            PartPose.offsetAndRotation(11.498361F, 11.9F, -6.0652876F, 0.0F, -5.797787F, 0.0F));

        // The texture size must cover the highest offsets used. The last glyph starts at v = 158,
        // and its box needs 1 + 7 = 8 rows, reaching 166 of the 192.
        return LayerDefinition.create(mesh, 192, 192);
    }

    /**
     * Ring and shard yRot values are incremented rather than computed from age, so their spin rate
     * depends on how often this method runs. The pulse, the core rotation and the shard zRot are
     * pure functions of age.
     */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float age, float yHeadRot, float xHeadRot) {
        float t = age;
        // Each increment rotates a member about its own pivot, so the boxes spin in place instead
        // of orbiting the seed. The outer two rings turn one way and the middle ring the other, at
        // 0.031, -0.047 and 0.019 radians per call.
        for (int i = 0; i < NUM_RING0; i++) {
            ModelPart child = ring0(i);
            if (child != null) child.yRot += 0.031f;
        }
        for (int i = 0; i < NUM_RING1; i++) {
            ModelPart child = ring1(i);
            if (child != null) child.yRot -= 0.047f;
        }
        for (int i = 0; i < NUM_RING2; i++) {
            ModelPart child = ring2(i);
            if (child != null) child.yRot += 0.019f;
        }
        // Scale oscillates between 0.94 and 1.06 with a period of 2π/0.06 ≈ 104.7 age units; at t
        // ≈ 26.2, sin(1.571) = 1 gives 1.06. Setting it on the seed scales every child, including
        // the children's distances from the pivot.
        float pulse = 1f + Mth.sin(t * 0.06f) * 0.06f;
        this.seed.xScale = pulse;
        this.seed.yScale = pulse;
        this.seed.zScale = pulse;

        // Absolute assignments, unlike the ring increments: at t = 100 the core has yRot 1.1 and
        // xRot 0.7, whatever earlier calls did.
        this.core.yRot = t * 0.011f;
        this.core.xRot = t * 0.007f;

        for (int i = 0; i < NUM_SHARDS; i++) {
            ModelPart shard = shard(i);
            if (shard != null) {
                // The per-call yRot step grows with the index, from 0.004 for shard0 to 0.004 +
                // 8·0.0013 = 0.0144 for shard8. zRot replaces the baked value from createBodyLayer
                // with a swing of ±0.14, whose angular frequency rises from 0.02 to 0.052 per age
                // unit across the shards.
                shard.yRot += 0.004f + i * 0.0013f;
                shard.zRot = Mth.sin(t * (0.02f + i * 0.004f)) * 0.14f;
            }
        }
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
        // Only the seed is rendered; its children follow its transform. A part added to root
        // instead of seed would be baked but never drawn.
        this.seed.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
    }

    /**
     * Index-to-field lookup for the animation loop. Indices outside 0..11 yield null, which
     * setupAnim checks for.
     */
    private ModelPart ring0(int i) {
        return switch (i) {
            case 0 -> this.ring0_0;
            case 1 -> this.ring0_1;
            case 2 -> this.ring0_2;
            case 3 -> this.ring0_3;
            case 4 -> this.ring0_4;
            case 5 -> this.ring0_5;
            case 6 -> this.ring0_6;
            case 7 -> this.ring0_7;
            case 8 -> this.ring0_8;
            case 9 -> this.ring0_9;
            case 10 -> this.ring0_10;
            case 11 -> this.ring0_11;
            default -> null;
        };
    }

    /**
     * Same lookup for the second ring; indices outside 0..13 yield null.
     */
    private ModelPart ring1(int i) {
        return switch (i) {
            case 0 -> this.ring1_0;
            case 1 -> this.ring1_1;
            case 2 -> this.ring1_2;
            case 3 -> this.ring1_3;
            case 4 -> this.ring1_4;
            case 5 -> this.ring1_5;
            case 6 -> this.ring1_6;
            case 7 -> this.ring1_7;
            case 8 -> this.ring1_8;
            case 9 -> this.ring1_9;
            case 10 -> this.ring1_10;
            case 11 -> this.ring1_11;
            case 12 -> this.ring1_12;
            case 13 -> this.ring1_13;
            default -> null;
        };
    }

    /**
     * Same lookup for the outer ring; indices outside 0..15 yield null.
     */
    private ModelPart ring2(int i) {
        return switch (i) {
            case 0 -> this.ring2_0;
            case 1 -> this.ring2_1;
            case 2 -> this.ring2_2;
            case 3 -> this.ring2_3;
            case 4 -> this.ring2_4;
            case 5 -> this.ring2_5;
            case 6 -> this.ring2_6;
            case 7 -> this.ring2_7;
            case 8 -> this.ring2_8;
            case 9 -> this.ring2_9;
            case 10 -> this.ring2_10;
            case 11 -> this.ring2_11;
            case 12 -> this.ring2_12;
            case 13 -> this.ring2_13;
            case 14 -> this.ring2_14;
            case 15 -> this.ring2_15;
            default -> null;
        };
    }

    /**
     * Same lookup for the shards; indices outside 0..8 yield null, which the shard loop skips.
     */
    private ModelPart shard(int i) {
        return switch (i) {
            case 0 -> this.shard0;
            case 1 -> this.shard1;
            case 2 -> this.shard2;
            case 3 -> this.shard3;
            case 4 -> this.shard4;
            case 5 -> this.shard5;
            case 6 -> this.shard6;
            case 7 -> this.shard7;
            case 8 -> this.shard8;
            default -> null;
        };
    }
}
