// Stand-in for Minecraft's PlayerList: the players online, operators, login/logout/respawn (with NeoForge's player
// events, tracking between players in one level) and broadcasts.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public void op(GameProfile profile) { ops.add(profile.getId()); }

    public boolean isOp(GameProfile profile) { return ops.contains(profile.getId()); }

    /** Every player is told the message, in chat or (overlay) on the action bar. */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer p : new ArrayList<>(players)) p.displayClientMessage(message, overlay);
    }

    /** A player joins: into the list and its level, then PlayerLoggedInEvent. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.serverLevel().addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        startTracking(player);
    }

    /** The player and every other player in its level come into each other's tracking range (StartTracking both ways). */
    private void startTracking(ServerPlayer player) {
        // Pairs every player in one level at any distance; Minecraft fires StartTracking only as
        // players come within tracking range.
        for (ServerPlayer other : players) {
            if (other == player || other.level() != player.level()) continue;
            NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(other, player));
            NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, other));
        }
    }

    /** A player leaves: PlayerLoggedOutEvent, then out of its level and the list. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.serverLevel().removeEntity(player);
        players.remove(player);
    }

    /**
     * A dead player comes back: a new ServerPlayer with the same profile at the spawn point of the overworld, with
     * what restoreFrom keeps, in place of the old one; then PlayerRespawnEvent.
     */
    public ServerPlayer respawn(ServerPlayer old, boolean keepEverything, BlockPos spawn) {
        ServerLevel level = server.overworld();
        ServerPlayer fresh = new ServerPlayer(server, level, old.getGameProfile());
        fresh.restoreFrom(old, keepEverything);
        fresh.setId(old.getId());
        fresh.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        old.serverLevel().removeEntity(old);
        old.remove(Entity.RemovalReason.DISCARDED);
        players.set(players.indexOf(old), fresh);
        level.addFreshEntity(fresh);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh));
        startTracking(fresh);
        return fresh;
    }
}
