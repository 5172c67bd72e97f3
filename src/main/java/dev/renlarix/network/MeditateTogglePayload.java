/*
 * A network payload holding a single boolean, under the meditate_toggle id.
 */
package dev.renlarix.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client tells the server to start/stop meditating. */
public record MeditateTogglePayload(boolean meditating) implements CustomPacketPayload {

    public static final Type<MeditateTogglePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("sundered_firmament", "meditate_toggle"));

    /**
     * The boolean codec is mapped both ways: decoding wraps the read boolean via the record
     * constructor, and encoding takes the value back out through meditating(). The whole payload
     * is that one field.
     */
    public static final StreamCodec<ByteBuf, MeditateTogglePayload> STREAM_CODEC =
            ByteBufCodecs.BOOL.map(MeditateTogglePayload::new, MeditateTogglePayload::meditating);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
