// Stand-in for NeoForge's AttachmentHolder: the data attachments an object (an Entity) carries, created on first read.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.Codec;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

public abstract class AttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T getData(Supplier<AttachmentType<T>> type) {
        AttachmentType<T> t = type.get();
        return (T) attachments.computeIfAbsent(t, k -> t.createDefault());
    }

    /**
     * Host hook for respawn: copies from the dead holder every attachment whose type is copyOnDeath, through its
     * codec (encoded to NBT and decoded again), so the new holder gets its own instance.
     */
    public void copyAttachmentsOnDeath(AttachmentHolder dead) {
        for (Map.Entry<AttachmentType<?>, Object> e : dead.attachments.entrySet()) {
            if (e.getKey().copyOnDeath()) attachments.put(e.getKey(), roundTrip(e.getKey(), e.getValue()));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T roundTrip(AttachmentType<T> type, Object value) {
        Codec<T> codec = type.codec();
        Tag tag = codec.encodeStart(NbtOps.INSTANCE, (T) value).getOrThrow();
        return codec.parse(NbtOps.INSTANCE, tag).getOrThrow();
    }
}
