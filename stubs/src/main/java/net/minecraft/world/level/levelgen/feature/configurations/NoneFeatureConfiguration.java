// Stand-in for Minecraft's NoneFeatureConfiguration: the empty configuration.
package net.minecraft.world.level.levelgen.feature.configurations;

import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

public class NoneFeatureConfiguration implements FeatureConfiguration {
    public static final NoneFeatureConfiguration INSTANCE = new NoneFeatureConfiguration();

    /** Reads any map (normally {}) as the one instance, and writes {}. */
    public static final Codec<NoneFeatureConfiguration> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<NoneFeatureConfiguration> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).map(m -> INSTANCE);
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, NoneFeatureConfiguration value) {
            return DataResult.success(ops.createMap(Map.of()));
        }
    };
}
