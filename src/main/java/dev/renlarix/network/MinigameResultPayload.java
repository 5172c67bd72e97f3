/*
 * A network payload with a kind string, a float accuracy and a context string, under the
 * minigame_result id.
 */
package dev.renlarix.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client reports how the player did at a minigame. */
public record MinigameResultPayload(String kind, float accuracy, String context)
        implements CustomPacketPayload {

    public static final Type<MinigameResultPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("sundered_firmament", "minigame_result"));

    /**
     * Layout: kind as a length-prefixed UTF-8 string, accuracy as a 4-byte float, then context as
     * a string. It has the same shape as OpenMinigamePayload but a separate type id.
     */
    public static final StreamCodec<ByteBuf, MinigameResultPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                ByteBufCodecs.STRING_UTF8.encode(buf, p.kind);
                buf.writeFloat(p.accuracy);
                ByteBufCodecs.STRING_UTF8.encode(buf, p.context);
            },
            buf -> new MinigameResultPayload(
                    ByteBufCodecs.STRING_UTF8.decode(buf), buf.readFloat(),
                    ByteBufCodecs.STRING_UTF8.decode(buf)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
