// Stand-in for Minecraft's BuiltInRegistries: the game's fixed registries, filled by vanilla constants and DeferredRegisters.
package net.minecraft.core.registries;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.feature.Feature;

public final class BuiltInRegistries {
    /** Every registry below, by its key's location (DeferredRegister finds its target here). */
    public static final Registry<Registry<?>> REGISTRY =
            new Registry<>(ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("minecraft", "root")));

    /**
     * Vanilla's ITEM and BLOCK are defaulted registries whose default entry is air; both here are
     * plain Registry instances.
     */
    public static final Registry<Item> ITEM = add(Registries.ITEM);
    /** A vanilla block (minecraft namespace) gets its BlockItem under the same id as it registers. */
    public static final Registry<Block> BLOCK = add(new Registry<>(Registries.BLOCK) {
        @Override
        public Holder.Reference<Block> register(ResourceLocation id, Block block) {
            Holder.Reference<Block> holder = super.register(id, block);
            // Vanilla's block registry creates no items, but here a minecraft block other than air
            // gets a BlockItem with default properties unless its id already names an item.
            if (id.getNamespace().equals("minecraft") && !id.getPath().equals("air") && !ITEM.containsKey(id)) {
                ITEM.register(id, new BlockItem(block, new Item.Properties()));
            }
            return holder;
        }
    });
    public static final Registry<EntityType<?>> ENTITY_TYPE = add(Registries.ENTITY_TYPE);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<MobEffect> MOB_EFFECT = add(Registries.MOB_EFFECT);
    public static final Registry<Attribute> ATTRIBUTE = add(Registries.ATTRIBUTE);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = add(Registries.PARTICLE_TYPE);
    public static final Registry<SoundEvent> SOUND_EVENT = add(Registries.SOUND_EVENT);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = add(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<Feature<?>> FEATURE = add(Registries.FEATURE);
    public static final Registry<CriterionTrigger<?>> TRIGGER_TYPES = add(Registries.TRIGGER_TYPE);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(Registries.CREATIVE_MODE_TAB);

    static {
        // Load the vanilla constants of this package family so their entries are present from the start.
        Object[] vanilla = {Items.AIR, SoundEvents.GENERIC_DRINK, ParticleTypes.END_ROD, DataComponents.CUSTOM_MODEL_DATA};
    }

    private static <T> Registry<T> add(ResourceKey<? extends Registry<T>> key) {
        return add(new Registry<>(key));
    }

    private static <T> Registry<T> add(Registry<T> registry) {
        REGISTRY.register(registry.key().location(), registry);
        return registry;
    }
}
