// Stand-in for NeoForge's PacketDistributor: sends payloads to players' clients or to the server.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.sendToClient(player, payload);
        for (CustomPacketPayload p : payloads) NetworkRegistry.sendToClient(player, p);
    }

    public static void sendToServer(CustomPacketPayload payload) {
        NetworkRegistry.sendToServer(payload);
    }

    /**
     * To the entity itself if it is a player, and to every player tracking it. The only client here is the connected
     * player's, which tracks every entity of its own level.
     */
    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload) {
        if (entity instanceof ServerPlayer self) sendToPlayer(self, payload);
        ServerPlayer viewer = NetworkRegistry.connectedPlayer();
        if (viewer != null && viewer != entity && viewer.level() == entity.level()) sendToPlayer(viewer, payload);
    }
}
