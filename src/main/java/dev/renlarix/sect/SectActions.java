/*
 * Carries out a player's sect requests on the server. Each method that returns a String gives a
 * refusal message, or null on success. A request loads the shared SectData, checks rank and other
 * conditions, may charge Spirit Stones from the main inventory through takeStones, changes the
 * Sect, and then calls data.dirty() so the change is persisted. Most requests then sync the
 * player's view with CultivationSync.syncSect. earnRenown returns nothing and compares the grounds
 * radius before and after, so it can announce growth.
 */
package dev.renlarix.sect;

import dev.renlarix.ModConfigs;
import dev.renlarix.advancement.SfTriggers;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.core.ModEntities;
import dev.renlarix.core.ModItems;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.entity.DiscipleEntity;
import dev.renlarix.network.CultivationSync;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;

/** The requests a sect makes of a member: found, join, recruit, promote, leave. */
public final class SectActions {
    private SectActions() {}

    public static final int RECRUIT_COST = 24;
    public static final int MIN_REALM = 3;

    public static int foundCost() { return ModConfigs.SECT_FOUND_COST.get(); }

    /**
     * Founds a sect at {@code hall}. Costs {@link #foundCost()} Spirit Stones, demands a
     * cultivator of realm {@link #MIN_REALM} or above, refuses ground already held by another sect.
     * Returns the failure reason, or null on success.
     */
    public static String found(ServerPlayer player, String name, BlockPos hall) {
        SectData data = SectData.get(player.server);
        CultivatorData cultivator = player.getData(ModAttachments.CULTIVATOR);
        // The checks run in this order with charging stones last, so any refusal leaves the
        // inventory untouched.
        if (data.of(player.getUUID()) != null) return "You already belong to a sect.";
        if (cultivator.getRealm() < MIN_REALM) return "Found a sect at Star Core or above. Nobody follows a Foundation cultivator.";
        if (name.isBlank() || name.length() > 32) return "That is not a name.";
        if (data.byName(name) != null) return "A sect already carries that name.";
        Sect existing = data.territoryAt(player.level(), hall);
        if (existing != null) return existing.name() + " already holds this ground.";
        // foundCost() reads the config value again for the message, so both figures come from the
        // same setting.
        if (!takeStones(player, foundCost())) return foundCost() + " Spirit Stones are needed to found a sect.";

        Sect sect = data.found(name, player.getUUID(), player.getGameProfile().getName(), hall,
            player.level());
        SfTriggers.fire(player, "sect_founded", 1);
        // Ten renown widens the new sect's grounds from 32 to 34 blocks (10 / 4 = 2).
        sect.addRenown(10); // founding itself is worth something
        data.dirty();
        player.server.getPlayerList().broadcastSystemMessage(
            Component.literal(player.getGameProfile().getName() + " founds the " + name + ".")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
        ServerLevel level = player.serverLevel();
        level.playSound(null, hall, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.4f, 0.8f);
        CultivationSync.syncSect(player);
        return null;
    }

    /** Joins the given sect as an Outer Disciple. */
    public static String join(ServerPlayer player, Sect sect) {
        SectData data = SectData.get(player.server);
        if (data.of(player.getUUID()) != null) return "You already belong to a sect.";
        // Every joiner starts at OUTER whatever their realm, and each join adds 2 renown.
        sect.addMember(player.getUUID(), player.getGameProfile().getName(), Sect.Rank.OUTER);
        sect.addRenown(2);
        data.dirty();
        player.sendSystemMessage(Component.literal("You are an Outer Disciple of the " + sect.name() + ".")
            .withStyle(ChatFormatting.GOLD));
        CultivationSync.syncSect(player);
        return null;
    }

    public static String leave(ServerPlayer player) {
        SectData data = SectData.get(player.server);
        Sect sect = data.of(player.getUUID());
        if (sect == null) return "You belong to no sect.";
        // A founder may leave only as the last member. Any last member leaving empties the sect,
        // and the disband below then removes it.
        if (sect.founder().equals(player.getUUID()) && sect.members().size() > 1) {
            return "A founder cannot walk away while others still follow.";
        }
        sect.removeMember(player.getUUID());
        if (sect.members().isEmpty()) data.disband(sect);
        data.dirty();
        player.sendSystemMessage(Component.literal("You leave the " + sect.name() + ".")
            .withStyle(ChatFormatting.GRAY));
        CultivationSync.syncSect(player);
        return null;
    }

    /**
     * Spends {@link #RECRUIT_COST} to put a disciple into the world near the hall, bound to the sect.
     * Capped by the hall's disciple capacity.
     */
    public static String recruit(ServerPlayer player) {
        SectData data = SectData.get(player.server);
        Sect sect = data.of(player.getUUID());
        if (sect == null) return "You belong to no sect.";
        Sect.Rank rank = sect.rankOf(player.getUUID());
        if (rank == null || !rank.canRecruit()) return "Only an Elder may speak for the sect.";
        // The cap is checked before payment, so a full hall costs nothing.
        if (sect.disciples() >= sect.discipleCap()) {
            return "The hall supports " + sect.discipleCap() + " disciples. Raise the sect's renown first.";
        }
        if (!takeStones(player, RECRUIT_COST)) return RECRUIT_COST + " Spirit Stones are needed to take in a disciple.";
        ServerLevel level = player.serverLevel();
        DiscipleEntity disciple = ModEntities.DISCIPLE.get().create(level);
        if (disciple == null) return "Nobody answered.";
        // nextInt(7) - 3 gives an offset from -3 to 3 on each horizontal axis, so the spawn falls
        // in a 7 by 7 area one block above the hall.
        BlockPos at = sect.hall().offset(level.random.nextInt(7) - 3, 1, level.random.nextInt(7) - 3);
        // Adding 0.5 centres the disciple on the block, and the yaw is random in [0, 360).
        disciple.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, level.random.nextFloat() * 360f, 0f);
        disciple.bind(sect, 1);
        level.addFreshEntity(disciple);
        sect.setDisciples(sect.disciples() + 1);
        sect.addRenown(1);
        data.dirty();
        // The trigger receives the sect's new disciple total rather than an increment of 1.
        SfTriggers.fire(player, "disciples", sect.disciples());
        player.sendSystemMessage(Component.literal("A disciple joins the " + sect.name() + ".")
            .withStyle(ChatFormatting.GREEN));
        CultivationSync.syncSect(player);
        return null;
    }

    /** Raises a member one rank, up to Elder. The promoter must outrank them. */
    public static String promote(ServerPlayer player, UUID target) {
        SectData data = SectData.get(player.server);
        Sect sect = data.of(player.getUUID());
        if (sect == null) return "You belong to no sect.";
        Sect.Rank mine = sect.rankOf(player.getUUID());
        Sect.Rank theirs = sect.rankOf(target);
        if (mine == null || theirs == null) return "They are not of your sect.";
        // Authority must be strictly higher. A Founder (4) can raise anyone up to Elder, and an
        // Elder (3) can raise a Core Disciple (2) to Elder but cannot raise another Elder.
        if (mine.authority <= theirs.authority) return "You cannot raise someone to your own standing.";
        Sect.Rank next = switch (theirs) {
            case OUTER -> Sect.Rank.INNER;
            case INNER -> Sect.Rank.CORE;
            case CORE -> Sect.Rank.ELDER;
            default -> null;
        };
        if (next == null) return "They are already an Elder.";
        // Reuses the stored name so addMember, which rewrites both maps, leaves the name
        // unchanged.
        sect.addMember(target, sect.memberNames().get(target), next);
        data.dirty();
        player.sendSystemMessage(Component.literal(sect.memberNames().get(target) + " is now " + next.display + ".")
            .withStyle(ChatFormatting.GOLD));
        return null;
    }

    /** Adds renown to the player's sect, telling them when its grounds widen. */
    public static void earnRenown(ServerPlayer player, int amount, String reason) {
        SectData data = SectData.get(player.server);
        Sect sect = data.of(player.getUUID());
        if (sect == null) return;
        // The radius is read before and after so the message appears only when a 4-renown step is
        // crossed. For example, renown 3 plus 1 moves the radius from 32 to 33.
        int before = sect.radius();
        sect.addRenown(amount);
        data.dirty();
        if (sect.radius() > before) {
            player.sendSystemMessage(Component.literal("The " + sect.name() + "'s grounds widen. " + reason)
                .withStyle(ChatFormatting.GOLD));
        }
    }

    /**
     * Creative players pay nothing. The first pass totals stones across the main inventory so that
     * nothing is removed when the sum falls short. The second pass shrinks stacks in slot order:
     * stacks of 10 and 20 paying 24 lose 10, then 14.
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
