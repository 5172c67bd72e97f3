/*
 * Loads realm files from the "cultivation_realms" data folder into a static map on each reload.
 * The map is keyed by each realm's own index rather than by file id, and lookups go by that index.
 */
package dev.renlarix.data;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import dev.renlarix.RenlaRix;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public class RealmManager extends SimpleJsonResourceReloadListener {

    /**
     * A TreeMap keeps the indices sorted, which highestIndex relies on through its cast.
     */
    private static final Map<Integer, RealmDefinition> REALMS = new TreeMap<>();

    public RealmManager() {
        super(new Gson(), "cultivation_realms");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        REALMS.clear();
        files.forEach((id, json) -> RealmDefinition.CODEC.parse(JsonOps.INSTANCE, json)
                .resultOrPartial(err -> RenlaRix.LOGGER.error("Bad realm file {}: {}", id, err))
                .ifPresent(def -> {
                    // put returns the realm it replaced, so for a repeated index the file
                    // processed later wins and a warning names it.
                    if (REALMS.put(def.index(), def) != null) {
                        RenlaRix.LOGGER.warn("Duplicate realm index {} from {}", def.index(), id);
                    }
                }));
        RenlaRix.LOGGER.info("Loaded {} cultivation realms", REALMS.size());
    }

    public static RealmDefinition get(int index) {
        return REALMS.get(index);
    }

    public static int highestIndex() {
        // Returns 0 when no realm is loaded; otherwise returns the largest index present.
        return REALMS.isEmpty() ? 0 : ((TreeMap<Integer, RealmDefinition>) REALMS).lastKey();
    }

    public static String displayName(int index) {
        RealmDefinition d = REALMS.get(index);
        // Unknown indices still get a label; for example, index 7 gives "Realm 7".
        return d == null ? "Realm " + index : d.name();
    }
}
