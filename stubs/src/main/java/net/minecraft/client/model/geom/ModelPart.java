// Stand-in for Minecraft's ModelPart: a baked tree of posed parts and boxes; render sends each box's vertices through the pose.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1f;
    public float yScale = 1f;
    public float zScale = 1f;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("This model part has no child named " + name);
        return child;
    }

    public void loadPose(PartPose pose) {
        x = pose.x;
        y = pose.y;
        z = pose.z;
        xRot = pose.xRot;
        yRot = pose.yRot;
        zRot = pose.zRot;
    }

    public void copyFrom(ModelPart other) {
        x = other.x;
        y = other.y;
        z = other.z;
        xRot = other.xRot;
        yRot = other.yRot;
        zRot = other.zRot;
        xScale = other.xScale;
        yScale = other.yScale;
        zScale = other.zScale;
    }

    /**
     * There is no visibility flag, so unlike Minecraft's ModelPart every part holding boxes or
     * children is drawn.
     */
    public void render(PoseStack pose, VertexConsumer buffer, int light, int overlay, int colour) {
        if (cubes.isEmpty() && children.isEmpty()) return;
        pose.pushPose();
        translateAndRotate(pose);
        for (Cube cube : cubes) {
            cube.emit(pose.last(), buffer, light, overlay, colour);
        }
        for (ModelPart child : children.values()) {
            child.render(pose, buffer, light, overlay, colour);
        }
        pose.popPose();
    }

    /** Moves the pose to this part's pivot (in 1/16 block units), then rotates Z, Y, X and scales. */
    private void translateAndRotate(PoseStack pose) {
        pose.translate(x / 16f, y / 16f, z / 16f);
        if (xRot != 0f || yRot != 0f || zRot != 0f) {
            pose.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
        if (xScale != 1f || yScale != 1f || zScale != 1f) {
            pose.scale(xScale, yScale, zScale);
        }
    }

    /** An axis-aligned box in part space (1/16 block units) with its texture offset, drawn as six quads. */
    public record Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ, float u, float v) {
        private static final int[][] FACES = {
                {0, 1, 3, 2}, {4, 6, 7, 5}, {0, 4, 5, 1}, {2, 3, 7, 6}, {0, 2, 6, 4}, {1, 5, 7, 3}};
        private static final float[][] NORMALS = {
                {-1, 0, 0}, {1, 0, 0}, {0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1}};

        void emit(PoseStack.Pose pose, VertexConsumer buffer, int light, int overlay, int colour) {
            Vector3f[] corners = new Vector3f[8];
            for (int i = 0; i < 8; i++) {
                corners[i] = pose.pose().transformPosition(new Vector3f(
                        ((i & 4) == 0 ? minX : maxX) / 16f,
                        ((i & 2) == 0 ? minY : maxY) / 16f,
                        ((i & 1) == 0 ? minZ : maxZ) / 16f));
            }
            for (int f = 0; f < FACES.length; f++) {
                Vector3f n = pose.normal().transform(new Vector3f(NORMALS[f][0], NORMALS[f][1], NORMALS[f][2]));
                for (int corner : FACES[f]) {
                    Vector3f p = corners[corner];
                    // Each vertex carries the box's texture offset as its UV, whereas Minecraft
                    // maps every face corner to its own texture coordinates scaled by texture
                    // size.
                    buffer.addVertex(p.x, p.y, p.z, colour, u, v, overlay, light, n.x, n.y, n.z);
                }
            }
        }
    }
}
