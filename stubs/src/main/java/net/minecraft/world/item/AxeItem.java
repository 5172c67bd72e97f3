// Stand-in for Minecraft's AxeItem: only its type is checked by this mod.
package net.minecraft.world.item;

/**
 * Strips no logs, unlike Minecraft's AxeItem.
 */
public class AxeItem extends TieredItem {
    public AxeItem(Tier tier, Properties properties) {
        super(tier, properties);
    }
}
