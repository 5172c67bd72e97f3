// Stand-in for Minecraft's HolderLookup: only the Provider type the mod's save/load methods take.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
