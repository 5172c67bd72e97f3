// Stand-in for Minecraft's Inventory: a player's 36 slots (hotbar 0-8 first) and the selected hotbar slot.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    private static final int INVENTORY_SIZE = 36;
    private static final int SELECTION_SIZE = 9;

    /**
     * Only the 36 main slots. Minecraft's Inventory also holds armour and offhand slots, and its
     * dropAll throws those out too.
     */
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(INVENTORY_SIZE, ItemStack.EMPTY));
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return selected >= 0 && selected < SELECTION_SIZE ? items.get(selected) : ItemStack.EMPTY;
    }

    public void setItem(int slot, ItemStack stack) { items.set(slot, stack); }

    /**
     * Puts the stack in: first onto stacks of the same item and components (selected slot first), then into empty
     * slots. The given stack shrinks by what went in; true when all of it did (a creative player keeps what does not fit).
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        mergeInto(selected, stack);
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) mergeInto(i, stack);
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                items.set(i, stack.copyWithCount(moved));
                stack.shrink(moved);
            }
        }
        if (!stack.isEmpty() && player.isCreative()) {
            stack.setCount(0);
            return true;
        }
        return stack.isEmpty();
    }

    private void mergeInto(int slot, ItemStack stack) {
        ItemStack there = items.get(slot);
        if (there.isEmpty() || !ItemStack.isSameItemSameComponents(there, stack)) return;
        int moved = Math.min(stack.getCount(), there.getMaxStackSize() - there.getCount());
        if (moved <= 0) return;
        there.grow(moved);
        stack.shrink(moved);
    }

    /** Throws every stack out around the player (on death). */
    public void dropAll() {
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (!stack.isEmpty()) {
                player.drop(stack, true);
                items.set(i, ItemStack.EMPTY);
            }
        }
    }
}
