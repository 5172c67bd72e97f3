// Stand-in for FML's ModContainer: a loaded mod's id and the configs it registered.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        configs.add(new ModConfig(spec, modId + "-" + type.extension() + ".toml"));
    }

    /** The configs registered so far, for the host to load. */
    public List<ModConfig> getConfigs() { return List.copyOf(configs); }
}
