/*
 * Holds every decoded biome boss in a static map rebuilt on each data reload from JSON files under
 * biome_bosses, keyed by file id in arrival order. get, ids and sorted read that shared map, so
 * they see whatever the latest reload stored.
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

public class BiomeBossManager extends SimpleJsonResourceReloadListener {
    private static final Map<ResourceLocation, BiomeBossDefinition> BEASTS = new LinkedHashMap<>();

    public BiomeBossManager() {
        super(new Gson(), "biome_bosses");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        // Clearing first removes bosses whose files are gone. A file that decodes to no value is
        // logged and skipped instead of stopping the reload.
        BEASTS.clear();
        files.forEach((id, json) -> BiomeBossDefinition.CODEC.parse(JsonOps.INSTANCE, json)
                .resultOrPartial(err -> RenlaRix.LOGGER.error("Bad desolate beast {}: {}", id, err))
                .ifPresent(def -> BEASTS.put(id, def)));
        RenlaRix.LOGGER.info("Loaded {} biome bosses", BEASTS.size());
    }

    public static BiomeBossDefinition get(String id) {
        if (id == null || id.isEmpty()) return null;
        // A null, empty or unparsable id gives null.
        ResourceLocation rl = ResourceLocation.tryParse(id);
        return rl == null ? null : BEASTS.get(rl);
    }

    public static Set<ResourceLocation> ids() { return Collections.unmodifiableSet(BEASTS.keySet()); }

    public static List<Map.Entry<ResourceLocation, BiomeBossDefinition>> sorted() {
        List<Map.Entry<ResourceLocation, BiomeBossDefinition>> l = new ArrayList<>(BEASTS.entrySet());
        // The sort works on a new list, leaving the map's order alone. It is stable, so bosses of
        // equal tier keep load order.
        l.sort(Comparator.comparingInt(e -> e.getValue().tier()));
        return l;
    }
}
