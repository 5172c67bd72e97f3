// Stand-in for FML's FMLCommonSetupEvent: common setup on the mod bus; work enqueued here runs after the event.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLCommonSetupEvent extends Event implements IModBusEvent {
    private final List<Runnable> work = new ArrayList<>();

    /**
     * Returns no future here, unlike FML.
     */
    public void enqueueWork(Runnable runnable) {
        work.add(runnable);
    }

    /** Host hook: run the enqueued work in order, once the event has been posted. */
    public void runEnqueuedWork() {
        work.forEach(Runnable::run);
        work.clear();
    }
}
