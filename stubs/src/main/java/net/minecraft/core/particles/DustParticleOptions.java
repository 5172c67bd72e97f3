// Stand-in for Minecraft's DustParticleOptions: a coloured dust particle of a size.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    /** Colour and size are not kept: particles are not drawn. */
    public DustParticleOptions(Vector3f color, float scale) {
    }

    @Override
    public ParticleType<DustParticleOptions> getType() {
        return ParticleTypes.DUST;
    }
}
