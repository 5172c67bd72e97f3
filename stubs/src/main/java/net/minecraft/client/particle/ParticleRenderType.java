// Stand-in for Minecraft's ParticleRenderType: how a particle is drawn (only named here).
package net.minecraft.client.particle;

public final class ParticleRenderType {
    public static final ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = new ParticleRenderType();

    private ParticleRenderType() {}
}
