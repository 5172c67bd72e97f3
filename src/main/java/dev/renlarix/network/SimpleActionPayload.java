/*
 * Encodes the action string, the int and the id string, in that order, under the simple_action id.
 * The two strings are told apart on the wire only by their position around the int.
 */
package dev.renlarix.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** A small generic action: a name, an integer argument and an id. */
public record SimpleActionPayload(String action, int arg, String id) implements CustomPacketPayload {
    public static final Type<SimpleActionPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("sundered_firmament", "simple_action"));

    public static final StreamCodec<ByteBuf, SimpleActionPayload> STREAM_CODEC = StreamCodec.of(
        (buf, p) -> {
            ByteBufCodecs.STRING_UTF8.encode(buf, p.action);
            buf.writeInt(p.arg);
            ByteBufCodecs.STRING_UTF8.encode(buf, p.id);
        },
        buf -> new SimpleActionPayload(ByteBufCodecs.STRING_UTF8.decode(buf), buf.readInt(), ByteBufCodecs.STRING_UTF8.decode(buf))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
