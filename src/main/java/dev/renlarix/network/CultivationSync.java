package dev.renlarix.network;

import dev.renlarix.core.ModAttachments;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.sect.Sect;
import dev.renlarix.sect.SectData;
import dev.renlarix.sect.SectSiege;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** Sends the cultivator and sect state from the server to the client. */
public final class CultivationSync {

    private CultivationSync() {}

    /** Sync the player's standing in their sect (or clear it, if they're
     *  unaffiliated). */
    public static void syncSect(ServerPlayer player) {
        SectData data = SectData.get(player.server);
        Sect sect = data.of(player.getUUID());
        // An unaffiliated player gets empty strings, zero counts and -1 siege progress, which
        // clears the client's sect state.
        SectSyncPayload payload = sect == null
                ? new SectSyncPayload("", "", 0, 0, 0, 0, 0, 0, -1)
                : new SectSyncPayload(sect.name(), sect.rankOf(player.getUUID()).display,
                        sect.renown(), sect.treasury(), sect.disciples(),
                        sect.discipleCap(), sect.radius(), sect.members().size(),
                        siegeProgressOf(sect));
        PacketDistributor.sendToPlayer(player, payload, new CustomPacketPayload[0]);
    }

    private static int siegeProgressOf(Sect sect) {
        SectSiege.Siege siege =
                SectSiege.against(sect.id());
        // -1 means no siege against the sect. Otherwise the progress is truncated toward zero, so
        // 42.9 is sent as 42.
        return siege == null ? -1 : (int) siege.progress();
    }

    /** Fire off the cultivator as well as the sect to the client. */
    public static void sync(ServerPlayer player) {
        // The sect payload is sent first, so the client receives it before the cultivator payload.
        syncSect(player);
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        // A copy of the attachment is sent, so the payload keeps this tick's values even if the
        // server changes the live data afterward.
        PacketDistributor.sendToPlayer(player, new SyncCultivatorPayload(data.copy()), new CustomPacketPayload[0]);
    }
}
