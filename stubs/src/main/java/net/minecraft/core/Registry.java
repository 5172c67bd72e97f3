// Stand-in for Minecraft's Registry: only what ResourceKey names so far.
package net.minecraft.core;

public class Registry<T> {
}
