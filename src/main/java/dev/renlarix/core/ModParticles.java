/*
 * Registers three simple particle types with no extra parameters. Each is constructed with false,
 * which keeps the client's normal particle limits in force for them. The types exist only after
 * register(modBus) attaches the register to the mod bus.
 */
package dev.renlarix.core;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModParticles {
    private ModParticles() {}

    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "sundered_firmament");

    /**
     * The false argument is overrideLimiter. With it off, these particles are subject to the usual
     * distance and particle-setting limits rather than being forced to render.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> QI_MOTE =
            PARTICLES.register("qi_mote", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> TRIBULATION_SPARK =
            PARTICLES.register("tribulation_spark", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> KARMA_EMBER =
            PARTICLES.register("karma_ember", () -> new SimpleParticleType(false));

    /**
     * Attach once to the mod event bus so the three particle types are registered.
     */
    public static void register(IEventBus modBus) { PARTICLES.register(modBus); }
}
