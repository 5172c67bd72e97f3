// Stand-in for Minecraft's Rarity: how rare an item is shown to be.
package net.minecraft.world.item;

public enum Rarity {
    /**
     * Lacks COMMON, which Minecraft's Rarity has.
     */
    UNCOMMON, RARE, EPIC
}
