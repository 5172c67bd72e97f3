/*
 * An empty network payload whose meaning lies entirely in its breakthrough_request type id.
 */
package dev.renlarix.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Requests a breakthrough attempt; carries no data. */
public record BreakthroughRequestPayload() implements CustomPacketPayload {

    public static final Type<BreakthroughRequestPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("sundered_firmament", "breakthrough_request"));

    /**
     * A unit codec writes no bytes and decodes to the single instance given here, so every
     * received packet is the same value.
     */
    public static final StreamCodec<ByteBuf, BreakthroughRequestPayload> STREAM_CODEC =
            StreamCodec.unit(new BreakthroughRequestPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
