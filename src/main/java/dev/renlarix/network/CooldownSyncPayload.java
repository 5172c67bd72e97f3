/*
 * A network payload pairing a technique id string with a tick count, under the cooldown_sync id.
 */
package dev.renlarix.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Syncs a technique's cooldown, in ticks. */
public record CooldownSyncPayload(String techniqueId, int ticks) implements CustomPacketPayload {

    public static final Type<CooldownSyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("sundered_firmament", "cooldown_sync"));

    /**
     * The wire layout is a length-prefixed UTF-8 string followed by a 4-byte int. Decoding reads
     * them in that order, because Java evaluates the constructor arguments left to right.
     */
    public static final StreamCodec<ByteBuf, CooldownSyncPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                ByteBufCodecs.STRING_UTF8.encode(buf, p.techniqueId);
                buf.writeInt(p.ticks);
            },
            buf -> new CooldownSyncPayload(ByteBufCodecs.STRING_UTF8.decode(buf), buf.readInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
