/*
 * Builds and animates an entity model made of one core cube and ten thin mote bars, placing the
 * motes by a kind string held on the instance. createBodyLayer defines parts named core and mote0
 * to mote9, and the constructor fetches them by those same names. setupAnim turns the core to the
 * head angles, then moves every mote according to kind. renderToBuffer draws the core unless kind
 * is "swarm", then draws all motes, so setKind affects both animation and drawing.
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

/** Shared model for Sundered Firmament spirits: a base body plus floating motes. */
public class NovelSpiritModel<T extends Entity> extends EntityModel<T> {
    private final ModelPart core;
    /**
     * Length must equal the ten mote parts defined in createBodyLayer, or the constructor asks for
     * a child name that does not exist.
     */
    private final ModelPart[] motes = new ModelPart[10];
    /**
     * Any value other than the three named cases uses the default orbit animation, and a null
     * value would throw in the switch.
     */
    private String kind = "swarm";

    public NovelSpiritModel(ModelPart root) {
        this.core = root.getChild("core");
        for (int i = 0; i < motes.length; i++) {
            this.motes[i] = root.getChild("mote" + i);
        }
    }

    public void setKind(String k) { this.kind = k; }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition def = mesh.getRoot();
        def.addOrReplaceChild("core",
                CubeListBuilder.create().texOffs(0, 0).addBox(-3F, -3F, -3F, 6F, 6F, 6F),
                PartPose.offset(0F, 12F, 0F));
        // The bound of 10 is fixed here and must stay in step with the motes array length.
        for (int i = 0; i < 10; i++) {
            def.addOrReplaceChild("mote" + i,
                    CubeListBuilder.create().texOffs(0, 13).addBox(-1F, -4F, -1F, 2F, 8F, 2F),
                    PartPose.offset(0F, 12F, 0F));
        }
        return LayerDefinition.create(mesh, 32, 32);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float age, float yHeadRot, float xHeadRot) {
        // Head angles arrive in degrees and parts take radians: 90 degrees becomes about 1.571.
        core.yRot = yHeadRot * ((float)Math.PI / 180F);
        core.xRot = xHeadRot * ((float)Math.PI / 180F);

        switch (kind) {
            case "astral_soul" -> {
                // Each fixed (x, z) point is rotated about the vertical axis by spin, while y
                // keeps its table height with a bob of at most 0.6. At age 100, spin is 1.2
                // radians.
                float spin = age * 0.012f;
                float[][] star = {
                    {0,22,0},{-5,18,2},{5,18,-2},{-7,12,0},{7,12,0},
                    {-3,6,1},{3,6,-1},{0,14,5},{0,14,-5},{0,26,0}
                };
                for (int i = 0; i < motes.length; i++) {
                    float x = star[i][0];
                    float z = star[i][2];
                    motes[i].x = x * Mth.cos(spin) - z * Mth.sin(spin);
                    motes[i].z = x * Mth.sin(spin) + z * Mth.cos(spin);
                    motes[i].y = star[i][1] + Mth.sin(age * 0.04f + i * 0.7f) * 0.6f;
                    motes[i].zRot = 0f;
                }
            }
            case "world_spirit" -> {
                // phase runs from 0 to 1. At 1 the drift and vertical wobble vanish and motes sit
                // exactly on the compact points; at 0 drift reaches up to 5 units.
                float phase = (Mth.sin(age * 0.03f) + 1f) * 0.5f;
                float[][] compact = {
                    {0,20,0},{0,15,0},{-4,17,0},{4,17,0},{-3,9,0},
                    {3,9,0},{-2,23,0},{2,23,0},{0,12,3},{0,12,-3}
                };
                for (int i = 0; i < motes.length; i++) {
                    float drift = Mth.sin(age * 0.06f + i * 1.3f) * 5f * (1f - phase);
                    motes[i].x = compact[i][0] + drift;
                    motes[i].y = compact[i][1] + Mth.cos(age * 0.05f + i) * 2f * (1f - phase);
                    motes[i].z = compact[i][2] + drift * 0.6f;
                    motes[i].zRot = motes[i].xRot = drift * 0.08f;
                }
            }
            case "sword_shard" -> {
                for (int i = 0; i < motes.length; i++) {
                    // Motes are spaced 2π/10, about 0.628 radians, apart on a radius of 9. zRot of
                    // minus the angle turns each bar with its position, and xRot near π/2 lays it
                    // flat.
                    float a = age * 0.05f + i * (Mth.TWO_PI / motes.length);
                    motes[i].x = Mth.cos(a) * 9f;
                    motes[i].z = Mth.sin(a) * 9f;
                    motes[i].y = 12f + Mth.sin(age * 0.03f + i) * 1.5f;
                    motes[i].zRot = -a;
                    motes[i].xRot = 1.57f;
                }
                // The core bobs up to 1.2 units around height 12.
                core.y = 12f + Mth.sin(age * 0.04f) * 1.2f;
            }
            default -> {
                for (int i = 0; i < motes.length; i++) {
                    // Each mote gets its own speed (0.07 plus 0.006 per index) and start angle.
                    // The radius swings between 1.5 and 8.5, and z uses 1.3 times the angle, so
                    // paths are not circles.
                    float a = age * (0.07f + i * 0.006f) + i * 2.1f;
                    float r = 5f + Mth.sin(age * 0.05f + i * 1.7f) * 3.5f;
                    motes[i].x = Mth.cos(a) * r;
                    motes[i].z = Mth.sin(a * 1.3f) * r;
                    motes[i].y = 12f + Mth.sin(a * 0.8f) * 6f;
                    motes[i].xRot = a;
                    motes[i].zRot = a * 0.7f;
                }
            }
        }
    }

    @Override
    public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int light, int overlay, int colour) {
        // In swarm mode only the motes are drawn.
        if (!kind.equals("swarm")) core.render(pose, buffer, light, overlay, colour);
        for (ModelPart m : motes) m.render(pose, buffer, light, overlay, colour);
    }
}
