/*
 * Holds every lore fragment parsed from the lore data folder in one static map, which each
 * resource reload empties and refills. It serves lookups by id, the full set, a count, a random
 * pick for a place, and reading order, all from that map.
 */
package dev.renlarix.data;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import dev.renlarix.RenlaRix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.RandomSource;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Lore fragments, hot-reloadable from {@code data/<ns>/lore/}.
 */
public class LoreManager extends SimpleJsonResourceReloadListener {

    private static final Map<ResourceLocation, LoreFragmentDefinition> FRAGMENTS = new LinkedHashMap<>();

    public LoreManager() { super(new Gson(), "lore"); }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        // Cleared first so that fragments whose files were removed do not survive a reload.
        FRAGMENTS.clear();
        // A file that fails to decode is logged, and it is stored only if the codec still yields a
        // partial result.
        files.forEach((id, json) ->
            LoreFragmentDefinition.CODEC.parse(JsonOps.INSTANCE, json)
                .resultOrPartial(err -> RenlaRix.LOGGER.error("Bad lore {}: {}", id, err))
                .ifPresent(def -> FRAGMENTS.put(id, def)));
        RenlaRix.LOGGER.info("Loaded {} lore fragments", FRAGMENTS.size());
    }

    public static LoreFragmentDefinition get(String id) {
        if (id == null || id.isEmpty()) return null;
        // tryParse gives null for a malformed id, and a bare path with no namespace resolves under
        // the minecraft namespace.
        ResourceLocation rl = ResourceLocation.tryParse(id);
        return rl == null ? null : FRAGMENTS.get(rl);
    }

    public static Collection<Map.Entry<ResourceLocation, LoreFragmentDefinition>> all() {
        return Collections.unmodifiableSet(FRAGMENTS.entrySet());
    }

    public static int count() { return FRAGMENTS.size(); }

    /**
     * Picks the id of a random fragment that can turn up in the given place.
     * {@code any} pages may appear anywhere; the rest only where their
     * {@code found_in} matches. Returns an empty string if none fit.
     */
    public static String rollFor(RandomSource random, String place) {
        List<String> pool = new ArrayList<>();
        for (var e : FRAGMENTS.entrySet()) {
            String where = e.getValue().foundIn();
            if (where.equals("any") || where.equals(place)) pool.add(e.getKey().toString());
        }
        // Every match enters the pool once, so the pick is uniform: with fragments found in any,
        // cave and tomb, place cave gives two entries, each picked half the time. The empty check
        // keeps nextInt from being called with zero.
        return pool.isEmpty() ? "" : pool.get(random.nextInt(pool.size()));
    }

    /** Every fragment in reading order. */
    public static List<Map.Entry<ResourceLocation, LoreFragmentDefinition>> ordered() {
        List<Map.Entry<ResourceLocation, LoreFragmentDefinition>> list = new ArrayList<>(FRAGMENTS.entrySet());
        // List.sort is stable, so fragments that share a sequence keep map order, including all
        // those left at the default 0.
        list.sort(Comparator.comparingInt(e -> e.getValue().sequence()));
        return list;
    }
}
