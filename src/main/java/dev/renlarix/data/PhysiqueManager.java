/*
 * Keeps physique definitions parsed from the physiques data folder in a static map that each
 * reload rebuilds. It answers lookups by id and as the full set, and rolls a random physique by
 * weight, adjusted for local qi density.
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
import net.minecraft.util.RandomSource;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Physiques, hot-reloadable from {@code data/<ns>/physiques/}.
 */
public class PhysiqueManager extends SimpleJsonResourceReloadListener {

    private static final Map<ResourceLocation, PhysiqueDefinition> PHYSIQUES = new LinkedHashMap<>();

    public PhysiqueManager() { super(new Gson(), "physiques"); }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        // Cleared before refilling so that deleted files drop out; a file that fails to decode is
        // logged and kept only if a partial result comes back.
        PHYSIQUES.clear();
        files.forEach((id, json) ->
            PhysiqueDefinition.CODEC.parse(JsonOps.INSTANCE, json)
                .resultOrPartial(err -> RenlaRix.LOGGER.error("Bad physique {}: {}", id, err))
                .ifPresent(def -> PHYSIQUES.put(id, def)));
        RenlaRix.LOGGER.info("Loaded {} physiques", PHYSIQUES.size());
    }

    public static PhysiqueDefinition get(String id) {
        if (id == null || id.isEmpty()) return null;
        ResourceLocation rl = ResourceLocation.tryParse(id);
        return rl == null ? null : PHYSIQUES.get(rl);
    }

    public static Collection<Map.Entry<ResourceLocation, PhysiqueDefinition>> all() {
        return Collections.unmodifiableSet(PHYSIQUES.entrySet());
    }

    /**
     * Weighted roll. Higher qi density shrinks the weight of common bodies
     * (weight 40 and up, never below 8), so rarer ones come up more often.
     * Returns an empty string if nothing is loaded.
     */
    public static String roll(RandomSource random, double qiDensity) {
        List<String> pool = new ArrayList<>();
        for (var e : PHYSIQUES.entrySet()) {
            int weight = e.getValue().weight();
            // The int cast drops the fraction. At weight 50, density 0.6 gives 50 × 0.7 = 35 and
            // density 1.0 gives 25, while density 2.0 falls to 0 and is raised to 8. Weights under
            // 40 are never changed.
            if (weight >= 40) weight = (int) Math.max(8, weight * (1.0 - qiDensity * 0.5));
            // The id enters the pool once per point of weight, so each chance is weight over pool
            // size: with a 50 and a 5, density 0.6 lifts the 5 from 5/55 to 5/40. Zero or negative
            // weights add nothing.
            for (int i = 0; i < weight; i++) pool.add(e.getKey().toString());
        }
        // The empty check keeps nextInt from being called with zero.
        return pool.isEmpty() ? "" : pool.get(random.nextInt(pool.size()));
    }
}
