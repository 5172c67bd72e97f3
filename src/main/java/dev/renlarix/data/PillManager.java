/*
 * Keeps every alchemy recipe from the "pills" data folder in one static map, keyed by the id
 * Minecraft derives from each JSON file. The map is cleared and refilled on each resource reload.
 * The static lookups read that shared map, so they reflect whichever reload ran last. sorted
 * orders entries by grade and then name, and available filters that order by profession level.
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

public class PillManager extends SimpleJsonResourceReloadListener {

    /**
     * Static, so lookups need no instance. Insertion order follows the order in which the reload
     * hands files over.
     */
    private static final Map<ResourceLocation, PillDefinition> PILLS = new LinkedHashMap<>();

    public PillManager() {
        super(new Gson(), "pills");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        PILLS.clear();
        // A file that fails to decode is logged with its id, and an entry is stored only when the
        // parse yields a value, so one bad recipe does not block the rest.
        files.forEach((id, json) -> PillDefinition.CODEC.parse(JsonOps.INSTANCE, json)
                .resultOrPartial(err -> RenlaRix.LOGGER.error("Bad pill {}: {}", id, err))
                .ifPresent(def -> PILLS.put(id, def)));
        RenlaRix.LOGGER.info("Loaded {} pill recipes", PILLS.size());
    }

    public static PillDefinition get(String id) {
        if (id == null || id.isEmpty()) return null;
        // tryParse gives null for malformed text. An id without a namespace, such as "qi_pill", is
        // read in the default "minecraft" namespace.
        ResourceLocation rl = ResourceLocation.tryParse(id);
        return rl == null ? null : PILLS.get(rl);
    }

    public static Set<ResourceLocation> ids() {
        return Collections.unmodifiableSet(PILLS.keySet());
    }

    public static List<Map.Entry<ResourceLocation, PillDefinition>> sorted() {
        List<Map.Entry<ResourceLocation, PillDefinition>> l = new ArrayList<>(PILLS.entrySet());
        // Grade ascending, then name: a grade 1 "Zeta" comes before a grade 2 "Alpha".
        l.sort(Comparator.comparingInt((Map.Entry<ResourceLocation, PillDefinition> e) -> e.getValue().grade())
                .thenComparing(e -> e.getValue().name()));
        return l;
    }

    /** Recipes whose minimum profession level is at most {@code professionLevel},
     *  sorted by grade and then name. */
    public static List<Map.Entry<ResourceLocation, PillDefinition>> available(int professionLevel) {
        List<Map.Entry<ResourceLocation, PillDefinition>> l = new ArrayList<>();
        for (var e : sorted()) {
            // Inclusive test on a copy already in sorted order: level 0 keeps only recipes whose
            // min_profession_level is absent or 0.
            if (e.getValue().minProfessionLevel() <= professionLevel) l.add(e);
        }
        return l;
    }
}
