// Stand-in for NeoForge's DeferredRegister: collects a mod's entries for one registry; once attached to the mod bus,
// the loader (the host, through bindAll) creates each value, registers it and binds its holder.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeferredRegister<T> {
    private static final Logger LOGGER = LoggerFactory.getLogger("DeferredRegister");
    private static final List<DeferredRegister<?>> CREATED = new ArrayList<>();
    /** Registries filled in this order (what an entry's supplier reads must come earlier); others follow. */
    private static final List<String> ORDER = List.of(
            "neoforge:attachment_types", "minecraft:data_component_type", "minecraft:sound_event",
            "minecraft:mob_effect", "minecraft:attribute", "minecraft:block", "minecraft:entity_type",
            "minecraft:item", "minecraft:block_entity_type", "minecraft:particle_type", "minecraft:worldgen/feature",
            "neoforge:biome_modifier_serializers", "minecraft:trigger_type", "minecraft:creative_mode_tab");

    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean attached;
    private boolean bound;

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
        CREATED.add(this);
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
        return new DeferredRegister<>(registry.key(), namespace);
    }

    public static Blocks createBlocks(String modid) {
        return new Blocks(modid);
    }

    public static Items createItems(String modid) {
        return new Items(modid);
    }

    public static DataComponents createDataComponents(ResourceKey<Registry<DataComponentType<?>>> registryKey, String modid) {
        return new DataComponents(registryKey, modid);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> sup) {
        if (bound) throw new IllegalStateException(namespace + ":" + name + " comes after its register was filled");
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, name);
        DeferredHolder<T, I> holder = createHolder(registryKey, id);
        for (DeferredHolder<T, ? extends T> existing : entries.keySet()) {
            if (existing.getId().equals(id)) throw new IllegalArgumentException(id + " is registered twice");
        }
        entries.put(holder, sup);
        return holder;
    }

    protected <I extends T> DeferredHolder<T, I> createHolder(ResourceKey<? extends Registry<T>> registryKey, ResourceLocation id) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, id));
    }

    /** Attaches this register to the mod bus: it is filled when the loader fills the registries. */
    public void register(IEventBus bus) {
        // The bus argument is ignored in this stub: nothing subscribes to it, and entries are
        // filled only when the host calls bindAll, whereas NeoForge adds listeners to the bus so
        // its registry events fill them.
        if (attached) throw new IllegalStateException("This register is already attached to a bus");
        attached = true;
    }

    /**
     * Host hook, standing in for the registry events: fills every DeferredRegister created so far and attached to a
     * bus, registry by registry in a fixed order (attachments, data components, effects, blocks, entity types, items,
     * block entities, particles, features, biome modifier codecs, triggers, tabs, then any other), each register's
     * entries in the order they were declared.
     */
    public static void bindAll() {
        List<DeferredRegister<?>> pending = new ArrayList<>(CREATED);
        pending.sort(Comparator.comparingInt(r -> {
            int i = ORDER.indexOf(r.registryKey.location().toString());
            return i < 0 ? ORDER.size() : i;
        }));
        for (DeferredRegister<?> register : pending) {
            if (register.bound) continue;
            if (!register.attached) {
                LOGGER.warn("DeferredRegister {} for {} was never attached to a bus; its entries stay unbound",
                        register.namespace, register.registryKey.location());
                continue;
            }
            register.fill();
        }
    }

    @SuppressWarnings("unchecked")
    private void fill() {
        Registry<T> registry = (Registry<T>) NeoForgeRegistries.find(registryKey);
        if (registry == null) throw new IllegalStateException("No registry " + registryKey.location());
        for (Map.Entry<DeferredHolder<T, ? extends T>, Supplier<? extends T>> e : entries.entrySet()) {
            T value = e.getValue().get();
            if (value == null) throw new IllegalStateException(e.getKey().getId() + " was given no value");
            e.getKey().bind(registry.register(e.getKey().getId(), value));
        }
        bound = true;
    }

    public static class Blocks extends DeferredRegister<Block> {
        protected Blocks(String namespace) {
            super(Registries.BLOCK, namespace);
        }

        @SuppressWarnings("unchecked")
        @Override
        public <B extends Block> DeferredBlock<B> register(String name, Supplier<? extends B> sup) {
            return (DeferredBlock<B>) super.register(name, sup);
        }

        @Override
        protected <I extends Block> DeferredHolder<Block, I> createHolder(ResourceKey<? extends Registry<Block>> registryKey, ResourceLocation id) {
            return new DeferredBlock<>(ResourceKey.create(registryKey, id));
        }
    }

    public static class Items extends DeferredRegister<Item> {
        protected Items(String namespace) {
            super(Registries.ITEM, namespace);
        }

        @SuppressWarnings("unchecked")
        @Override
        public <I extends Item> DeferredItem<I> register(String name, Supplier<? extends I> sup) {
            return (DeferredItem<I>) super.register(name, sup);
        }

        public DeferredItem<BlockItem> registerSimpleBlockItem(String name, Holder<Block> block) {
            return register(name, () -> new BlockItem(block.value(), new Item.Properties()));
        }

        public DeferredItem<Item> registerSimpleItem(String name) {
            return registerSimpleItem(name, new Item.Properties());
        }

        public DeferredItem<Item> registerSimpleItem(String name, Item.Properties properties) {
            return register(name, () -> new Item(properties));
        }

        @Override
        protected <I extends Item> DeferredHolder<Item, I> createHolder(ResourceKey<? extends Registry<Item>> registryKey, ResourceLocation id) {
            return new DeferredItem<>(ResourceKey.create(registryKey, id));
        }
    }

    public static class DataComponents extends DeferredRegister<DataComponentType<?>> {
        protected DataComponents(ResourceKey<Registry<DataComponentType<?>>> registryKey, String namespace) {
            super(registryKey, namespace);
        }

        public <D> DeferredHolder<DataComponentType<?>, DataComponentType<D>> registerComponentType(String name,
                UnaryOperator<DataComponentType.Builder<D>> builder) {
            return register(name, () -> builder.apply(DataComponentType.builder()).build());
        }
    }
}
