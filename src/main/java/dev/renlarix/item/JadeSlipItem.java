/*
 * This item has no use behaviour of its own and only adds tooltip text. The text gives the slip
 * command syntax and a 128-block reach. It also says sealed meridians do not stop the slip, and
 * that a slip is used up by each sending.
 */
package dev.renlarix.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Transmission slip used by the slip command. Consumes one slip per message.
 */
public class JadeSlipItem extends Item {

    public JadeSlipItem(Properties props) {
        super(props);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("/cultivation slip <player> <words>").withStyle(ChatFormatting.DARK_AQUA));
        tooltip.add(Component.literal("Reaches 128 blocks. Works with meridians sealed.").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal("Consumed by the sending.").withStyle(ChatFormatting.RED));
    }
}
