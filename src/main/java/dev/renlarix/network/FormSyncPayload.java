/*
 * A network payload pairing a player UUID with a form id string, under the form_sync id.
 */
package dev.renlarix.network;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** The {@code player}'s current form is now {@code formId}. */
public record FormSyncPayload(UUID player, String formId) implements CustomPacketPayload {

    public static final Type<FormSyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("sundered_firmament", "form_sync"));

    public static final StreamCodec<ByteBuf, FormSyncPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // The UUID goes out as two raw longs, most significant half first.
                buf.writeLong(p.player.getMostSignificantBits());
                buf.writeLong(p.player.getLeastSignificantBits());
                // The form id follows the UUID as a length-prefixed UTF-8 string.
                ByteBufCodecs.STRING_UTF8.encode(buf, p.formId);
            },
            buf -> new FormSyncPayload(
                    new UUID(buf.readLong(), buf.readLong()),
                    ByteBufCodecs.STRING_UTF8.decode(buf)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
