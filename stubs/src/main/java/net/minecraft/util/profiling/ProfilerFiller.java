// Stand-in for Minecraft's ProfilerFiller: handed to reload listeners; the mod records nothing with it.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
}
