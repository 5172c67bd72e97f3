package dev.renlarix.core;

import dev.renlarix.RenlaRix;

import net.neoforged.fml.ModList;

/**
 * Soft dependency registry. Every companion mod the stack inspects for is
 * resolved here once, so the rest of the code asks one typed question
 * instead of scattering {@code ModList} checks, and so an absent mod is a
 * clean no-op rather than a crash.
 *
 * <p>Presence is cached on first query.</p>
 */
public final class ModCompat {
    private ModCompat() {}

    /**
     * Boxed Boolean so null means not yet asked; once set the answer never changes for the
     * session.
     */
    private static Boolean curios;
    private static Boolean attributeFix;
    private static Boolean geckolib;
    private static Boolean jei;
    private static Boolean patchouli;

    /**
     * A null ModList returns false and caches it, so an early query stays false for the session
     * even after mods load.
     */
    private static boolean loaded(String id) {
        // Guard against a caller that runs before ModList is set up.
        return ModList.get() != null && ModList.get().isLoaded(id);
    }

    /** Curios API. */
    public static boolean curios() {
        if (curios == null) curios = loaded("curios");
        return curios;
    }

    /**
     * AttributeFix. When present, the stack's own reflective ceiling write
     * defers to it.
     */
    public static boolean attributeFix() {
        if (attributeFix == null) attributeFix = loaded("attributefix");
        return attributeFix;
    }

    /** GeckoLib animation runtime. */
    public static boolean geckolib() {
        if (geckolib == null) geckolib = loaded("geckolib");
        return geckolib;
    }

    /** Patchouli guidebook runtime. The manual content ships as datapack guidebook content. */
    public static boolean patchouli() {
        if (patchouli == null) patchouli = loaded("patchouli");
        return patchouli;
    }

    /** Any companion recipe viewer (JEI or EMI). */
    public static boolean jei() {
        // True if either viewer is loaded; callers cannot tell which one.
        if (jei == null) jei = loaded("jei") || loaded("emi");
        return jei;
    }

    /**
     * Logs which companion mods are present, plus a hint for Patchouli and
     * AttributeFix when they are absent.
     */
    public static void reportStack() {
        // Calling every query here also fills the cache for all five mods.
        RenlaRix.LOGGER.info(
                "Companion mods — curios:{} attributefix:{} geckolib:{} patchouli:{} recipe-viewer:{}",
                curios(), attributeFix(), geckolib(), patchouli(), jei());
        if (!patchouli()) {
            RenlaRix.LOGGER.info("Patchouli not present. The Cultivation Manual"
                    + " guidebook ships as datapack content and will appear automatically if it is installed.");
        }
        if (!attributeFix()) {
            RenlaRix.LOGGER.info("AttributeFix not present. Late-realm cultivators"
                    + " approach vanilla attribute ceilings; installing it is recommended for realm 8+ play.");
        }
    }
}
