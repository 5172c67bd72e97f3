/*
 * Loads desolate beast JSON from the desolate_beasts data folder into a static map keyed by
 * resource location, replacing its contents on every reload. It answers lookups by id and returns
 * the id set and a list ordered by realm.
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

public class DesolateBeastManager extends SimpleJsonResourceReloadListener {
    private static final Map<ResourceLocation, DesolateBeastDefinition> BEASTS = new LinkedHashMap<>();

    public DesolateBeastManager() {
        super(new Gson(), "desolate_beasts");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        // Cleared before parsing so a reload drops beasts whose files are gone.
        BEASTS.clear();
        files.forEach((id, json) -> DesolateBeastDefinition.CODEC.parse(JsonOps.INSTANCE, json)
                .resultOrPartial(err -> RenlaRix.LOGGER.error("Bad desolate beast {}: {}", id, err))
                .ifPresent(def -> BEASTS.put(id, def)));
        RenlaRix.LOGGER.info("Loaded {} desolate beasts", BEASTS.size());
    }

    public static DesolateBeastDefinition get(String id) {
        if (id == null || id.isEmpty()) return null;
        ResourceLocation rl = ResourceLocation.tryParse(id);
        return rl == null ? null : BEASTS.get(rl);
    }

    /**
     * A read-only view of the live key set, not a snapshot, so it changes after the next reload.
     */
    public static Set<ResourceLocation> ids() {
        return Collections.unmodifiableSet(BEASTS.keySet());
    }

    public static List<Map.Entry<ResourceLocation, DesolateBeastDefinition>> sorted() {
        // Copying into a new list leaves the map's own order untouched. List.sort is stable, so
        // the list runs from lowest realm up and beasts with equal realm keep load order.
        List<Map.Entry<ResourceLocation, DesolateBeastDefinition>> l = new ArrayList<>(BEASTS.entrySet());
        l.sort(Comparator.comparingInt(e -> e.getValue().realm()));
        return l;
    }
}
