// Stand-in for Minecraft's InteractionResult: how a use or interaction went.
package net.minecraft.world;

public enum InteractionResult {
    /**
     * Minecraft also has CONSUME_PARTIAL, which consumesAction counts as taken.
     */
    SUCCESS, CONSUME, PASS, FAIL;

    /** True when the interaction was taken (nothing else should handle the click). */
    public boolean consumesAction() {
        return this == SUCCESS || this == CONSUME;
    }
}
