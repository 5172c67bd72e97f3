// Stand-in for Minecraft's MinecraftServer: the levels, the player list, the commands, and the tick count.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final RegistryAccess registryAccess;
    private int tickCount;

    public MinecraftServer(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }

    /** Adds a level, keyed by its dimension. */
    public void addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public PlayerList getPlayerList() { return playerList; }

    public Commands getCommands() { return commands; }

    public RegistryAccess registryAccess() { return registryAccess; }

    public int getTickCount() { return tickCount; }

    /** Advances the tick count by one. */
    public void tickServer() {
        // Only the counter moves in this stub; Minecraft's tickServer also runs tickChildren,
        // which ticks every level and the player connections.
        tickCount++;
    }
}
