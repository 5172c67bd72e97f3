/*
 * Wraps a whole CultivatorData as a custom payload under the sync_cultivator id by reusing that
 * class's stream codec. map builds the payload from a decoded value and unwraps it through data()
 * when encoding.
 */
package dev.renlarix.network;

import dev.renlarix.data.CultivatorData;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SyncCultivatorPayload(CultivatorData data) implements CustomPacketPayload {
    public static final Type<SyncCultivatorPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("sundered_firmament", "sync_cultivator"));

    public static final StreamCodec<ByteBuf, SyncCultivatorPayload> STREAM_CODEC =
            CultivatorData.STREAM_CODEC.map(SyncCultivatorPayload::new, SyncCultivatorPayload::data);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
