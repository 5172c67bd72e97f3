/*
 * Lets a stack carry a bloodline id. When it is used on the server, it awakens that bloodline in
 * the user through the bloodline system and removes one item. The id is checked against the
 * bloodline manager before anything happens. The same lookup drives the coloured name and the
 * tooltip, which fall back to the default name and an inert line when the id has no definition.
 */
package dev.renlarix.item;

import dev.renlarix.core.ModDataComponents;
import dev.renlarix.cultivation.BloodlineSystem;
import dev.renlarix.data.BloodlineDefinition;
import dev.renlarix.data.BloodlineManager;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Bloodline essence. Right-click to awaken the stored bloodline in yourself,
 * replacing any bloodline already carried; the essence is spent.
 */
public class BloodlineEssenceItem extends Item {

    public BloodlineEssenceItem(Properties properties) {
        super(properties);
    }

    public static ItemStack of(Item item, String bloodlineId) {
        ItemStack stack = new ItemStack(item);
        stack.set(ModDataComponents.BLOODLINE_ID.get(), bloodlineId);
        return stack;
    }

    public static String bloodlineIdOf(ItemStack stack) {
        String id = stack.get(ModDataComponents.BLOODLINE_ID.get());
        // A missing id becomes the empty string so the manager lookup never receives null.
        return id == null ? "" : id;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client answers success at once, and validation and awakening happen only on the
        // server.
        if (level.isClientSide) return InteractionResultHolder.success(stack);

        String id = bloodlineIdOf(stack);
        // An undefined id refuses use and leaves the stack intact, so an inert essence is never
        // spent.
        if (BloodlineManager.get(id) == null) {
            player.displayClientMessage(Component.literal("The essence is inert.").withStyle(ChatFormatting.GRAY), true);
            return InteractionResultHolder.fail(stack);
        }
        if (player instanceof ServerPlayer sp) {
            // awaken runs before the shrink, and both run only for a ServerPlayer. The result is
            // consume either way.
            BloodlineSystem.awaken(sp, id);
            stack.shrink(1);
        }
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public Component getName(ItemStack stack) {
        BloodlineDefinition def = BloodlineManager.get(bloodlineIdOf(stack));
        // A defined bloodline shows its name with " Essence" appended, in its colour, so a
        // definition named X reads "X Essence".
        return def == null ? super.getName(stack)
                : Component.literal(def.name() + " Essence").withStyle(def.color());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        BloodlineDefinition def = BloodlineManager.get(bloodlineIdOf(stack));
        if (def == null) {
            tooltip.add(Component.literal("Inert.").withStyle(ChatFormatting.DARK_GRAY));
            return;
        }
        tooltip.add(Component.literal("Right-click to awaken this bloodline")
                .withStyle(ChatFormatting.DARK_AQUA));
        tooltip.add(Component.literal("Overwrites any bloodline you already carry")
                .withStyle(ChatFormatting.RED));
        if (!def.description().isEmpty()) {
            tooltip.add(Component.literal(def.description())
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        }
    }
}
