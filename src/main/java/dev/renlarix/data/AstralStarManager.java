/*
 * Holds every decoded astral star in a static map rebuilt on each reload, and draws random star
 * pools from it. rollPool turns realm, aptitude, Qi and vein bonus into a highest reachable layer,
 * then samples distinct ids from a weighted candidate list. poolAtLayer shuffles one layer's stars
 * and keeps the first few. Both skip ids in exclude, which must use the ResourceLocation.toString
 * form.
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
import java.util.Random;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.RandomSource;
import net.minecraft.util.profiling.ProfilerFiller;

public class AstralStarManager extends SimpleJsonResourceReloadListener {
    private static final Map<ResourceLocation, AstralStarDefinition> STARS = new LinkedHashMap<>();

    public AstralStarManager() {
        super(new Gson(), "astral_stars");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        STARS.clear();
        files.forEach((id, json) -> AstralStarDefinition.CODEC.parse(JsonOps.INSTANCE, json)
                .resultOrPartial(err -> RenlaRix.LOGGER.error("Bad star {}: {}", id, err))
                .ifPresent(def -> STARS.put(id, def)));
        RenlaRix.LOGGER.info("Loaded {} astral stars", STARS.size());
    }

    public static AstralStarDefinition get(String id) {
        if (id == null || id.isEmpty()) return null;
        ResourceLocation rl = ResourceLocation.tryParse(id);
        return rl == null ? null : STARS.get(rl);
    }

    public static Set<ResourceLocation> ids() { return Collections.unmodifiableSet(STARS.keySet()); }

    /**
     * Roll a cultivator's private star pool (weighted sampling). Realm,
     * aptitude, Qi and the vein bonus raise the highest reachable layer,
     * which is capped at 9 (10 for realm 11+ with 3+ forced gates).
     */
    public static List<String> rollPool(RandomSource random, int realm, double aptitudeMult,
                                        double qi, double veinBonus, int count, Collection<String> exclude) {
        // Delegates with reachBonus 0, which in turn passes gatesForced 0, so the ceiling stays at
        // 9.
        return rollPool(random, realm, aptitudeMult, qi, veinBonus, count, exclude, 0);
    }

    public static List<String> rollPool(RandomSource random, int realm, double aptitudeMult,
                                        double qi, double veinBonus, int count, Collection<String> exclude,
                                        int reachBonus) {
        return rollPool(random, realm, aptitudeMult, qi, veinBonus, count, exclude, reachBonus, 0);
    }

    /** Up to {@code count} random stars of exactly one layer, skipping excluded ids. */
    public static List<String> poolAtLayer(RandomSource random, int layer, Collection<String> exclude, int count) {
        List<String> pool = new ArrayList<>();
        for (var e : STARS.entrySet()) {
            if (e.getValue().layer() != layer) continue;
            String id = e.getKey().toString();
            if (exclude.contains(id)) continue;
            pool.add(id);
        }
        // Seeding a java.util.Random from the RandomSource makes Collections.shuffle follow the
        // caller's random source.
        Collections.shuffle(pool, new Random(random.nextLong()));
        // Copying the sublist returns an independent list of at most count ids; with fewer matches
        // the whole shuffled list comes back.
        return pool.size() > count ? new ArrayList<>(pool.subList(0, count)) : pool;
    }

    /** @param gatesForced at realm 11+, 3 or more raise the layer ceiling from 9 to 10. */
    public static List<String> rollPool(RandomSource random, int realm, double aptitudeMult,
                                        double qi, double veinBonus, int count, Collection<String> exclude,
                                        int reachBonus, int gatesForced) {
        // Example: realm 3, aptitude 1.0, Qi 0.5 and vein 0 give reach 2.7 + 0 + 1.0 + 0 = 3.7, so
        // round(4.7) = 5 and maxLayer is 5 before reachBonus.
        double reach = realm * 0.9 + (aptitudeMult - 1.0) * 1.2 + qi * 2.0 + veinBonus * 1.5;
        int ceiling = (realm >= 11 && gatesForced >= 3) ? 10 : 9;
        // The result is clamped to at least 1 and at most the ceiling, so a negative reach still
        // allows layer 1.
        int maxLayer = (int) Math.max(1, Math.min(ceiling, Math.round(1.0 + reach) + reachBonus));
        List<String> candidates = new ArrayList<>();
        for (var e : STARS.entrySet()) {
            String id = e.getKey().toString();
            if (exclude.contains(id)) continue;
            if (e.getValue().layer() > maxLayer) continue;
            // Lower layers are likelier
            int weight = Math.max(1, 10 - e.getValue().layer() * 2);
            if (e.getValue().layer() >= maxLayer) weight = 1; // the top reachable layer is rarest
            // Each id is added weight times, so the uniform index pick below is weighted by layer.
            for (int w = 0; w < weight; w++) candidates.add(id);
        }
        if (candidates.isEmpty()) return List.of();
        List<String> pool = new ArrayList<>();
        int guard = 0;
        // Repeated picks are discarded, and the guard stops after 400 draws, so the pool can be
        // shorter than count when distinct candidates are few. A count of 0 or less returns an
        // empty list.
        while (pool.size() < count && guard++ < 400) {
            String pick = candidates.get(random.nextInt(candidates.size()));
            if (!pool.contains(pick)) pool.add(pick);
        }
        return pool;
    }
}
