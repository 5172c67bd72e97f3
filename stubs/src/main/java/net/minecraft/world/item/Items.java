// Stand-in for Minecraft's Items: the vanilla items this mod names, registered under minecraft ids.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    /** The item of an empty stack. */
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    /**
     * No enchantment glint, unlike Minecraft's nether star.
     */
    public static final Item NETHER_STAR = register("nether_star", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));

    private static Item register(String name, Item item) {
        BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("minecraft", name), item);
        return item;
    }
}
