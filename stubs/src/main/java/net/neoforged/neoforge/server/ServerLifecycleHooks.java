// Stand-in for NeoForge's ServerLifecycleHooks: which server is running (what server-wide lookups read).
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    private ServerLifecycleHooks() {}

    /** The running server, or null when none is. */
    public static MinecraftServer getCurrentServer() { return currentServer; }

    /** Host hook: the server that starts (before its registries are read). */
    public static void setCurrentServer(MinecraftServer server) { currentServer = server; }
}
