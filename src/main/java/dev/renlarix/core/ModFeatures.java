/*
 * Registers seven world-generation features under the "sundered_firmament" namespace. Each one is
 * built with NoneFeatureConfiguration.CODEC, so it reads no configuration data. The suppliers
 * create the feature instances lazily when register(modBus) hooks the register into the mod event
 * bus.
 */
package dev.renlarix.core;

import dev.renlarix.world.BeastDenFeature;
import dev.renlarix.world.BlessedLandFeature;
import dev.renlarix.world.BuriedTombFeature;
import dev.renlarix.world.FallenSectFeature;
import dev.renlarix.world.HerbValleyFeature;
import dev.renlarix.world.LairFeature;
import dev.renlarix.world.SectRuinFeature;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModFeatures {
    private ModFeatures() {}

    /**
     * All features below are created through this register and exist only after it is attached to
     * the mod bus.
     */
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "sundered_firmament");

    /**
     * NoneFeatureConfiguration.CODEC means any configured feature that uses this type carries an
     * empty configuration. Placement details come from the feature class itself, not from data.
     */
    public static final DeferredHolder<Feature<?>, SectRuinFeature> SECT_RUIN =
            FEATURES.register("sect_ruin", () -> new SectRuinFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, BlessedLandFeature> BLESSED_LAND =
            FEATURES.register("blessed_land", () -> new BlessedLandFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, LairFeature> LAIR =
            FEATURES.register("lair", () -> new LairFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, BeastDenFeature> BEAST_DEN =
            FEATURES.register("beast_den", () -> new BeastDenFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, BuriedTombFeature> BURIED_TOMB =
            FEATURES.register("buried_tomb", () -> new BuriedTombFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, HerbValleyFeature> HERB_VALLEY =
            FEATURES.register("herb_valley", () -> new HerbValleyFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, FallenSectFeature> FALLEN_SECT =
            FEATURES.register("fallen_sect", () -> new FallenSectFeature(NoneFeatureConfiguration.CODEC));

    /**
     * Must be called with the mod event bus before registry events fire, or every FEATURES holder
     * stays unresolved.
     */
    public static void register(IEventBus modBus) { FEATURES.register(modBus); }
}
