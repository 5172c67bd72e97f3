/*
 * Holds a static registry of spirit plant definitions, rebuilt from data pack JSON on each
 * resource reload, and serves lookups, sorted listings and weighted random draws from it. apply
 * fills the shared map; get, ids, sorted and roll only read it, so they find nothing before the
 * first reload.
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
import net.minecraft.util.RandomSource;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Loads data/&lt;ns&gt;/spirit_plants/ and can roll a random plant of a family.
 */
public class SpiritPlantManager extends SimpleJsonResourceReloadListener {

    private static final Map<ResourceLocation, SpiritPlantDefinition> PLANTS = new LinkedHashMap<>();

    public SpiritPlantManager() {
        super(new Gson(), "spirit_plants");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        PLANTS.clear();
        // A file that fails to decode is logged with its id and skipped, though a partial result,
        // if the codec yields one, is still stored.
        files.forEach((id, json) -> SpiritPlantDefinition.CODEC.parse(JsonOps.INSTANCE, json)
                .resultOrPartial(err -> RenlaRix.LOGGER.error("Bad spirit plant {}: {}", id, err))
                .ifPresent(def -> PLANTS.put(id, def)));
        RenlaRix.LOGGER.info("Loaded {} spirit plants", PLANTS.size());
    }

    public static SpiritPlantDefinition get(String id) {
        if (id == null || id.isEmpty()) return null;
        // An invalid id gives null; an id without a namespace is read in the minecraft namespace.
        ResourceLocation rl = ResourceLocation.tryParse(id);
        return rl == null ? null : PLANTS.get(rl);
    }

    public static Set<ResourceLocation> ids() {
        return Collections.unmodifiableSet(PLANTS.keySet());
    }

    /** Deterministic display order: family, then grade. */
    public static List<Map.Entry<ResourceLocation, SpiritPlantDefinition>> sorted() {
        List<Map.Entry<ResourceLocation, SpiritPlantDefinition>> l = new ArrayList<>(PLANTS.entrySet());
        // The sort is stable, so plants tied on family and grade keep map order.
        l.sort(java.util.Comparator.<Map.Entry<ResourceLocation, SpiritPlantDefinition>, String>comparing(
                        e -> e.getValue().family())
                .thenComparingInt(e -> e.getValue().grade()));
        return l;
    }

    /**
     * Weighted roll of a plant of the wanted family. Higher richness lets plants of
     * grade 4 and above into the pool more often. Returns the plant's full id, or ""
     * if nothing matches.
     */
    public static String roll(RandomSource random, String family, double richness) {
        List<String> pool = new ArrayList<>();
        for (var e : PLANTS.entrySet()) {
            SpiritPlantDefinition def = e.getValue();
            if (!def.family().equals(family)) continue;
            // Grade 0 weighs 12, grade 3 weighs 6 and grade 5 weighs 2; grade 6 and up hit the
            // floor of 1.
            int weight = Math.max(1, 12 - def.grade() * 2);   // common low, rare high
            // Each plant of grade 4 or more joins with chance about richness, on its own draw.
            // Example: a grade 1 (weight 10) and a grade 4 (weight 4) at richness 0.5: in half the
            // rolls the pool has 14 entries and the grade 4 wins 4 of 14.
            if (def.grade() >= 4 && random.nextDouble() > richness) continue;
            for (int i = 0; i < weight; i++) pool.add(e.getKey().toString());
        }
        return pool.isEmpty() ? "" : pool.get(random.nextInt(pool.size()));
    }
}
