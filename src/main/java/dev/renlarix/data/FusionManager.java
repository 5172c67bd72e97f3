/*
 * Loads fusion JSON from the fusions data folder into a static map keyed by resource location,
 * rebuilt on each reload. It also filters that map against a cultivator's known techniques through
 * CultivatorData.knows.
 */
package dev.renlarix.data;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import dev.renlarix.RenlaRix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public class FusionManager extends SimpleJsonResourceReloadListener {
    private static final Map<ResourceLocation, FusionDefinition> FUSIONS = new LinkedHashMap<>();

    public FusionManager() {
        super(new Gson(), "fusions");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        // Cleared first so fusions from removed files drop out on reload.
        FUSIONS.clear();
        files.forEach((id, json) -> FusionDefinition.CODEC.parse(JsonOps.INSTANCE, json)
                .resultOrPartial(err -> RenlaRix.LOGGER.error("Bad fusion {}: {}", id, err))
                .ifPresent(def -> FUSIONS.put(id, def)));
        RenlaRix.LOGGER.info("Loaded {} technique fusions", FUSIONS.size());
    }

    public static FusionDefinition get(String id) {
        if (id == null || id.isEmpty()) return null;
        ResourceLocation rl = ResourceLocation.tryParse(id);
        return rl == null ? null : FUSIONS.get(rl);
    }

    public static Collection<Map.Entry<ResourceLocation, FusionDefinition>> all() {
        // Typed as a Collection, but it is a read-only live view of the entry set.
        return Collections.unmodifiableSet(FUSIONS.entrySet());
    }

    /**
     * Keeps, in load order, each fusion whose result data.knows rejects and whose every input it
     * accepts. An empty inputs list passes the input check, because allMatch on an empty stream is
     * true, so such a fusion shows whenever its result is unknown. Mastery and essence cost are
     * not checked here.
     */
    public static List<Map.Entry<ResourceLocation, FusionDefinition>> knownTo(CultivatorData data) {
        List<Map.Entry<ResourceLocation, FusionDefinition>> out = new ArrayList<>();
        for (Map.Entry<ResourceLocation, FusionDefinition> e : FUSIONS.entrySet()) {
            if (!data.knows(e.getValue().result())
                    && e.getValue().inputs().stream().allMatch(data::knows)) {
                out.add(e);
            }
        }
        return out;
    }
}
