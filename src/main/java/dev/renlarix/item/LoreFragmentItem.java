/*
 * The fragment's id is held in the LORE_ID data component and looked up in LoreManager for the
 * item's name, tooltip and reading. On a server-side read, the title, body and any author go to
 * chat, and the id is recorded on the player's cultivator data. A first-time find also reports a
 * running count, fires the lore advancement trigger with that count and syncs to the client. The
 * page is consumed outside creative whether or not the find was new. A stack with no definition
 * fails and keeps the page.
 */
package dev.renlarix.item;

import dev.renlarix.advancement.SfTriggers;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.core.ModDataComponents;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.LoreFragmentDefinition;
import dev.renlarix.data.LoreManager;
import dev.renlarix.network.CultivationSync;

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
 * Right-click to read. A fragment is fragile.
 *
 * Reading records the fragment as found and consumes the page, except in
 * creative mode.
 */
public class LoreFragmentItem extends Item {

    public LoreFragmentItem(Properties props) {
        super(props);
    }

    /** A stack carrying a specific fragment. */
    public static ItemStack of(Item item, String fragmentId) {
        // The id is stored as given and is not checked here, so an unknown id only shows up later
        // as the rotted-page message.
        ItemStack stack = new ItemStack(item);
        stack.set(ModDataComponents.LORE_ID.get(), fragmentId);
        return stack;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level.isClientSide) return InteractionResultHolder.success(stack);
        if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.pass(stack);

        // A stack without the component yields a null id, which is passed straight to
        // LoreManager.get.
        String id = stack.get(ModDataComponents.LORE_ID.get());
        LoreFragmentDefinition def = LoreManager.get(id);
        if (def == null) {
            sp.displayClientMessage(
                    Component.literal("The page has rotted past reading.").withStyle(ChatFormatting.GRAY), true);
            return InteractionResultHolder.fail(stack);
        }

        sp.sendSystemMessage(Component.literal(def.title()).withStyle(def.colour(), ChatFormatting.BOLD));
        // Each $(br2) marker in the text becomes a line break followed by a two-space indent.
        sp.sendSystemMessage(Component.literal(def.text().replace("$(br2)", "\n  "))
                .withStyle(ChatFormatting.WHITE));
        if (!def.author().isEmpty()) {
            sp.sendSystemMessage(Component.literal("  — " + def.author())
                    .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        }

        CultivatorData data = sp.getData(ModAttachments.CULTIVATOR);
        // Only a true result from recordLore runs the count, the trigger and the sync. Reading a
        // fragment already found still prints it and uses up the page.
        boolean isNew = data.recordLore(id);
        if (isNew) {
            // The size is read after recordLore, so the third distinct find reports 3 of the
            // total.
            int have = data.getLoreFound().size();
            sp.sendSystemMessage(Component.literal(String.format(
                    "  (%d of %d fragments recovered)", have, LoreManager.count()))
                    .withStyle(ChatFormatting.DARK_AQUA));
            // The trigger receives the running count rather than the fragment id.
            SfTriggers.fire(sp, "lore", have);
            CultivationSync.sync(sp);
        }

        // In creative the page is kept, so the same fragment can be read again.
        if (!sp.isCreative()) stack.shrink(1);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public Component getName(ItemStack stack) {
        LoreFragmentDefinition def = LoreManager.get(stack.get(ModDataComponents.LORE_ID.get()));
        // Without a definition, the item falls back to its registered name.
        return def == null ? super.getName(stack) : Component.literal(def.title());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        LoreFragmentDefinition def = LoreManager.get(stack.get(ModDataComponents.LORE_ID.get()));
        // The author line only appears when a definition exists and its author is not empty.
        if (def != null && !def.author().isEmpty()) {
            tooltip.add(Component.literal(def.author()).withStyle(ChatFormatting.DARK_GRAY));
        }
        tooltip.add(Component.literal("Read it. The page will not survive being read twice.")
                .withStyle(ChatFormatting.GRAY));
    }
}
