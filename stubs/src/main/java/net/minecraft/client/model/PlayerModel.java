// Stand-in for Minecraft's PlayerModel: the humanoid model plus the outer skin layer (jacket, sleeves, trousers), wide or slim arms.
package net.minecraft.client.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    private final ModelPart jacket;
    private final ModelPart leftSleeve;
    private final ModelPart rightSleeve;
    private final ModelPart leftPants;
    private final ModelPart rightPants;

    /**
     * The slim flag is ignored here, while Minecraft's PlayerModel keeps it for placing held
     * items.
     */
    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        jacket = root.getChild("jacket");
        leftSleeve = root.getChild("left_sleeve");
        rightSleeve = root.getChild("right_sleeve");
        leftPants = root.getChild("left_pants");
        rightPants = root.getChild("right_pants");
    }

    /**
     * Unlike Minecraft's mesh, no ear or cloak parts are added, and slim arms pivot at y 2 rather
     * than Minecraft's 2.5.
     */
    public static MeshDefinition createMesh(CubeDeformation deformation, boolean slim) {
        MeshDefinition mesh = HumanoidModel.createMesh(deformation, 0f);
        PartDefinition root = mesh.getRoot();
        CubeDeformation outer = deformation.extend(0.25f);
        float arm = slim ? 3f : 4f;
        root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(32, 48)
                .addBox(-1f, -2f, -2f, arm, 12f, 4f, deformation), PartPose.offset(5f, 2f, 0f));
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(40, 16)
                .addBox(1f - arm, -2f, -2f, arm, 12f, 4f, deformation), PartPose.offset(-5f, 2f, 0f));
        root.addOrReplaceChild("left_sleeve", CubeListBuilder.create().texOffs(48, 48)
                .addBox(-1f, -2f, -2f, arm, 12f, 4f, outer), PartPose.offset(5f, 2f, 0f));
        root.addOrReplaceChild("right_sleeve", CubeListBuilder.create().texOffs(40, 32)
                .addBox(1f - arm, -2f, -2f, arm, 12f, 4f, outer), PartPose.offset(-5f, 2f, 0f));
        root.addOrReplaceChild("left_pants", CubeListBuilder.create().texOffs(0, 48)
                .addBox(-2f, 0f, -2f, 4f, 12f, 4f, outer), PartPose.offset(1.9f, 12f, 0f));
        root.addOrReplaceChild("right_pants", CubeListBuilder.create().texOffs(0, 32)
                .addBox(-2f, 0f, -2f, 4f, 12f, 4f, outer), PartPose.offset(-1.9f, 12f, 0f));
        root.addOrReplaceChild("jacket", CubeListBuilder.create().texOffs(16, 32)
                .addBox(-4f, 0f, -2f, 8f, 12f, 4f, outer), PartPose.ZERO);
        return mesh;
    }

    /** The outer layer follows the limb it covers. */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        jacket.copyFrom(body);
        leftSleeve.copyFrom(leftArm);
        rightSleeve.copyFrom(rightArm);
        leftPants.copyFrom(leftLeg);
        rightPants.copyFrom(rightLeg);
    }

    @Override
    protected List<ModelPart> parts() {
        List<ModelPart> parts = new ArrayList<>(super.parts());
        parts.addAll(List.of(jacket, leftSleeve, rightSleeve, leftPants, rightPants));
        return parts;
    }
}
