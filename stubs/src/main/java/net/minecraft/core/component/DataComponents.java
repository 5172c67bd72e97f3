// Stand-in for Minecraft's DataComponents: the vanilla item data kinds this mod and the stand-in use.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomModelData;

public final class DataComponents {
    public static final DataComponentType<CustomModelData> CUSTOM_MODEL_DATA = register("custom_model_data",
            DataComponentType.<CustomModelData>builder().persistent(Codec.INT.xmap(CustomModelData::new, CustomModelData::value)));
    /** A name given to the stack; it replaces the item's own name. */
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name",
            DataComponentType.<Component>builder());
    /** Durability used up so far. */
    public static final DataComponentType<Integer> DAMAGE = register("damage",
            DataComponentType.<Integer>builder().persistent(Codec.INT));

    private static <T> DataComponentType<T> register(String name, DataComponentType.Builder<T> builder) {
        DataComponentType<T> type = builder.build();
        BuiltInRegistries.DATA_COMPONENT_TYPE.register(ResourceLocation.fromNamespaceAndPath("minecraft", name), type);
        return type;
    }
}
