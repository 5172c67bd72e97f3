package dev.renlarix.data;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import dev.renlarix.RenlaRix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Gu definitions, loaded from {@code data/<ns>/gu/*.json} and hot-reloadable
 * through {@code /reload}.
 *
 * <p>This holds <b>definitions only</b>. Which Gu a player owns, and how fed
 * each one is, lives per-player in {@link CultivatorData}.
 */
public class GuManager extends SimpleJsonResourceReloadListener {

    /**
     * Keyed by file id. Insertion order follows the order the reload hands files over, and
     * sorted() gives the stable listing.
     */
    private static final Map<ResourceLocation, GuDefinition> GU = new LinkedHashMap<>();

    /** Techniques named by any loaded Gu. */
    private static final Set<String> GATED = new HashSet<>();

    public GuManager() { super(new Gson(), "gu"); }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        // Both collections are rebuilt from scratch on every reload, so a Gu removed from the data
        // pack stops gating its technique.
        GU.clear();
        GATED.clear();
        // A file that fails to parse is logged and skipped, and the rest still load. A partial
        // result from resultOrPartial is still stored.
        files.forEach((id, json) ->
            GuDefinition.CODEC.parse(JsonOps.INSTANCE, json)
                .resultOrPartial(err -> RenlaRix.LOGGER.error("Bad gu {}: {}", id, err))
                .ifPresent(def -> {
                    GU.put(id, def);
                    // Several Gu may share one technique. The set keeps it once, and it stays
                    // gated as long as any of them loads.
                    GATED.add(def.technique());
                }));
        RenlaRix.LOGGER.info("Loaded {} Gu", GU.size());
    }

    public static GuDefinition get(String id) {
        // Null, empty or unparsable ids return null rather than throwing, so callers must handle a
        // missing Gu.
        if (id == null || id.isEmpty()) return null;
        ResourceLocation rl = ResourceLocation.tryParse(id);
        return rl == null ? null : GU.get(rl);
    }

    public static Set<ResourceLocation> ids() {
        // This is a read-only view of the live map, so it changes on the next reload and should
        // not be held across one.
        return Collections.unmodifiableSet(GU.keySet());
    }

    /** Whether a technique is the one some loaded Gu carries. */
    public static boolean isGuGated(String techniqueId) {
        return GATED.contains(techniqueId);
    }

    public static List<Map.Entry<ResourceLocation, GuDefinition>> sorted() {
        List<Map.Entry<ResourceLocation, GuDefinition>> l = new ArrayList<>(GU.entrySet());
        // Sorted by rank and then by name, so equal-rank Gu list alphabetically. For example, rank
        // 1 "Moonlight" comes before rank 1 "Stone", and both come before any rank 2.
        l.sort(Comparator.<Map.Entry<ResourceLocation, GuDefinition>>comparingInt(e -> e.getValue().rank())
            .thenComparing(e -> e.getValue().name()));
        return l;
    }

    /** Gu with something to refine them from, up to the given rank. */
    public static List<Map.Entry<ResourceLocation, GuDefinition>> refinable(int maxRank) {
        List<Map.Entry<ResourceLocation, GuDefinition>> l = new ArrayList<>();
        for (var e : sorted()) {
            // An empty refineFrom means nothing refines into this Gu. The rank bound is inclusive.
            if (!e.getValue().refineFrom().isEmpty() && e.getValue().rank() <= maxRank) {
                l.add(e);
            }
        }
        return l;
    }

    /** Gu marked huntable, up to the given rank. */
    public static List<Map.Entry<ResourceLocation, GuDefinition>> huntable(int maxRank) {
        List<Map.Entry<ResourceLocation, GuDefinition>> l = new ArrayList<>();
        for (var e : sorted()) {
            // The rank bound is inclusive, and the result keeps sorted() order.
            if (e.getValue().huntable() && e.getValue().rank() <= maxRank) {
                l.add(e);
            }
        }
        return l;
    }
}
