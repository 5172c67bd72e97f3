/*
 * On use, the server cloaks the player through HazardRegion.cloak, stamped with the level's game
 * time. It takes one pill unless the player is in creative, then pushes the cultivation state to
 * that player with CultivationSync.sync.
 */
package dev.renlarix.item;

import dev.renlarix.network.CultivationSync;
import dev.renlarix.world.HazardRegion;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Swallowed, it cloaks the cultivator against hazardous regions for one charge (see {@link HazardRegion#cloak}). */
public class CloakingPillItem extends Item {

    public CloakingPillItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client only reports success; the cloak, the spending and the sync all happen in the
        // server's call.
        if (level.isClientSide) return InteractionResultHolder.success(stack);
        if (player instanceof ServerPlayer sp) {
            HazardRegion.cloak(sp, level.getGameTime());
            // Creative players keep the pill.
            if (!sp.isCreative()) stack.shrink(1);
            // Syncing after the cloak lets the client see the new cloaked state.
            CultivationSync.sync(sp);
            return InteractionResultHolder.consume(stack);
        }
        // Reached only by a server-side player that is not a ServerPlayer; the stack is left
        // untouched.
        return InteractionResultHolder.pass(stack);
    }
}
