/*
 * Lets a player learn a technique from a scroll. The scroll's technique id is stored on the stack
 * and resolved through TechniqueManager for use, for the display name and for the tooltip. use
 * runs a fixed chain of server-side checks: the id must resolve, the aperture must be open, and
 * the art must not be Gu-gated, already known or above the player's realm. Each failure shows an
 * action-bar message and leaves the scroll unused. On success it records the technique in the
 * cultivator data, syncs a server player, plays sounds and consumes one scroll.
 */
package dev.renlarix.item;

import dev.renlarix.core.ModAttachments;
import dev.renlarix.core.ModDataComponents;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.GuManager;
import dev.renlarix.data.TechniqueDefinition;
import dev.renlarix.data.TechniqueManager;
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
 * A technique scroll. Which technique it carries is an id in the {@code TECHNIQUE_ID} data
 * component, looked up in {@link TechniqueManager}. Use one to learn the technique (then bind it in
 * the Codex); a known technique can't be learned again.
 */
public class TechniqueScrollItem extends Item {

    public TechniqueScrollItem(Properties properties) {
        super(properties);
    }

    /** Create a scroll for the given technique id. */
    public static ItemStack of(Item item, String techniqueId) {
        ItemStack stack = new ItemStack(item);
        // The id is stored as given. An unregistered id still makes a stack, which shows as
        // illegible and fails on use.
        stack.set(ModDataComponents.TECHNIQUE_ID.get(), techniqueId);
        return stack;
    }

    /** The technique id this scroll carries, or "" if it has none. */
    public static String techniqueIdOf(ItemStack stack) {
        String id = stack.get(ModDataComponents.TECHNIQUE_ID.get());
        // Callers always get a non-null string, so the lookups in this class never receive null
        // from here.
        return id == null ? "" : id;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level.isClientSide) return InteractionResultHolder.success(stack);

        String id = techniqueIdOf(stack);
        TechniqueDefinition def = TechniqueManager.get(id);
        // This check runs first because the later messages use def.name().
        if (def == null) {
            player.displayClientMessage(Component.literal(
                    "The scroll's characters blur into nonsense.").withStyle(ChatFormatting.GRAY), true);
            return InteractionResultHolder.fail(stack);
        }
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        if (!data.isApertureOpened()) {
            player.displayClientMessage(Component.literal(
                    "Without an open aperture, the art has nowhere to take root.")
                    .withStyle(ChatFormatting.GRAY), true);
            return InteractionResultHolder.fail(stack);
        }
        // Gu-gated arts are never learned from paper — only carried by their Gu.
        if (GuManager.isGuGated(id)) {
            player.displayClientMessage(Component.literal(
                    "This art belongs to a Gu. It cannot be learned from paper — only carried.")
                    .withStyle(ChatFormatting.GRAY), true);
            return InteractionResultHolder.fail(stack);
        }
        // Repeat learning is checked before realm, so a known art reports as known rather than as
        // beyond the player's realm.
        if (data.knows(id)) {
            player.displayClientMessage(Component.literal(
                    "You already know " + def.name() + ".").withStyle(ChatFormatting.GRAY), true);
            return InteractionResultHolder.fail(stack);
        }
        // minRealm is inclusive, so a realm-2 art can be learned at realm 2.
        if (data.getRealm() < def.minRealm()) {
            player.displayClientMessage(Component.literal(
                    def.name() + " lies beyond your realm. Return when you are stronger.")
                    .withStyle(ChatFormatting.GRAY), true);
            return InteractionResultHolder.fail(stack);
        }

        // Every check has passed by this point, and none of the failure paths shrink the scroll.
        data.learn(id);
        if (player instanceof ServerPlayer sp) {
            sp.sendSystemMessage(Component.literal("You study " + def.name()
                    + " and grasp its opening form.").withStyle(def.gradeColor()));
            sp.sendSystemMessage(Component.literal(
                    "  Bind it to a slot in the Codex (K), then Z / X / C / V to cast.")
                    .withStyle(ChatFormatting.DARK_AQUA));
            // The sync runs only after learn, so the client receives the updated set of known
            // techniques.
            CultivationSync.sync(sp);
        }
        // A null player makes the sound reach everyone nearby, the learner included.
        level.playSound(null, player.blockPosition(), SoundEvents.BOOK_PAGE_TURN,
                SoundSource.PLAYERS, 0.9f, 0.8f);
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP,
                SoundSource.PLAYERS, 0.5f, 1.7f);

        // The scroll is consumed in every game mode, creative included.
        stack.shrink(1);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public Component getName(ItemStack stack) {
        TechniqueDefinition def = TechniqueManager.get(techniqueIdOf(stack));
        // An unknown id falls back to the item's registered name.
        return def == null ? super.getName(stack)
                : Component.literal(def.name() + " Scroll").withStyle(def.gradeColor());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        TechniqueDefinition def = TechniqueManager.get(techniqueIdOf(stack));
        if (def == null) {
            tooltip.add(Component.literal("Illegible.").withStyle(ChatFormatting.DARK_GRAY));
            return;
        }
        // The grade is capitalised and the category is used as it is, so grade "earth" with
        // category "movement" reads "Earth-grade movement".
        tooltip.add(Component.literal(cap(def.grade()) + "-grade " + def.category())
                .withStyle(def.gradeColor()));
        // The neutral path is left off the tooltip.
        if (!def.path().equals("neutral")) {
            tooltip.add(Component.literal("Path: " + cap(def.path())).withStyle(ChatFormatting.DARK_PURPLE));
        }
        // %.0f shows the cost as a whole number, so a cost of 12.4 shows as 12.
        tooltip.add(Component.literal(String.format("Cost %.0f  ·  realm %d+",
                def.essenceCost(), def.minRealm())).withStyle(ChatFormatting.DARK_AQUA));
        if (!def.description().isEmpty()) {
            tooltip.add(Component.literal(def.description())
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        }
    }

    private static String cap(String s) {
        // An empty string is returned unchanged, which keeps charAt(0) from throwing. Only the
        // first character is raised, so "heaven" becomes "Heaven".
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
