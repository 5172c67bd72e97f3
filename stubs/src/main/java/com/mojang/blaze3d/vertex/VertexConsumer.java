// Stand-in for Blaze3D's VertexConsumer: one call per vertex; implementations here only count them.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    void addVertex(float x, float y, float z, int colour, float u, float v, int packedOverlay, int packedLight,
                   float normalX, float normalY, float normalZ);
}
