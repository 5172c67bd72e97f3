// Stand-in for Minecraft's TextureSheetParticle: a particle drawn as one camera-facing quad with a sprite.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class TextureSheetParticle extends Particle {
    protected float quadSize;
    protected TextureAtlasSprite sprite;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z,
                                   double xSpeed, double ySpeed, double zSpeed) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
        this.quadSize = 0.1f * (random.nextFloat() * 0.5f + 0.5f) * 2f;
    }

    public void setSpriteFromAge(SpriteSet sprites) {
        if (isAlive()) sprite = sprites.get(age, lifetime);
    }
}
