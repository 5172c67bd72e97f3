// Stand-in for Minecraft's SimpleJsonResourceReloadListener: a data listener for one folder of JSON files. On reload
// it reads every data/<namespace>/<folder>/**/*.json and gives apply the lot, each keyed namespace:<path below the
// folder, without .json>.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleJsonResourceReloadListener.class);

    private final Gson gson;
    private final String folder;

    public SimpleJsonResourceReloadListener(Gson gson, String folder) {
        this.gson = gson;
        this.folder = folder;
    }

    /** A file that does not parse is left out with a log line; of two files giving one id, the first found stays. */
    @Override
    public void reload(ResourceManager manager) {
        Map<ResourceLocation, JsonElement> found = new HashMap<>();
        Map<ResourceLocation, Resource> files = manager.listResources(folder, file -> file.getPath().endsWith(".json"));
        for (Map.Entry<ResourceLocation, Resource> file : files.entrySet()) {
            String inFolder = file.getKey().getPath().substring(folder.length() + 1);
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getKey().getNamespace(),
                    inFolder.substring(0, inFolder.length() - ".json".length()));
            if (found.containsKey(id)) {
                LOGGER.warn("{}: a second file for {} ({}) is passed over", folder, id, file.getKey());
                continue;
            }
            try (Reader text = file.getValue().openAsReader()) {
                found.put(id, gson.fromJson(text, JsonElement.class));
            } catch (IOException | RuntimeException e) {
                LOGGER.error("{}: {} ({}) is left out, it could not be read as JSON", folder, id, file.getKey(), e);
            }
        }
        apply(found, manager, new ProfilerFiller() {});
    }

    protected abstract void apply(Map<ResourceLocation, JsonElement> map, ResourceManager manager, ProfilerFiller profiler);
}
