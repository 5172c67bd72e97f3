// Stand-in for Minecraft's DeltaTracker: only the type handed to GUI layers (no layer reads it).
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = new DeltaTracker() {};
}
