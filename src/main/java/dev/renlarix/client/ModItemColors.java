package dev.renlarix.client;

/**
 * No item colourings yet.
 */
public final class ModItemColors {
    /**
     * Holds no item colour handlers.
     */
    private ModItemColors() {}
}
