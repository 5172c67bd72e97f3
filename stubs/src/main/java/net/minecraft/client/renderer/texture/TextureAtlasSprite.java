// Stand-in for Minecraft's TextureAtlasSprite: a named frame of a texture atlas; no pixels are loaded.
package net.minecraft.client.renderer.texture;

public record TextureAtlasSprite(String name) {}
