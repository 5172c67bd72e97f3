// Stand-in for Minecraft's TextureSheetParticle: a particle drawn as one camera-facing quad with a sprite (nothing is drawn here).
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public abstract class TextureSheetParticle extends Particle {
    protected float quadSize;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z,
                                   double xSpeed, double ySpeed, double zSpeed) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    /** No sprites are loaded, so there is no frame to pick. */
    public void setSpriteFromAge(SpriteSet sprites) {
    }
}
