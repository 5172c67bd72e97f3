/*
 * Loads scriptures from the "scriptures" data folder into a static map keyed by file id, rebuilt
 * on each reload. It offers lookups, a listing sorted by max realm, and a weighted random draw.
 * roll walks the current ids and turns each grade into a rank. It then drops ranks below the floor
 * and picks from a pool in which each id appears as many times as its weight.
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

public class ScriptureManager extends SimpleJsonResourceReloadListener {

    /**
     * Shared by all lookups; insertion order follows the order in which the reload supplies files.
     */
    private static final Map<ResourceLocation, ScriptureDefinition> SCRIPTURES = new LinkedHashMap<>();

    public ScriptureManager() {
        super(new Gson(), "scriptures");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        SCRIPTURES.clear();
        // Decode failures are logged with the file id, and an entry is stored only when the parse
        // yields a value.
        files.forEach((id, json) -> ScriptureDefinition.CODEC.parse(JsonOps.INSTANCE, json)
                .resultOrPartial(err -> RenlaRix.LOGGER.error("Bad scripture {}: {}", id, err))
                .ifPresent(def -> SCRIPTURES.put(id, def)));
        RenlaRix.LOGGER.info("Loaded {} cultivation scriptures", SCRIPTURES.size());
    }

    /** Resolve a scripture by its typed id; string forms go through
     *  {@link #get(String)} below. */
    public static ScriptureDefinition get(ResourceLocation id) {
        return id == null ? null : SCRIPTURES.get(id);
    }

    /** Weighted random pick of a scripture id. Higher grades are rarer. Returns
     *  the empty string when {@code minGradeRank} excludes every registered
     *  scripture. {@code minGradeRank} filters out grades below the given floor
     *  (mortal=0, earth=1, heaven=2, king=3, emperor/heretical=4, immortal=5). */
    public static String roll(RandomSource random, int minGradeRank) {
        List<String> pool = new ArrayList<>();
        for (ResourceLocation id : ids()) {
            ScriptureDefinition sc = get(id.toString());
            if (sc == null) continue;
            // Grade strings not in this list rank as mortal.
            int rank = switch (sc.grade()) {
                case "mortal"   -> 0;
                case "earth"    -> 1;
                case "heaven"   -> 2;
                case "king"     -> 3;
                case "emperor", "heretical" -> 4;
                case "immortal" -> 5;
                default         -> 0;
            };
            if (rank < minGradeRank) continue;
            // Inverse-frequency weight: lower grades get more weight.
            int weight = switch (rank) {
                case 0 -> 120;
                case 1 -> 55;
                case 2 -> 24;
                case 3 -> 9;
                case 4 -> 3;
                case 5 -> 1;
                default -> 120;
            };
            // Each id is added weight times, so the draw below is proportional. One mortal (120)
            // plus one immortal (1) makes a pool of 121, giving the immortal a 1 in 121 chance.
            for (int copy = 0; copy < weight; copy++) pool.add(id.toString());
        }
        // nextInt picks a uniform index into the pool. An empty pool, for example a floor of 5
        // with no immortal scripture loaded, skips the draw.
        return pool.isEmpty() ? "" : pool.get(random.nextInt(pool.size()));
    }

    public static ScriptureDefinition get(String id) {
        if (id == null || id.isEmpty()) return null;
        // tryParse yields null for malformed text, so the method returns null rather than
        // throwing.
        ResourceLocation rl = ResourceLocation.tryParse(id);
        return rl == null ? null : SCRIPTURES.get(rl);
    }

    public static Set<ResourceLocation> ids() {
        // A read-only view, so callers holding it see later reloads rather than a snapshot.
        return Collections.unmodifiableSet(SCRIPTURES.keySet());
    }

    public static List<Map.Entry<ResourceLocation, ScriptureDefinition>> sorted() {
        List<Map.Entry<ResourceLocation, ScriptureDefinition>> list = new ArrayList<>(SCRIPTURES.entrySet());
        // Sorted by max_realm ascending, then by name, on a fresh list that callers may reorder
        // freely.
        list.sort(Comparator.<Map.Entry<ResourceLocation, ScriptureDefinition>>comparingInt(e -> e.getValue().maxRealm())
                .thenComparing(e -> e.getValue().name()));
        return list;
    }
}
