/*
 * Registers one custom advancement trigger under the name "cultivation" and gives static helpers
 * that fire it for a player with a type string and a value. register must receive the mod event
 * bus during setup, before any call to fire.
 */
package dev.renlarix.advancement;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class SfTriggers {
    private SfTriggers() {}

    public static final DeferredRegister<CriterionTrigger<?>> TRIGGERS =
            DeferredRegister.create(Registries.TRIGGER_TYPE, "sundered_firmament");

    public static final DeferredHolder<CriterionTrigger<?>, CultivationTrigger> CULTIVATION =
            TRIGGERS.register("cultivation", CultivationTrigger::new);

    /** Fires the cultivation trigger for a player with the given type and value. */
    public static void fire(ServerPlayer player, String type, int value) {
        // A null player is ignored, so callers need no check of their own.
        if (player == null) return;
        CultivationTrigger t = CULTIVATION.get();
        if (t != null) t.fire(player, type, value);
    }

    public static void fire(ServerPlayer player, String type) {
        // With no value given, the trigger fires with 1.
        fire(player, type, 1);
    }

    public static void register(IEventBus modBus) {
        TRIGGERS.register(modBus);
    }
}
