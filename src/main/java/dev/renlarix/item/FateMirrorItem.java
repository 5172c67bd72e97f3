/*
 * Reads fate through the divination system on right-click: sneaking reads peril and a plain click
 * reads opportunity. A refused reading shows its message and starts no cooldown. A successful
 * reading puts the mirror on a 200-tick cooldown.
 */
package dev.renlarix.item;

import dev.renlarix.cultivation.Divination;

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
 * A divination mirror. Right-click to read fate through {@link Divination}.
 */
public class FateMirrorItem extends Item {

    public FateMirrorItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client reports success at once, and divination runs only on the server.
        if (level.isClientSide) return InteractionResultHolder.success(stack);

        if (player instanceof ServerPlayer sp) {
            // Plain right-click reads opportunity; sneaking reads peril instead.
            String refusal = Divination.divine(sp, sp.isShiftKeyDown()
                    ? Divination.Subject.PERIL : Divination.Subject.OPPORTUNITY);
            // A non-null return is a refusal. It is shown on the action bar and the mirror stays
            // ready for another try.
            if (refusal != null) {
                sp.displayClientMessage(Component.literal(refusal).withStyle(ChatFormatting.GRAY), true);
                return InteractionResultHolder.fail(stack);
            }
            // Cooldowns are kept per item, so this one applies to every mirror the player holds,
            // not just the stack used.
            sp.getCooldowns().addCooldown(this, 200); // 200 ticks, 10 seconds
            return InteractionResultHolder.consume(stack);
        }
        return InteractionResultHolder.pass(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Right-click: where fortune lies").withStyle(ChatFormatting.DARK_AQUA));
        tooltip.add(Component.literal("Sneak-click: what is coming").withStyle(ChatFormatting.DARK_AQUA));
        tooltip.add(Component.literal("Reading fate is noticed. It draws karma.")
                .withStyle(ChatFormatting.RED));
    }
}
