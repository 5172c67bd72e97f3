// Stand-in for Minecraft's RenderType: a named way of drawing with a texture; nothing is uploaded, it only keys vertex buffers.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public final class RenderType {
    private final String name;
    private final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return new RenderType("entity_cutout_no_cull", texture);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return new RenderType("entity_translucent", texture);
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture) {
        return new RenderType("entity_translucent_emissive", texture);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RenderType other && name.equals(other.name) && texture.equals(other.texture);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + texture.hashCode();
    }

    @Override
    public String toString() {
        return name + "[" + texture + "]";
    }
}
