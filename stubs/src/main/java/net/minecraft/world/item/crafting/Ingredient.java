// Stand-in for Minecraft's Ingredient: what a recipe or a repair takes (nothing here reads it, so the items are not kept).
package net.minecraft.world.item.crafting;

import net.minecraft.world.level.ItemLike;

public final class Ingredient {
    private Ingredient() {}

    public static Ingredient of(ItemLike... items) {
        return new Ingredient();
    }
}
