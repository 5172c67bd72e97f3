// Stand-in for Minecraft's SpriteSet: the animation frames of a particle kind.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface SpriteSet {
    /** The frame for a particle this old out of this lifetime. */
    TextureAtlasSprite get(int age, int lifetime);
}
