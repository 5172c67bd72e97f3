// Stand-in for Minecraft's MinecraftServer: the levels, the player list, the commands, the tick count and queued tasks.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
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
    private final List<TickTask> tasks = new ArrayList<>();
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

    /** Queues work to run once the tick count reaches the task's tick. */
    public void tell(TickTask task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /** Advances the tick count by one and runs the queued tasks that are due. */
    public void tickServer() {
        tickCount++;
        List<TickTask> due = new ArrayList<>();
        synchronized (tasks) {
            for (Iterator<TickTask> it = tasks.iterator(); it.hasNext(); ) {
                TickTask task = it.next();
                if (task.getTick() <= tickCount) {
                    due.add(task);
                    it.remove();
                }
            }
        }
        due.forEach(TickTask::run);
    }
}
