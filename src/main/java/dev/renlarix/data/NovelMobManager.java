/*
 * Keeps the desolate beast definitions parsed from the novel_mobs data folder in a static map that
 * each reload rebuilds. It answers id lookups, the id set and a tier-ordered list from that map.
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
 * Desolate beasts, loaded from {@code data/<ns>/novel_mobs/}; {@link #sorted()}
 * lists them by tier.
 */
public class NovelMobManager extends SimpleJsonResourceReloadListener {

    private static final Map<ResourceLocation, NovelMobDefinition> BEASTS = new LinkedHashMap<>();

    public NovelMobManager() { super(new Gson(), "novel_mobs"); }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        // Emptied first so that beasts whose files were removed do not linger; a file that fails
        // to decode is logged and kept only if a partial result comes back.
        BEASTS.clear();
        files.forEach((id, json) ->
            NovelMobDefinition.CODEC.parse(JsonOps.INSTANCE, json)
                .resultOrPartial(err -> RenlaRix.LOGGER.error("Bad desolate beast {}: {}", id, err))
                .ifPresent(def -> BEASTS.put(id, def)));
        RenlaRix.LOGGER.info("Loaded {} novel mobs", BEASTS.size());
    }

    public static NovelMobDefinition get(String id) {
        if (id == null || id.isEmpty()) return null;
        // Malformed ids give null, and an id without a namespace is looked up under minecraft.
        ResourceLocation rl = ResourceLocation.tryParse(id);
        return rl == null ? null : BEASTS.get(rl);
    }

    /**
     * A read-only view rather than a copy, so later reloads show through it.
     */
    public static Set<ResourceLocation> ids() { return Collections.unmodifiableSet(BEASTS.keySet()); }

    public static List<Map.Entry<ResourceLocation, NovelMobDefinition>> sorted() {
        List<Map.Entry<ResourceLocation, NovelMobDefinition>> l = new ArrayList<>(BEASTS.entrySet());
        // The sort is stable, so beasts of equal tier keep map order. Each call builds a new list,
        // so callers may reorder it freely.
        l.sort(Comparator.comparingInt(e -> e.getValue().tier()));
        return l;
    }
}
