/*
 * Defines a custom network payload, under the sundered_firmament open_star_binding id, that
 * carries a list of strings, a slot index and a slot count. The codec writes the list length as an
 * int, then each string as UTF-8, then the two ints.
 */
package dev.renlarix.network;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenStarBindingPayload(List<String> pool, int slotIndex, int totalSlots) implements CustomPacketPayload {
    public static final Type<OpenStarBindingPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("sundered_firmament", "open_star_binding"));

    public static final StreamCodec<ByteBuf, OpenStarBindingPayload> STREAM_CODEC = StreamCodec.of(
        (buf, p) -> {
            buf.writeInt(p.pool.size());
            for (String s : p.pool) ByteBufCodecs.STRING_UTF8.encode(buf, s);
            buf.writeInt(p.slotIndex);
            buf.writeInt(p.totalSlots);
        },
        buf -> {
            int n = buf.readInt();
            List<String> pool = new ArrayList<>();
            for (int i = 0; i < n; i++) pool.add(ByteBufCodecs.STRING_UTF8.decode(buf));
            // The decoder must mirror the write order: count first, then that many strings, then
            // slotIndex and totalSlots. Java evaluates constructor arguments left to right, so the
            // two readInt calls fill slotIndex and totalSlots in that order.
            return new OpenStarBindingPayload(pool, buf.readInt(), buf.readInt());
        }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
