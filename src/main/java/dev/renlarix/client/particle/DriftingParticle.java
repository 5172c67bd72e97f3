/*
 * Implements a translucent sprite particle whose constructor takes colour, vertical drift, base
 * lifetime, size and spin, plus three nested providers that each build it with one fixed set of
 * those values. The constructor damps the spawn velocity and randomises size and lifetime. Each
 * tick applies the inherited movement and friction, then adds the drift, advances the roll,
 * recomputes alpha and picks the sprite frame for the current age.
 */
package dev.renlarix.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * Drifting, age-animated particles, one class configured three ways: Qi rising in cyan,
 * tribulation sparks drifting down in gold, and a red karma wisp — each with its own colour,
 * drift, lifetime, size and spin. All fade out over the second half of their life.
 */
public class DriftingParticle extends TextureSheetParticle {

    private final double drift;       // vertical velocity added per tick (negative = falling)
    /**
     * Radians added to roll each tick.
     */
    private final float spinRate;
    private final SpriteSet sprites;

    protected DriftingParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
                               SpriteSet sprites, float r, float g, float b, double drift, int life,
                               float scale, float spinRate) {
        super(level, x, y, z, xd, yd, zd);
        this.drift = drift;
        this.spinRate = spinRate;
        // Velocity is multiplied by 0.94 each tick, and the spawn velocity is cut to 40% of what
        // the provider received, so motion from the spawner fades while drift keeps adding up.
        this.friction = 0.94F;
        this.xd = xd * 0.4;
        this.yd = yd * 0.4;
        this.zd = zd * 0.4;
        this.rCol = r;
        this.gCol = g;
        this.bCol = b;
        // Size is scale times a random factor in [0.7, 1.2); lifetime adds up to half the base, so
        // Qi's 40 gives 40 to 59 ticks. life must be at least 2, since nextInt needs a positive
        // bound.
        this.quadSize = scale * (0.7F + random.nextFloat() * 0.5F);
        this.lifetime = life + random.nextInt(life / 2);
        this.hasPhysics = false;
        // Uses the parameter because the sprites field is not yet assigned at this point; the
        // frame is chosen from age over lifetime.
        this.setSpriteFromAge(sprites);
        this.sprites = sprites;
    }

    @Override
    public void tick() {
        super.tick();
        // Drift is added after super.tick has moved the particle, so it shapes the next tick's
        // motion, and being added every tick it builds up against the 0.94 friction.
        this.yd += drift;
        // Saving the old roll before adding spinRate lets rendering interpolate the spin between
        // ticks.
        this.oRoll = this.roll;
        this.roll += spinRate;
        float t = (float) this.age / this.lifetime;
        // Alpha stays 1 until halfway, then falls linearly: at t = 0.75 it is 0.5, and it reaches
        // 0 at the end of life.
        this.alpha = t < 0.5F ? 1.0F : 1.0F - (t - 0.5F) * 2.0F;
        this.setSpriteFromAge(sprites);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /** Cyan motes rising slowly. */
    public static class QiProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        public QiProvider(SpriteSet sprites) { this.sprites = sprites; }
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd) {
            return new DriftingParticle(level, x, y, z, xd, yd, zd, sprites,
                    0.49F, 0.88F, 0.75F, 0.0016, 40, 0.12F, 0.02F);
        }
    }

    /** Bright gold spark drifting down. */
    public static class TribulationProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        public TribulationProvider(SpriteSet sprites) { this.sprites = sprites; }
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd) {
            return new DriftingParticle(level, x, y, z, xd, yd, zd, sprites,
                    0.79F, 0.64F, 0.15F, -0.004, 26, 0.16F, 0.09F);
        }
    }

    /** A red wisp lingering with slow spin. */
    public static class KarmaProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        public KarmaProvider(SpriteSet sprites) { this.sprites = sprites; }
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd) {
            return new DriftingParticle(level, x, y, z, xd, yd, zd, sprites,
                    0.71F, 0.20F, 0.18F, 0.0002, 60, 0.10F, 0.005F);
        }
    }
}
