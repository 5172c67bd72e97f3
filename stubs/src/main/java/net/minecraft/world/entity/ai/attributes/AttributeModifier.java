// Stand-in for Minecraft's AttributeModifier: an id, an amount and how the amount applies.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;

public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {
    /**
     * Minecraft also has ADD_MULTIPLIED_BASE.
     */
    public enum Operation {
        /** Added to the base value. */
        ADD_VALUE,
        /** Multiplies the total by (1 + amount), each modifier in turn. */
        ADD_MULTIPLIED_TOTAL
    }
}
