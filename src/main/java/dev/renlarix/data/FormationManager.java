/*
 * Loads formation JSON from the formations data folder into a static map keyed by resource
 * location, rebuilt on every reload. sorted orders the entries by grade, and available builds on
 * sorted to keep only formations whose minimum profession level the caller meets.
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

public class FormationManager extends SimpleJsonResourceReloadListener {
    private static final Map<ResourceLocation, FormationDefinition> FORMATIONS = new LinkedHashMap<>();

    public FormationManager() {
        super(new Gson(), "formations");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        // Cleared so formations whose files were removed do not survive a reload.
        FORMATIONS.clear();
        files.forEach((id, json) -> FormationDefinition.CODEC.parse(JsonOps.INSTANCE, json)
                .resultOrPartial(err -> RenlaRix.LOGGER.error("Bad formation {}: {}", id, err))
                .ifPresent(def -> FORMATIONS.put(id, def)));
        RenlaRix.LOGGER.info("Loaded {} formations", FORMATIONS.size());
    }

    public static FormationDefinition get(String id) {
        if (id == null || id.isEmpty()) return null;
        ResourceLocation rl = ResourceLocation.tryParse(id);
        return rl == null ? null : FORMATIONS.get(rl);
    }

    /**
     * A read-only live view of the keys, not a copy.
     */
    public static Set<ResourceLocation> ids() {
        return Collections.unmodifiableSet(FORMATIONS.keySet());
    }

    public static List<Map.Entry<ResourceLocation, FormationDefinition>> sorted() {
        List<Map.Entry<ResourceLocation, FormationDefinition>> l = new ArrayList<>(FORMATIONS.entrySet());
        // Builds a fresh list on each call. The sort is stable, so formations of equal grade keep
        // load order.
        l.sort(Comparator.comparingInt(e -> e.getValue().grade()));
        return l;
    }

    public static List<Map.Entry<ResourceLocation, FormationDefinition>> available(int level) {
        List<Map.Entry<ResourceLocation, FormationDefinition>> out = new ArrayList<>();
        for (Map.Entry<ResourceLocation, FormationDefinition> e : sorted()) {
            // The check is inclusive: a formation with min level 3 is offered at level 3. With the
            // default of 0, every formation passes for any level of 0 or more.
            if (e.getValue().minProfessionLevel() <= level) out.add(e);
        }
        return out;
    }
}
