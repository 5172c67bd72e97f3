// Stand-in for Minecraft's SpriteSet: the animation frames of a particle kind (no textures are loaded, so it holds none).
package net.minecraft.client.particle;

public interface SpriteSet {
}
