// Stand-in for NeoForge's RegisterPayloadHandlersEvent: mod-bus event where payload types get their codecs and handlers.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
    /** Both sides run in this one process, so every version matches. */
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar();
    }
}
