/*
 * Holds a static registry of technique definitions, rebuilt from data pack JSON under techniques
 * on each resource reload. apply clears and refills the shared map; get, ids and sorted only read
 * it, so every caller sees the latest reload and nothing before the first.
 */
package dev.renlarix.data;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import dev.renlarix.RenlaRix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Loads data/&lt;ns&gt;/techniques/ and serves definitions by ResourceLocation.
 */
public class TechniqueManager extends SimpleJsonResourceReloadListener {

    private static final Map<ResourceLocation, TechniqueDefinition> TECHNIQUES = new LinkedHashMap<>();

    public TechniqueManager() {
        super(new Gson(), "techniques");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        TECHNIQUES.clear();
        // A technique that fails to decode is logged with its id and left out, unless the codec
        // yields a partial result, which is kept.
        files.forEach((id, json) -> TechniqueDefinition.CODEC.parse(JsonOps.INSTANCE, json)
                .resultOrPartial(err -> RenlaRix.LOGGER.error("Bad technique {}: {}", id, err))
                .ifPresent(def -> TECHNIQUES.put(id, def)));
        RenlaRix.LOGGER.info("Loaded {} techniques", TECHNIQUES.size());
    }

    public static TechniqueDefinition get(String id) {
        if (id == null || id.isEmpty()) return null;
        ResourceLocation rl = ResourceLocation.tryParse(id);
        return rl == null ? null : TECHNIQUES.get(rl);
    }

    public static Set<ResourceLocation> ids() {
        // The set is a read-only view, so it follows later reloads rather than freezing the
        // current ids.
        return Collections.unmodifiableSet(TECHNIQUES.keySet());
    }

    /** Deterministic display order: minimum realm, then name. */
    public static List<Map.Entry<ResourceLocation, TechniqueDefinition>> sorted() {
        List<Map.Entry<ResourceLocation, TechniqueDefinition>> l = new ArrayList<>(TECHNIQUES.entrySet());
        // Ties on minRealm order by name in case-sensitive String order; full ties keep map order.
        l.sort(java.util.Comparator
                .<Map.Entry<ResourceLocation, TechniqueDefinition>>comparingInt(e -> e.getValue().minRealm())
                .thenComparing(e -> e.getValue().name()));
        return l;
    }
}
