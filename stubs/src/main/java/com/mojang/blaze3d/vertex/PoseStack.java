// Stand-in for Blaze3D's PoseStack: a stack of model-view and normal matrices (JOML).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void pushPose() {
        Pose top = stack.peek();
        stack.push(new Pose(new Matrix4f(top.pose()), new Matrix3f(top.normal())));
    }

    public void popPose() {
        if (stack.size() == 1) throw new IllegalStateException("popPose without pushPose");
        stack.pop();
    }

    public Pose last() {
        return stack.peek();
    }

    public void translate(double x, double y, double z) {
        last().pose().translate((float) x, (float) y, (float) z);
    }

    public void scale(float x, float y, float z) {
        Pose top = last();
        top.pose().scale(x, y, z);
        // Minecraft's PoseStack further multiplies the normals' inverse scale below by the inverse
        // cube root of the inverses' product; this stub does not.
        if (x == y && y == z) {
            if (x < 0) top.normal().scale(-1f);
            return;
        }
        // Non-uniform scale: normals take the inverse scale.
        top.normal().scale(1f / x, 1f / y, 1f / z);
    }

    public void mulPose(Quaternionf rotation) {
        Pose top = last();
        top.pose().rotate(rotation);
        top.normal().rotate(rotation);
    }

    public record Pose(Matrix4f pose, Matrix3f normal) {}
}
