// Stand-in for Minecraft's ResourceManager: finds the data files of the loaded packs.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /**
     * Every file under data/(namespace)/(path)/, at any depth, whose location passes the filter; keyed by
     * namespace:path/rest/of/file.ext.
     */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);
}
