// Stand-in for Minecraft's CustomModelData: the number picking an item's model variant.
package net.minecraft.world.item.component;

public record CustomModelData(int value) {
}
