// Stand-in for Minecraft's ParticleEngine: the registered particle providers and the live client particles, ticked with the client.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();

    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        // Gets an empty sprite set; Minecraft passes the sprites loaded for the type.
        providers.put(type, registration.create(new SpriteSet() {}));
    }

    /** Spawns a client particle for the option through its provider, if one is registered. */
    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> void createParticle(T options, double x, double y, double z,
                                                           double xSpeed, double ySpeed, double zSpeed) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.getType());
        if (provider == null) return;
        Particle particle = provider.createParticle(options, Minecraft.getInstance().level, x, y, z,
                xSpeed, ySpeed, zSpeed);
        if (particle != null) particles.add(particle);
    }

    public void tick() {
        for (Particle particle : new ArrayList<>(particles)) {
            particle.tick();
        }
        particles.removeIf(p -> !p.isAlive());
    }

    /** A new client level: the particles of the old one are gone. */
    public void setLevel(ClientLevel level) {
        particles.clear();
    }

    /** Host hook: how many particles are alive. */
    public int countParticles() {
        return particles.size();
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
