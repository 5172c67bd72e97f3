// Stand-in for Minecraft's ParticleType: a registered kind of particle.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
    /** overrideLimiter: shown even with particles set to minimal; the stand-in draws no particles. */
    public ParticleType(boolean overrideLimiter) {
    }
}
