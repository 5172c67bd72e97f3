// Stand-in for GeckoLib's BakedGeoModel: the boxes of a .geo.json model (bone pivots and rotations ignored), drawn as six quads each.
package software.bernie.geckolib.cache.object;

import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public record BakedGeoModel(List<Box> boxes) {
    /** A box from origin to origin + size, in 1/16 block units; feet at y 0. */
    public record Box(String bone, float x, float y, float z, float width, float height, float depth) {}

    private static final int[][] FACES = {
            {0, 1, 3, 2}, {4, 6, 7, 5}, {0, 4, 5, 1}, {2, 3, 7, 6}, {0, 2, 6, 4}, {1, 5, 7, 3}};

    /** Sends each box's 24 vertices, through the current pose, to the buffer. */
    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int colour) {
        Matrix4f pose = poseStack.last().pose();
        for (Box box : boxes) {
            Vector3f[] corners = new Vector3f[8];
            for (int i = 0; i < 8; i++) {
                corners[i] = pose.transformPosition(new Vector3f(
                        (box.x() + ((i & 4) == 0 ? 0 : box.width())) / 16f,
                        (box.y() + ((i & 2) == 0 ? 0 : box.height())) / 16f,
                        (box.z() + ((i & 1) == 0 ? 0 : box.depth())) / 16f));
            }
            for (int[] face : FACES) {
                for (int corner : face) {
                    Vector3f p = corners[corner];
                    buffer.addVertex(p.x, p.y, p.z, colour, 0f, 0f, packedOverlay, packedLight, 0f, 1f, 0f);
                }
            }
        }
    }
}
