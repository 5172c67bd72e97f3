package dev.renlarix.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Client mirror of the form each player currently wears.
 */
public final class ClientForms {
    private ClientForms() {}

    private static final Map<UUID, String> FORMS = new HashMap<>();

    public static void set(UUID player, String iconId) {
        // Null or empty ids remove the entry, so any() is true only for a real form.
        if (iconId == null || iconId.isEmpty()) FORMS.remove(player);
        else FORMS.put(player, iconId);
    }

    /** The player's form id, or "" if they have none. */
    public static String get(UUID player) {
        return FORMS.getOrDefault(player, "");
    }

    /** Whether the player has any form at all. */
    public static boolean any(UUID player) { return FORMS.containsKey(player); }

    public static void clear() { FORMS.clear(); }
}
