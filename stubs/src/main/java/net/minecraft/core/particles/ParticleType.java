// Stand-in for Minecraft's ParticleType: a registered kind of particle.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;

public class ParticleType<T extends ParticleOptions> {
    /** overrideLimiter: shown even with particles set to minimal; the stand-in draws no particles. */
    public ParticleType(boolean overrideLimiter) {
    }

    @Override
    public String toString() {
        Object id = BuiltInRegistries.PARTICLE_TYPE.getKey(this);
        return id == null ? "unregistered particle" : id.toString();
    }
}
