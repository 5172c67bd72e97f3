package dev.renlarix.item;

import dev.renlarix.core.ModItems;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;

/**
 * Material of the qi sword, repaired with spirit stones. The realm bonus layers on top in
 * {@link QiSwordItem}.
 */
public class QiSwordTier implements Tier {

    /**
     * This is the shared singleton tier, so every qi sword uses the same stats.
     */
    public static final QiSwordTier INSTANCE = new QiSwordTier();

    @Override public int getUses() { return 800; }
    @Override public float getSpeed() { return 6.5f; }
    /**
     * This is added to SwordItem's base damage. The realm bonus is separate and dynamic.
     */
    @Override public float getAttackDamageBonus() { return 2.5f; }
    /**
     * The sword mines drops the way an iron tool does.
     */
    @Override public TagKey<Block> getIncorrectBlocksForDrops() { return BlockTags.INCORRECT_FOR_IRON_TOOL; }
    @Override public int getEnchantmentValue() { return 18; }
    @Override public Ingredient getRepairIngredient() {
        return Ingredient.of(ModItems.SPIRIT_STONE.get());
    }
}
