// Stand-in for Minecraft's PreparableReloadListener: something that (re)loads itself from the server's data.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /** Reads what it needs from the data and applies it; the stand-in reloads in one step on the calling thread. */
    void reload(ResourceManager manager);
}
