// Stand-in for Minecraft's DimensionDataStorage: the saved data of a level, by name, kept in memory.
package net.minecraft.world.level.saveddata;

import java.util.HashMap;
import java.util.Map;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        // Deserializer never used here.
        return (T) cache.computeIfAbsent(name, n -> factory.constructor().get());
    }
}
