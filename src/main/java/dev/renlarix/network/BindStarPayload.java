/*
 * A network payload carrying an int choice and a float accuracy, identified by the bind_star id.
 */
package dev.renlarix.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Carries a star-binding choice and the accuracy it was made with. */
public record BindStarPayload(int choice, float accuracy) implements CustomPacketPayload {

    /**
     * The namespaced id that the registered handler matches against this payload.
     */
    public static final Type<BindStarPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("sundered_firmament", "bind_star"));

    /**
     * Writes choice as a 4-byte int, then accuracy as a 4-byte float. The decoder reads them in
     * the same order, so both lambdas must change together.
     */
    public static final StreamCodec<ByteBuf, BindStarPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> { buf.writeInt(p.choice); buf.writeFloat(p.accuracy); },
            buf -> new BindStarPayload(buf.readInt(), buf.readFloat()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
