// Stand-in for FML's ModList: which mods are loaded. Null until the loader (the host) sets it up.
package net.neoforged.fml;

import java.util.Collection;
import java.util.Set;

public final class ModList {
    private static ModList instance;
    private final Set<String> modIds;

    private ModList(Collection<String> modIds) {
        this.modIds = Set.copyOf(modIds);
    }

    public static ModList get() { return instance; }

    /** Host hook: record the ids of the loaded mods. */
    public static void setup(Collection<String> modIds) {
        instance = new ModList(modIds);
    }

    public boolean isLoaded(String modId) { return modIds.contains(modId); }
}
