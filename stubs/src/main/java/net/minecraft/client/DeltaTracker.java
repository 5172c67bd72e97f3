// Stand-in for Minecraft's DeltaTracker: the partial tick handed to GUI layers.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    DeltaTracker ZERO = runsNormally -> 0f;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
