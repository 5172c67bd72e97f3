// Stand-in for Minecraft's Language: the client's en_us table, filled by the host from the mods' lang files.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static final Map<String, String> TABLE = new HashMap<>();

    public static void addAll(Map<String, String> entries) {
        TABLE.putAll(entries);
    }

    /** The translation of a key, or the key itself when no lang file names it. */
    public static String getOrDefault(String key) {
        return TABLE.getOrDefault(key, key);
    }
}
