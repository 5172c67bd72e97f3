// Stand-in for Minecraft's TridentItem: only its type is checked by this mod.
package net.minecraft.world.item;

/**
 * Has no charged throw, unlike Minecraft's TridentItem.
 */
public class TridentItem extends Item {
    public TridentItem(Properties properties) {
        super(properties);
    }
}
