/*
 * Sends a sect summary made of two strings followed by seven ints, as a custom payload under the
 * sect_sync id. The encoder writes the fields in declaration order. The decoder rebuilds the
 * record from reads in that same order, relying on Java's left-to-right argument evaluation.
 */
package dev.renlarix.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SectSyncPayload(String name, String rank, int renown, int treasury, int disciples, int cap,
                              int radius, int members, int siege) implements CustomPacketPayload {
    public static final Type<SectSyncPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("sundered_firmament", "sect_sync"));

    public static final StreamCodec<ByteBuf, SectSyncPayload> STREAM_CODEC = StreamCodec.of(
        (buf, p) -> {
            // A field added to the record must be written here and read in the decoder at the
            // matching position, or every later field is read from the wrong bytes.
            ByteBufCodecs.STRING_UTF8.encode(buf, p.name);
            ByteBufCodecs.STRING_UTF8.encode(buf, p.rank);
            buf.writeInt(p.renown);
            buf.writeInt(p.treasury);
            buf.writeInt(p.disciples);
            buf.writeInt(p.cap);
            buf.writeInt(p.radius);
            buf.writeInt(p.members);
            buf.writeInt(p.siege);
        },
        buf -> new SectSyncPayload(
            ByteBufCodecs.STRING_UTF8.decode(buf), ByteBufCodecs.STRING_UTF8.decode(buf),
            buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(),
            buf.readInt(), buf.readInt(), buf.readInt()
        )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
