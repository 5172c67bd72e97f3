/*
 * Loads every JSON file under the bloodlines data folder through BloodlineDefinition.CODEC into
 * one static map keyed by resource location, then serves lookups from it. apply replaces the map's
 * contents on each reload, so get, ids and linesFedBy see only the latest load.
 */
package dev.renlarix.data;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import dev.renlarix.RenlaRix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public class BloodlineManager extends SimpleJsonResourceReloadListener {
    private static final Map<ResourceLocation, BloodlineDefinition> LINES = new LinkedHashMap<>();

    public BloodlineManager() {
        super(new Gson(), "bloodlines");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        // Cleared first so bloodlines whose files were removed do not linger after a reload.
        LINES.clear();
        // A file that fails to decode is logged; if the codec still yields a partial result, that
        // result is stored anyway.
        files.forEach((id, json) -> BloodlineDefinition.CODEC.parse(JsonOps.INSTANCE, json)
                .resultOrPartial(err -> RenlaRix.LOGGER.error("Bad bloodline {}: {}", id, err))
                .ifPresent(def -> LINES.put(id, def)));
        RenlaRix.LOGGER.info("Loaded {} bloodlines", LINES.size());
    }

    public static BloodlineDefinition get(String id) {
        // null, empty and unparseable ids all give null rather than throwing.
        if (id == null || id.isEmpty()) return null;
        ResourceLocation rl = ResourceLocation.tryParse(id);
        return rl == null ? null : LINES.get(rl);
    }

    public static Set<ResourceLocation> ids() {
        return Collections.unmodifiableSet(LINES.keySet());
    }

    /**
     * Returns the id of each bloodline whose feedCores holds exactly coreId, in map order; the
     * list is empty when none match.
     */
    public static List<String> linesFedBy(String coreId) {
        List<String> out = new ArrayList<>();
        LINES.forEach((id, def) -> {
            if (def.feedCores().contains(coreId)) out.add(id.toString());
        });
        return out;
    }
}
