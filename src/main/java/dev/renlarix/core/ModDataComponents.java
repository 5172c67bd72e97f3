/*
 * Declares the mod's item data component types on a DeferredRegister; each field is a holder that
 * resolves once registration has run. Every type goes through register, which makes it persistent
 * with a codec and network-synchronized with a stream codec. The string helper fixes that pair for
 * text ids, while integer, float and boolean components name theirs directly. Nothing exists in
 * the registry until register(IEventBus) is called with the mod bus.
 */
package dev.renlarix.core;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The item data the mod stores on stacks. Every component is saved with its codec and sent to
 * clients, so tooltips and names read the same on both sides.
 */
public final class ModDataComponents {
    private ModDataComponents() {}

    /**
     * The namespace given here prefixes each component name, e.g. sundered_firmament:pill_id.
     */
    public static final DeferredRegister.DataComponents DATA_COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "sundered_firmament");

    /**
     * Each string id is saved through Codec.STRING and sent to clients as UTF-8 text through
     * STRING_UTF8.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> SCRIPTURE_ID = string("scripture_id");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> TECHNIQUE_ID = string("technique_id");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> PILL_ID = string("pill_id");
    /** The name of a PillQuality.Grade. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> PILL_GRADE = string("pill_grade");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> LORE_ID = string("lore_id");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> BLOODLINE_ID = string("bloodline_id");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> PLANT_ID = string("plant_id");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> ARTIFACT_ID = string("artifact_id");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> BEAST_ID = string("beast_id");

    /**
     * Integers are saved with Codec.INT but sent as VAR_INT, so small values take fewer bytes on
     * the wire.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> PUPPET_REALM =
            register("puppet_realm", Codec.INT, ByteBufCodecs.VAR_INT);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> ROCK_SEED =
            register("rock_seed", Codec.INT, ByteBufCodecs.VAR_INT);
    /**
     * Saved with Codec.FLOAT and sent as a fixed four-byte float.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Float>> ARTIFACT_QUALITY =
            register("artifact_quality", Codec.FLOAT, ByteBufCodecs.FLOAT);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> ARTIFACT_FORGED =
            register("artifact_forged", Codec.BOOL, ByteBufCodecs.BOOL);

    /**
     * Keeps every string component on one identical codec pair.
     */
    private static DeferredHolder<DataComponentType<?>, DataComponentType<String>> string(String name) {
        return register(name, Codec.STRING, ByteBufCodecs.STRING_UTF8);
    }

    private static <T> DeferredHolder<DataComponentType<?>, DataComponentType<T>> register(
            String name, Codec<T> codec, StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
        // persistent writes the value when the stack is saved, and networkSynchronized includes it
        // when stacks are sent to clients; without persistent the value would be lost on save.
        return DATA_COMPONENTS.registerComponentType(name,
                builder -> builder.persistent(codec).networkSynchronized(streamCodec));
    }

    /** Must be called with the mod event bus during construction, before any stack carries these. */
    public static void register(IEventBus modBus) {
        // Attaches the register to the bus so its entries are created during the registry event; a
        // holder read before then has no value.
        DATA_COMPONENTS.register(modBus);
    }
}
