// Stand-in for Minecraft's ByteBufCodecs: stream codecs of plain values over a Netty ByteBuf.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public final class ByteBufCodecs {
    private static final int MAX_STRING_BYTES = 32767 * 3;

    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);

    public static final StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);

    /** 7 bits per byte, low groups first, the high bit marking that more bytes follow. */
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(ByteBufCodecs::writeVarInt, ByteBufCodecs::readVarInt);

    /** A VarInt byte length, then the UTF-8 bytes. */
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of(
            (buf, s) -> {
                byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
                // Here IllegalArgumentException, with only the byte count checked; Minecraft
                // throws EncoderException and also limits the string to 32767 chars.
                if (bytes.length > MAX_STRING_BYTES) throw new IllegalArgumentException("A string of " + bytes.length + " bytes is over the " + MAX_STRING_BYTES + " allowed");
                writeVarInt(buf, bytes.length);
                buf.writeBytes(bytes);
            },
            buf -> {
                int length = readVarInt(buf);
                // Minecraft throws DecoderException here, not IllegalStateException.
                if (length < 0 || length > MAX_STRING_BYTES || length > buf.readableBytes())
                    throw new IllegalStateException("A string said to be " + length + " bytes long, with " + buf.readableBytes() + " left");
                byte[] bytes = new byte[length];
                buf.readBytes(bytes);
                return new String(bytes, StandardCharsets.UTF_8);
            });

    private static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    private static int readVarInt(ByteBuf buf) {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalStateException("A VarInt runs on past five bytes");
    }
}
