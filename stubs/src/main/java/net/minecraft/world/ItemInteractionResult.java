// Stand-in for Minecraft's ItemInteractionResult: how using an item on a block went.
package net.minecraft.world;

public enum ItemInteractionResult {
    /**
     * Minecraft also has CONSUME_PARTIAL and SKIP_DEFAULT_BLOCK_INTERACTION.
     */
    SUCCESS, CONSUME, FAIL, PASS_TO_DEFAULT_BLOCK_INTERACTION;

    /** The plain result; passing on to the block's own interaction counts as PASS. */
    public InteractionResult result() {
        return switch (this) {
            case SUCCESS -> InteractionResult.SUCCESS;
            case CONSUME -> InteractionResult.CONSUME;
            case FAIL -> InteractionResult.FAIL;
            case PASS_TO_DEFAULT_BLOCK_INTERACTION -> InteractionResult.PASS;
        };
    }
}
