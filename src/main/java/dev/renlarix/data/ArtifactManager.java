/*
 * Keeps every decoded artifact in one static map that the reload listener rebuilds and the static
 * lookups read. On each data reload, apply empties the map and refills it from the JSON files
 * under artifacts, keyed by file id in the order the files arrive. The lookups always reflect the
 * most recent reload.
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

public class ArtifactManager extends SimpleJsonResourceReloadListener {
    private static final Map<ResourceLocation, ArtifactDefinition> ARTIFACTS = new LinkedHashMap<>();

    public ArtifactManager() {
        super(new Gson(), "artifacts");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        // Clearing first drops entries whose files were removed since the last reload.
        ARTIFACTS.clear();
        // Decode errors are logged with the file id, and only a value that comes back, full or
        // partial, is stored, so a bad file is skipped rather than aborting the reload.
        files.forEach((id, json) -> ArtifactDefinition.CODEC.parse(JsonOps.INSTANCE, json)
                .resultOrPartial(err -> RenlaRix.LOGGER.error("Bad artifact {}: {}", id, err))
                .ifPresent(def -> ARTIFACTS.put(id, def)));
        RenlaRix.LOGGER.info("Loaded {} artifacts", ARTIFACTS.size());
    }

    public static ArtifactDefinition get(String id) {
        if (id == null || id.isEmpty()) return null;
        // A null, empty or unparsable id returns null rather than throwing.
        ResourceLocation rl = ResourceLocation.tryParse(id);
        return rl == null ? null : ARTIFACTS.get(rl);
    }

    public static Set<ResourceLocation> ids() { return Collections.unmodifiableSet(ARTIFACTS.keySet()); }

    public static List<Map.Entry<ResourceLocation, ArtifactDefinition>> ofKind(String kind) {
        List<Map.Entry<ResourceLocation, ArtifactDefinition>> l = new ArrayList<>();
        for (var e : ARTIFACTS.entrySet()) if (e.getValue().kind().equals(kind)) l.add(e);
        // List.sort is stable, so artifacts of equal grade keep their load order, and available
        // inherits this weakest-first order.
        l.sort(Comparator.comparingInt(en -> en.getValue().grade()));
        return l;
    }

    /** Items forgeable at a profession level, graded weakest to strongest. */
    public static List<Map.Entry<ResourceLocation, ArtifactDefinition>> available(String kind, int level) {
        List<Map.Entry<ResourceLocation, ArtifactDefinition>> l = new ArrayList<>();
        for (var e : ofKind(kind)) if (e.getValue().minProfessionLevel() <= level) l.add(e);
        return l;
    }
}
