/*
 * Holds a scripture id on a stack and, when used on the server, switches the player's cultivation
 * method to that scripture. Use passes three checks in order: the scripture must be defined, the
 * aperture must be opened, and the method must differ from the current one. Only then is the old
 * method's path remembered, the new id stored and essence wiped if the old method was defined.
 * After that, progression is re-evaluated, the data is synced and one manual is spent. The name
 * and tooltip come from the same scripture lookup.
 */
package dev.renlarix.item;

import dev.renlarix.core.ModAttachments;
import dev.renlarix.core.ModDataComponents;
import dev.renlarix.cultivation.ScriptureProgression;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.RealmManager;
import dev.renlarix.data.ScriptureDefinition;
import dev.renlarix.data.ScriptureManager;
import dev.renlarix.network.CultivationSync;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A cultivation manual. Right-click to adopt the scripture it holds; the manual
 * is spent on success. Requires an opened aperture.
 */
public class CultivationManualItem extends Item {

    public CultivationManualItem(Properties properties) {
        super(properties);
    }

    public static ItemStack of(Item item, String scriptureId) {
        ItemStack stack = new ItemStack(item);
        stack.set(ModDataComponents.SCRIPTURE_ID.get(), scriptureId);
        return stack;
    }

    public static String scriptureIdOf(ItemStack stack) {
        String id = stack.get(ModDataComponents.SCRIPTURE_ID.get());
        // A missing id becomes the empty string, which keeps the equals check and the lookups free
        // of null.
        return id == null ? "" : id;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client only reports success, and all checks and state changes run on the server.
        if (level.isClientSide) return InteractionResultHolder.success(stack);

        String id = scriptureIdOf(stack);
        ScriptureDefinition def = ScriptureManager.get(id);
        // Each refusal returns fail before the stack or the player's data is touched, so nothing
        // is spent.
        if (def == null) {
            player.displayClientMessage(Component.literal("The pages are blank and meaningless.")
                    .withStyle(ChatFormatting.GRAY), true);
            return InteractionResultHolder.fail(stack);
        }

        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        if (!data.isApertureOpened()) {
            // No aperture, no method.
            player.displayClientMessage(Component.literal("You cannot study a method with no aperture to hold it. Use an Awakening Altar first.")
                    .withStyle(ChatFormatting.GRAY), true);
            return InteractionResultHolder.fail(stack);
        }

        String previous = data.getScriptureId();
        // Without this check, re-adopting the current method would still clear essence, because
        // the old definition would be found.
        if (previous.equals(id)) {
            player.displayClientMessage(Component.literal("You already walk this method.")
                    .withStyle(ChatFormatting.GRAY), true);
            return InteractionResultHolder.fail(stack);
        }

        // If the previous id names no defined scripture, no path is remembered and essence is
        // kept.
        ScriptureDefinition old = ScriptureManager.get(previous);
        // Remember the path of the method being left; essence gathered under it is lost.
        ScriptureDefinition leaving = ScriptureManager.get(data.getScriptureId());
        if (leaving != null) data.rememberMethod(leaving.path());
        // The new id is stored before the server block so that evaluate and sync below see the new
        // method.
        data.setScriptureId(id);
        if (old != null) {
            // Essence is reset only when a defined method is abandoned.
            data.setEssence(0.0);
            player.displayClientMessage(Component.literal("You abandon " + old.name()
                    + ". Your gathered essence scatters.").withStyle(ChatFormatting.RED), false);
        }
        if (player instanceof ServerPlayer sp) {
            sp.sendSystemMessage(Component.literal("You comprehend "
                    + def.name() + ".").withStyle(def.gradeColor()));
            sp.sendSystemMessage(Component.literal("  Ceiling raised to "
                    + RealmManager.displayName(def.maxRealm())
                    + " | regen x" + def.regenMultiplier())
                    .withStyle(ChatFormatting.DARK_AQUA));
            // Progression is re-evaluated before syncing, so the client receives the state after
            // evaluation.
            ScriptureProgression.evaluate(sp, true);
            CultivationSync.sync(sp);
        }
        // With a null player argument the sound is sent to every nearby player, the user included,
        // at volume 0.7 and pitch 1.6.
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP,
                SoundSource.PLAYERS, 0.7f, 1.6f);
        // The manual is spent only after every check has passed.
        stack.shrink(1);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public Component getName(ItemStack stack) {
        ScriptureDefinition def = ScriptureManager.get(scriptureIdOf(stack));
        return def == null ? super.getName(stack)
                : Component.literal(def.name()).withStyle(def.gradeColor());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        ScriptureDefinition def = ScriptureManager.get(scriptureIdOf(stack));
        if (def == null) {
            tooltip.add(Component.literal("Blank pages.").withStyle(ChatFormatting.DARK_GRAY));
            return;
        }
        tooltip.add(Component.literal(capitalize(def.grade()) + "-grade method")
                .withStyle(def.gradeColor()));
        tooltip.add(Component.literal("Ceiling: " + RealmManager.displayName(def.maxRealm())
                + (def.maxLevel() < 99 ? " " + def.maxLevel() : ""))
                .withStyle(ChatFormatting.DARK_AQUA));
        // breakthroughBonus is a fraction, so 0.15 prints as +15%.
        tooltip.add(Component.literal(String.format("Regen x%.2f | Breakthrough +%.0f%%",
                def.regenMultiplier(), def.breakthroughBonus() * 100))
                .withStyle(ChatFormatting.DARK_AQUA));
        if (!def.path().equals("neutral")) {
            tooltip.add(Component.literal("Path: " + capitalize(def.path()))
                    .withStyle(ChatFormatting.DARK_PURPLE));
        }
        if (!def.description().isEmpty()) {
            tooltip.add(Component.literal(def.description())
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        }
        // The source line appears only in advanced tooltips, and only when the source is
        // non-empty.
        if (!def.source().isEmpty() && flag.isAdvanced()) {
            tooltip.add(Component.literal("inspired by " + def.source())
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    private static String capitalize(String s) {
        // Upper-cases only the first character. An empty string is returned as it is, so charAt is
        // never called on it.
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
