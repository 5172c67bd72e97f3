/*
 * A network payload that carries an elder's entity id, name, tier and a list of offer rows. The
 * encoder and decoder mirror each other field for field, and the list is framed by a count prefix.
 */
package dev.renlarix.network;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → client: an elder opened their wares. */
public record ElderOffersPayload(int entityId, String elderName, int tier,
                                 List<Entry> entries) implements CustomPacketPayload {

    /**
     * One offer row: kind and id strings, an int price, and a display label and detail.
     */
    public record Entry(String kind, String id, int price, String label, String detail) {}

    public static final Type<ElderOffersPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("sundered_firmament", "elder_offers"));

    /**
     * Layout: entityId int, elderName string, tier int, entry count int, then each entry as kind,
     * id, price, label, detail. Any change must be made in both lambdas.
     */
    public static final StreamCodec<ByteBuf, ElderOffersPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeInt(p.entityId);
                        ByteBufCodecs.STRING_UTF8.encode(buf, p.elderName);
                        buf.writeInt(p.tier);
                        // The count prefix tells the decoder how many entries follow, since the
                        // strings carry no list terminator.
                        buf.writeInt(p.entries.size());
                        for (Entry e : p.entries) {
                            ByteBufCodecs.STRING_UTF8.encode(buf, e.kind);
                            ByteBufCodecs.STRING_UTF8.encode(buf, e.id);
                            buf.writeInt(e.price);
                            ByteBufCodecs.STRING_UTF8.encode(buf, e.label);
                            ByteBufCodecs.STRING_UTF8.encode(buf, e.detail);
                        }
                    },
                    buf -> {
                        int id = buf.readInt();
                        String name = ByteBufCodecs.STRING_UTF8.decode(buf);
                        int tier = buf.readInt();
                        // A count of zero or less leaves the loop unexecuted and yields an empty
                        // list.
                        int count = buf.readInt();
                        List<Entry> list = new ArrayList<>();
                        for (int i = 0; i < count; i++) {
                            // Constructor arguments are evaluated left to right, so the five reads
                            // consume kind, id, price, label and detail in exactly the wire order.
                            list.add(new Entry(
                                    ByteBufCodecs.STRING_UTF8.decode(buf),
                                    ByteBufCodecs.STRING_UTF8.decode(buf),
                                    buf.readInt(),
                                    ByteBufCodecs.STRING_UTF8.decode(buf),
                                    ByteBufCodecs.STRING_UTF8.decode(buf)));
                        }
                        return new ElderOffersPayload(id, name, tier, list);
                    });

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
