/*
 * A network payload carrying one string naming a codex tab, under the open_codex id.
 */
package dev.renlarix.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Tiny payload asking a client to open the codex at a specific tab. */
public record OpenCodexPayload(String tab) implements CustomPacketPayload {

    public static final Type<OpenCodexPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("sundered_firmament", "open_codex"));

    /**
     * The tab string is the entire body, length-prefixed UTF-8, so an empty tab name still encodes
     * as just its zero length.
     */
    public static final StreamCodec<ByteBuf, OpenCodexPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> ByteBufCodecs.STRING_UTF8.encode(buf, p.tab),
            buf -> new OpenCodexPayload(ByteBufCodecs.STRING_UTF8.decode(buf)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
