// Stand-in for NeoForge's NeoForgeRegistries: NeoForge's own registries (attachment types, biome modifier codecs),
// listed beside the vanilla ones in BuiltInRegistries.REGISTRY, with NeoForge's built-in neoforge:add_features.
package net.neoforged.neoforge.registries;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.common.world.BiomeModifiers;

public final class NeoForgeRegistries {
    private NeoForgeRegistries() {}

    /**
     * Only these two of NeoForge's registries exist in this stub. NeoForge has many more, such as
     * fluid types.
     */
    public static final Registry<AttachmentType<?>> ATTACHMENT_TYPES = add(Keys.ATTACHMENT_TYPES);
    public static final Registry<MapCodec<? extends BiomeModifier>> BIOME_MODIFIER_SERIALIZERS = add(Keys.BIOME_MODIFIER_SERIALIZERS);

    static {
        BIOME_MODIFIER_SERIALIZERS.register(ResourceLocation.fromNamespaceAndPath("neoforge", "add_features"),
                BiomeModifiers.AddFeaturesBiomeModifier.CODEC);
    }

    public static final class Keys {
        private Keys() {}

        public static final ResourceKey<Registry<AttachmentType<?>>> ATTACHMENT_TYPES = key("attachment_types");
        public static final ResourceKey<Registry<MapCodec<? extends BiomeModifier>>> BIOME_MODIFIER_SERIALIZERS =
                key("biome_modifier_serializers");

        private static <T> ResourceKey<Registry<T>> key(String path) {
            return ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", path));
        }
    }

    /** The registry named by that key: one of NeoForge's, or one of BuiltInRegistries; null if there is none. */
    static Registry<?> find(ResourceKey<?> registryKey) {
        return BuiltInRegistries.REGISTRY.get(registryKey.location());
    }

    private static <T> Registry<T> add(ResourceKey<Registry<T>> key) {
        Registry<T> registry = new Registry<>(key);
        BuiltInRegistries.REGISTRY.register(key.location(), registry);
        return registry;
    }
}
