// Stand-in for Minecraft's LootTable: only named by key here (chests keep the key and seed they were given).
package net.minecraft.world.level.storage.loot;

public class LootTable {
}
