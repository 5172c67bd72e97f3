/*
 * Lets an Elder or Founder claim a qi font's land for their sect, charging Spirit Stones and
 * moving renown when land changes hands. A player with no sect gets null, the same result as
 * success, so null alone does not mean the land was claimed. The checks run in a fixed order: own
 * holding, rank, war, then payment. Only after all of them pass is the holder's renown cut, the
 * font's owner set and the claimer's renown raised. takeStones is the same two-pass payment that
 * SectActions uses.
 */
package dev.renlarix.sect;

import dev.renlarix.block.QiFontBlockEntity;
import dev.renlarix.core.ModItems;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;

/**
 * Land beyond the hall. Claiming a qi font's blessed land makes it the sect's, and takes it
 * from another sect only if the two are at war.
 */
public final class SectClaims {
    private SectClaims() {}

    public static final int CLAIM_COST = 32;
    public static final int RENOWN_PER_LAND = 12;

    public static String claim(ServerPlayer player, QiFontBlockEntity font) {
        SectData data = SectData.get(player.server);
        Sect mine = data.of(player.getUUID());
        if (mine == null) return null; // not a sect matter
        // An owner id that no longer resolves to a sect gives a null holder, so the land is
        // treated as unclaimed.
        Sect holder = font.getOwner() == null ? null : data.byId(font.getOwner());
        // This runs before the rank check, so any member of the holding sect gets this reply.
        if (holder != null && holder.id().equals(mine.id())) {
            return "The " + mine.name() + " already holds this land.";
        }
        Sect.Rank rank = mine.rankOf(player.getUUID());
        if (rank == null || !rank.canSpend()) return "Only an Elder may claim ground.";

        if (holder != null) {
            // Only the claimer's own war map is consulted.
            if (!mine.atWarWith(holder.id())) {
                return "The " + holder.name() + " holds this. Take it by war or not at all.";
            }
        }
        if (!takeStones(player, CLAIM_COST)) {
            return CLAIM_COST + " Spirit Stones are needed to claim a blessed land.";
        }
        if (holder != null) {
            // Taking ground is hostile; the holder loses renown (and with it, radius).
            holder.addRenown(-RENOWN_PER_LAND);
        }
        font.setOwner(mine.id());
        // Twelve renown adds three blocks of radius to the claimer.
        mine.addRenown(RENOWN_PER_LAND);
        data.dirty();
        player.server.getPlayerList().broadcastSystemMessage(
            Component.literal("The " + mine.name() + " claims a blessed land"
                    + (holder != null ? " from the " + holder.name() + "." : ".") )
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
        player.serverLevel().playSound(null, font.getBlockPos(),
            SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 1.6f, 0.8f);
        return null;
    }

    /**
     * Creative players pay nothing. Stones are totalled before any are removed, so a shortfall
     * leaves the inventory unchanged, and then stacks are shrunk in slot order until the amount is
     * met.
     */
    private static boolean takeStones(ServerPlayer player, int amount) {
        if (player.isCreative()) return true;
        int have = 0;
        for (ItemStack s : player.getInventory().items) {
            if (s.is(ModItems.SPIRIT_STONE.get())) have += s.getCount();
        }
        if (have < amount) return false;
        int left = amount;
        for (ItemStack s : player.getInventory().items) {
            if (left <= 0) break;
            if (!s.is(ModItems.SPIRIT_STONE.get())) continue;
            int take = Math.min(left, s.getCount());
            s.shrink(take);
            left -= take;
        }
        return true;
    }
}
