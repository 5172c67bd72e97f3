package dev.renlarix.item;

import dev.renlarix.core.ModAttachments;
import dev.renlarix.core.ModParticles;
import dev.renlarix.data.CultivatorData;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;

/**
 * A qi sword. The wielder's realm and body forging add to each strike, read live from
 * CultivatorData via {@link #realmBonus}; while the aperture is closed it adds nothing.
 *
 * Extends SwordItem so it counts as a sword; only {@code hurtEnemy} is overridden to apply the
 * bonus on top of the tier damage.
 */
public class QiSwordItem extends SwordItem {

    /**
     * The tier supplies durability, base damage and the repair item. The qi bonus is added per hit
     * in hurtEnemy.
     */
    public QiSwordItem(Tier tier, Properties properties) {
        super(tier, properties);
    }

    /** Flat bonus damage per strike. Zero for non-players and while aperture-closed. */
    public static float realmBonus(LivingEntity wielder) {
        // Non-player attackers and client-side entities get no bonus.
        if (wielder instanceof ServerPlayer sp) {
            CultivatorData data = sp.getData(ModAttachments.CULTIVATOR);
            if (!data.isApertureOpened()) return 0f;
            // Example: realm 3 with body stage 2 gives 3×1.5 + 2×0.5 = 5.5 extra damage.
            return (float) (data.getRealm() * 1.5 + data.getBodyStage() * 0.5);
        }
        return 0f;
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        float bonus = realmBonus(attacker);
        if (bonus > 0 && attacker.level() instanceof ServerLevel level) {
            // The bonus is dealt as a separate indirect-magic hit on top of the sword's normal
            // damage. Armor and immunity handle it on its own terms.
            target.invulnerableTime = 0;   // let the bonus land inside the sword's own hurt cooldown
            target.hurt(level.damageSources().indirectMagic(attacker, attacker), bonus);
            level.sendParticles(ModParticles.QI_MOTE.get(),
                    target.getX(), target.getY() + target.getBbHeight() * 0.6, target.getZ(),
                    6, 0.2, 0.3, 0.2, 0.02);
        }
        // The base sword behavior, such as durability loss, still runs whether or not a bonus was
        // applied.
        return super.hurtEnemy(stack, target, attacker);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Counts as a sword for sword arts").withStyle(ChatFormatting.DARK_AQUA));
        tooltip.add(Component.literal("Sharpens with your realm and body forging")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }
}
