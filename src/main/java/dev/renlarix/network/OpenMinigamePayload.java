/*
 * A network payload with a kind string, a float difficulty and a context string, under the
 * open_minigame id.
 */
package dev.renlarix.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server asks the client to open a minigame. */
public record OpenMinigamePayload(String kind, float difficulty, String context)
        implements CustomPacketPayload {

    public static final Type<OpenMinigamePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("sundered_firmament", "open_minigame"));

    /**
     * Layout: kind string, difficulty as a 4-byte float, then context string. This mirrors
     * MinigameResultPayload, with difficulty in the float slot where that payload carries
     * accuracy.
     */
    public static final StreamCodec<ByteBuf, OpenMinigamePayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                ByteBufCodecs.STRING_UTF8.encode(buf, p.kind);
                buf.writeFloat(p.difficulty);
                ByteBufCodecs.STRING_UTF8.encode(buf, p.context);
            },
            buf -> new OpenMinigamePayload(
                    ByteBufCodecs.STRING_UTF8.decode(buf), buf.readFloat(),
                    ByteBufCodecs.STRING_UTF8.decode(buf)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
