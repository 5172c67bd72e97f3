// Stand-in for Minecraft's RandomizableContainerBlockEntity: a container with slots and an optional loot table to fill it.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;

public abstract class RandomizableContainerBlockEntity extends BlockEntity {
    private final ItemStack[] items;
    protected ResourceKey<LootTable> lootTable;
    protected long lootTableSeed;

    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int size) {
        super(type, pos, state);
        items = new ItemStack[size];
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public void setLootTable(ResourceKey<LootTable> table, long seed) {
        lootTable = table;
        lootTableSeed = seed;
        setChanged();
    }

    public int getContainerSize() { return items.length; }

    public void setItem(int slot, ItemStack stack) {
        // Unlike Minecraft, no loot is rolled first and the stack size is not capped.
        items[slot] = stack;
        setChanged();
    }

    /** Saves the loot table and seed, and each filled slot as its item id and count. */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (lootTable != null) {
            tag.putString("LootTable", lootTable.location().toString());
            if (lootTableSeed != 0) tag.putLong("LootTableSeed", lootTableSeed);
        }
        // Unlike Minecraft, items are saved beside a loot table, and Slot is an int, not a byte.
        ListTag list = new ListTag();
        for (int i = 0; i < items.length; i++) {
            if (items[i].isEmpty()) continue;
            CompoundTag entry = new CompoundTag();
            entry.putInt("Slot", i);
            entry.putString("id", String.valueOf(BuiltInRegistries.ITEM.getKey(items[i].getItem())));
            entry.putInt("count", items[i].getCount());
            list.add(entry);
        }
        if (!list.isEmpty()) tag.put("Items", list);
    }
}
