/*
 * A network payload with two ints, an entity id and a row index, sent under the elder_buy id.
 */
package dev.renlarix.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client clicks a row in the Elder's shop. */
public record ElderBuyPayload(int entityId, int index) implements CustomPacketPayload {

    public static final Type<ElderBuyPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("sundered_firmament", "elder_buy"));

    /**
     * Writes entityId then index. The decoder's two readInt calls run left to right, which keeps
     * that order, so swapping the fields on one side only would silently exchange them.
     */
    public static final StreamCodec<ByteBuf, ElderBuyPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> { buf.writeInt(p.entityId); buf.writeInt(p.index); },
                    buf -> new ElderBuyPayload(buf.readInt(), buf.readInt()));

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
