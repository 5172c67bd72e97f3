package dev.renlarix.item;

import net.minecraft.world.item.Item;

/** A net for catching wild Gu; a hunt spends one (GuSystem.consumeNet) and a failed one returns it (refundNet). */
public class GuNetItem extends Item {

    /**
     * It has no use action of its own.
     */
    public GuNetItem(Properties properties) {
        super(properties);
    }
}
