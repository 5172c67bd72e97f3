package dev.renlarix.item;

import dev.renlarix.core.ModDataComponents;
import dev.renlarix.data.SpiritPlantDefinition;
import dev.renlarix.data.SpiritPlantManager;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomModelData;

/**
 * A harvested spirit plant. The species id lives in the item's {@code PLANT_ID} data component, so
 * all species share this one item class.
 *
 * <p>Display name + tooltip read live from {@link SpiritPlantManager}: the stack carries only the
 * id. A stack whose species is unknown keeps its id and shows as "withered".
 */
public class SpiritPlantItem extends Item {

    public SpiritPlantItem(Properties properties) {
        super(properties);
    }

    /**
     * A model is set only when the species is known at creation time and has a positive model
     * index. Otherwise the default model stays.
     */
    public static ItemStack of(Item item, String plantId, int count) {
        ItemStack stack = new ItemStack(item, count);
        stack.set(ModDataComponents.PLANT_ID.get(), plantId);
        // Per-species model via custom model data.
        SpiritPlantDefinition def = SpiritPlantManager.get(plantId);
        if (def != null && def.model() > 0) {
            stack.set(DataComponents.CUSTOM_MODEL_DATA,
                    new CustomModelData(def.model()));
        }
        return stack;
    }

    /** The species id carried by this stack, "" if it has none. */
    public static String plantIdOf(ItemStack stack) {
        String id = stack.get(ModDataComponents.PLANT_ID.get());
        // A missing component becomes "". The lookup for that then finds no species, so the stack
        // shows as withered.
        return id == null ? "" : id;
    }

    @Override
    public Component getName(ItemStack stack) {
        SpiritPlantDefinition def = SpiritPlantManager.get(plantIdOf(stack));
        // If the species is unknown, the item falls back to the item's base name rather than
        // failing.
        return def == null ? super.getName(stack)
                : Component.literal(def.name()).withStyle(def.gradeColor());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip,
                                TooltipFlag flag) {
        SpiritPlantDefinition def = SpiritPlantManager.get(plantIdOf(stack));
        if (def == null) {
            tooltip.add(Component.literal("Withered past use.").withStyle(ChatFormatting.DARK_GRAY));
            return;
        }
        tooltip.add(Component.literal("Grade " + def.grade() + " reagent").withStyle(def.gradeColor()));
        tooltip.add(Component.literal(def.familyLabel()).withStyle(ChatFormatting.DARK_AQUA));
        // Empty habitat and description lines are left out so the tooltip has no blank entries.
        if (!def.habitat().isEmpty()) {
            tooltip.add(Component.literal("Found: " + def.habitat()).withStyle(ChatFormatting.GRAY));
        }
        if (!def.description().isEmpty()) {
            tooltip.add(Component.literal(def.description())
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        }
    }
}
