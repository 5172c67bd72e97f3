// Stand-in for NeoForge's AddReloadListenerEvent: collects the server data reload listeners.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;

public class AddReloadListenerEvent extends Event {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    public void addListener(PreparableReloadListener listener) {
        listeners.add(listener);
    }

    /** The listeners added, in order, for the host to feed the data files to. */
    public List<PreparableReloadListener> getListeners() { return List.copyOf(listeners); }
}
