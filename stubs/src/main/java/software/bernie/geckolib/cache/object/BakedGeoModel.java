// Stand-in for GeckoLib's BakedGeoModel: the boxes of a .geo.json model (bone pivots and rotations ignored), held as one model part.
package software.bernie.geckolib.cache.object;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;

public record BakedGeoModel(ModelPart root) {
    /** Sends each box's 24 vertices, through the current pose, to the buffer. */
    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int colour) {
        root.render(poseStack, buffer, packedLight, packedOverlay, colour);
    }
}
