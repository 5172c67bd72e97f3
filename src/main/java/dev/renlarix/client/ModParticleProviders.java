/*
 * Binds three mod particle types to their client providers when the game collects particle
 * providers on the mod bus. All three use provider classes nested in one drifting particle class.
 */
package dev.renlarix.client;

import dev.renlarix.client.particle.DriftingParticle;
import dev.renlarix.core.ModParticles;

import net.minecraft.core.particles.ParticleType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/** Registers Sundered Firmament particle providers on the client. */
@EventBusSubscriber(modid = "sundered_firmament", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ModParticleProviders {

    private ModParticleProviders() {
    }

    @SubscribeEvent
    public static void register(RegisterParticleProvidersEvent event) {
        // registerSpriteSet hands each provider constructor the sprite set loaded for that
        // particle type, so the sprites come from the particle's resource definition.
        event.registerSpriteSet(ModParticles.QI_MOTE.get(), DriftingParticle.QiProvider::new);
        event.registerSpriteSet(ModParticles.TRIBULATION_SPARK.get(), DriftingParticle.TribulationProvider::new);
        event.registerSpriteSet(ModParticles.KARMA_EMBER.get(), DriftingParticle.KarmaProvider::new);
    }
}
