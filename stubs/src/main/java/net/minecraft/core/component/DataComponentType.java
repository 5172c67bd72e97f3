// Stand-in for Minecraft's DataComponentType: the key of one kind of item data.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class DataComponentType<T> {
    private DataComponentType() {}

    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    @Override
    public String toString() {
        Object id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this);
        return id == null ? "unregistered component" : id.toString();
    }

    /** Nothing saves or sends stacks here, so the codecs are not kept. */
    public static final class Builder<T> {
        public Builder<T> persistent(Codec<T> codec) {
            return this;
        }

        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            return this;
        }

        /**
         * This builds even with no codec. Minecraft's build throws when neither codec is set.
         */
        public DataComponentType<T> build() {
            return new DataComponentType<>();
        }
    }
}
