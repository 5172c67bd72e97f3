// Stand-in for Minecraft's MultiBufferSource: hands out a vertex consumer per render type; BufferSource counts the vertices.
package net.minecraft.client.renderer;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /** Host hook: a buffer source that counts the vertices sent under each render type. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Integer> counts = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            counts.putIfAbsent(renderType, 0);
            return (x, y, z, colour, u, v, overlay, light, nx, ny, nz) -> counts.merge(renderType, 1, Integer::sum);
        }

        public Map<RenderType, Integer> vertexCounts() {
            return Collections.unmodifiableMap(counts);
        }

        public int totalVertices() {
            return counts.values().stream().mapToInt(Integer::intValue).sum();
        }
    }
}
