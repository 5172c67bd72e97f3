/*
 * Stores a desolate beast id on a stack. When the horn is sounded on the server, it asks the
 * desolate beast system to summon that beast for the player. The id is checked against the beast
 * manager first. The summon may still refuse with a message, and the horn is spent only when
 * summon returns no refusal. The name and tooltip come from the same manager lookup.
 */
package dev.renlarix.item;

import dev.renlarix.core.ModDataComponents;
import dev.renlarix.data.DesolateBeastDefinition;
import dev.renlarix.data.DesolateBeastManager;
import dev.renlarix.world.DesolateBeastSystem;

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

/** A beast's horn. Sound it to summon the beast through {@link DesolateBeastSystem}. */
public class DesolateHornItem extends Item {

    public DesolateHornItem(Properties properties) {
        super(properties);
    }

    public static ItemStack of(Item item, String beastId) {
        ItemStack stack = new ItemStack(item);
        stack.set(ModDataComponents.BEAST_ID.get(), beastId);
        return stack;
    }

    public static String beastIdOf(ItemStack stack) {
        String id = stack.get(ModDataComponents.BEAST_ID.get());
        // A missing id becomes the empty string so the manager lookup never receives null.
        return id == null ? "" : id;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client only reports success, and the lookup and summoning run only on the server.
        if (level.isClientSide) return InteractionResultHolder.success(stack);

        if (player instanceof ServerPlayer sp) {
            String id = beastIdOf(stack);
            // An unknown beast id is rejected before summon is called, so summon only ever sees
            // defined ids.
            if (DesolateBeastManager.get(id) == null) {
                sp.displayClientMessage(Component.literal("The horn gives only a dead note.")
                        .withStyle(ChatFormatting.GRAY), true);
                return InteractionResultHolder.fail(stack);
            }
            // Null means the summon went ahead. Any other string is shown to the player and leaves
            // the horn unspent.
            String refusal = DesolateBeastSystem.summon(sp, id);
            if (refusal != null) {
                sp.displayClientMessage(Component.literal(refusal).withStyle(ChatFormatting.GRAY), true);
                return InteractionResultHolder.fail(stack);
            }
            stack.shrink(1); // spent on a successful summon
            return InteractionResultHolder.consume(stack);
        }
        // Reached only by a server-side player that is not a ServerPlayer, in which case nothing
        // happens.
        return InteractionResultHolder.pass(stack);
    }

    @Override
    public Component getName(ItemStack stack) {
        DesolateBeastDefinition def = DesolateBeastManager.get(beastIdOf(stack));
        return def == null ? super.getName(stack)
                : Component.literal("Horn of the " + def.name()).withStyle(ChatFormatting.DARK_RED);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        DesolateBeastDefinition def = DesolateBeastManager.get(beastIdOf(stack));
        if (def == null) {
            tooltip.add(Component.literal("Silent.").withStyle(ChatFormatting.DARK_GRAY));
            return;
        }
        // Shows the realm number from the beast's definition, so a realm of 3 reads "Realm 3
        // Desolate Beast".
        tooltip.add(Component.literal("Realm " + def.realm() + " Desolate Beast")
                .withStyle(ChatFormatting.RED));
        tooltip.add(Component.literal("Sound it under open sky. It will come.")
                .withStyle(ChatFormatting.DARK_AQUA));
        if (!def.description().isEmpty()) {
            tooltip.add(Component.literal(def.description())
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        }
    }
}
