// Stand-in for FML's @EventBusSubscriber: a class whose static @SubscribeEvent methods the loader registers on a bus.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    /** The sides this subscriber is loaded on; the stand-in is a client, which loads every subscriber. */
    Dist[] value() default {Dist.CLIENT};

    String modid();

    Bus bus() default Bus.GAME;

    enum Bus {
        /** NeoForge.EVENT_BUS, the game bus. */
        GAME,
        /** The mod's own bus, the one passed to its constructor. */
        MOD
    }
}
