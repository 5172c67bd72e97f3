/*
 * Lets a cultivator with an open aperture turn a spirit stone into essence on the server. use
 * first rejects mortals and players already within one point of their maximum essence, and in both
 * cases the stone is left untouched. Otherwise it adds the purity-scaled amount, consumes the
 * stone outside creative, plays effects and syncs the cultivator data to the client. The tooltip
 * is fixed text.
 */
package dev.renlarix.item;

import dev.renlarix.core.ModAttachments;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.network.CultivationSync;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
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
 * A spirit stone. A cultivator with an open aperture can use it to restore essence, consuming the
 * stone; the amount is scaled by the user's qi purity.
 */
public class SpiritStoneItem extends Item {

    /** Base fraction of your max essence a single stone restores, before purity scaling. */
    public static final double SHARE = 0.25;

    public SpiritStoneItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client only reports success; the essence change and the shrink happen in the server
        // call.
        if (level.isClientSide) return InteractionResultHolder.success(stack);

        if (player instanceof ServerPlayer sp) {
            CultivatorData data = sp.getData(ModAttachments.CULTIVATOR);
            if (!data.isApertureOpened()) {
                sp.displayClientMessage(Component.literal(
                        "A mortal can hold one. Only a cultivator can drink from it.")
                        .withStyle(ChatFormatting.GRAY), true);
                return InteractionResultHolder.fail(stack);
            }
            // A player counts as full within one point of the maximum, so with a maximum of 100 a
            // player at 99.5 is refused and keeps the stone.
            if (data.getEssence() >= data.getMaxEssence() - 1) {
                sp.displayClientMessage(Component.literal("You are already full.")
                        .withStyle(ChatFormatting.GRAY), true);
                return InteractionResultHolder.fail(stack);
            }

            // A flat share, scaled by how pure *your* qi is.
            double gained = data.getMaxEssence() * SHARE * (0.6 + data.getQiPurity() * 0.5);
            // The amount is max essence × 0.25 × (0.6 + purity × 0.5). With a maximum of 100 and
            // purity 0.8 that is 100 × 0.25 × 1.0 = 25, and with purity 0 it is 15.
            data.addEssence(gained);
            if (!sp.isCreative()) stack.shrink(1);

            sp.serverLevel().sendParticles(ParticleTypes.END_ROD,
                    sp.getX(), sp.getY() + 1.0, sp.getZ(), 14, 0.25, 0.4, 0.25, 0.02);
            sp.serverLevel().playSound(null, sp.blockPosition(),
                    SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.PLAYERS, 0.8f, 1.5f);
            sp.displayClientMessage(Component.literal(String.format(
                    "The stone turns to powder. %.0f essence.", gained))
                    .withStyle(ChatFormatting.AQUA), true);
            // The sync comes after the change so that the client receives the new essence.
            CultivationSync.sync(sp);
            return InteractionResultHolder.consume(stack);
        }
        // Only a ServerPlayer can drink from the stone; any other player passes without effect.
        return InteractionResultHolder.pass(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip,
                                TooltipFlag flag) {
        tooltip.add(Component.literal("Drink it for essence. It becomes powder.")
                .withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.literal("Also the coin every cultivator trades in.")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
