/*
 * Carries out what held artifacts do, with verbOf naming the verb from an artifact's effects map.
 * Each action reads or changes state on the player's CultivatorData attachment. charge builds up
 * treasure charge that discharge releases as an area blow, and conceal and plantWard set a flag
 * and an expiry time. duplicate and harvest produce spirit plants for stones or essence, and
 * expend is a one-use area blow that consumes the item. The String-returning actions use null for
 * success and a message for a refusal.
 */
package dev.renlarix.cultivation;

import dev.renlarix.core.ModAttachments;
import dev.renlarix.core.ModItems;
import dev.renlarix.data.ArtifactDefinition;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.network.CultivationSync;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/**
 * What held treasures do when used.
 */
public final class TreasureVerbs {

    private TreasureVerbs() {}

    /** Charge a treasure as the cultivator strikes. */
    public static void charge(ServerPlayer player, double amount) {
        // Compares the values before and after, so the "full" notice appears only on the hit that
        // crosses 100. For example, 95 plus 8 announces, and later hits at 103 do not.
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        double before = data.getTreasureCharge();
        data.addTreasureCharge(amount);
        if (before < 100 && data.getTreasureCharge() >= 100)
            player.displayClientMessage(Component.literal("What you carry is full.")
                    .withStyle(ChatFormatting.GOLD), true);
    }

    /** Release the charge as one great stroke. */
    public static String discharge(ServerPlayer player) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        double stored = data.getTreasureCharge();
        // Below 10 the request is refused and the stored charge is kept.
        if (stored < 10) return "There is nothing stored to release.";

        ServerLevel level = player.serverLevel();
        // Power and reach scale with what was held.
        double power = stored * 4.0 * RealmScaling.techniqueMultiplier(data) / 100.0;
        double reach = 4 + stored / 14.0;

        int struck = 0;
        // The box is a cube around the player's block, so its corners reach beyond reach. It hits
        // every living thing except the caster, players included. struck counts each hurt call,
        // whether or not damage landed.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(player.blockPosition()).inflate(reach),
                e -> e != player && e.isAlive())) {
            target.hurt(level.damageSources().indirectMagic(player, player), (float) power);
            struck++;
        }
        // The charge is emptied even when nothing was in range.
        data.setTreasureCharge(0);

        TechniqueVfx.ring(level, player.position(), reach, PathPalette.of("lightning"), 2.4F);
        level.playSound(null, player.blockPosition(),
                SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 2.0F, 1.2F);
        player.displayClientMessage(Component.literal(
                String.format("All of it at once. %d struck.", struck))
                .withStyle(ChatFormatting.GOLD), true);
        CultivationSync.sync(player);
        return null;
    }

    /** Toggle concealment: a lesser aura while it holds. */
    public static String conceal(ServerPlayer player) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        // Each call flips the flag, so the same verb both hides and unhides.
        boolean now = !data.isConcealed();
        data.setConcealed(now);
        player.sendSystemMessage(Component.literal(now
                ? "You draw yourself in. What reads you will read a lesser cultivator."
                : "You stop hiding.")
                .withStyle(now ? ChatFormatting.DARK_AQUA : ChatFormatting.GRAY));
        if (now) player.sendSystemMessage(Component.literal(
                "  Your arts strike at three quarters while it holds.")
                .withStyle(ChatFormatting.GRAY));
        CultivationSync.sync(player);
        return null;
    }

    /** Plant a ward that holds for two minutes. */
    public static String plantWard(ServerPlayer player) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        ServerLevel level = player.serverLevel();
        // 2400 ticks is two minutes at 20 ticks a second. Planting again resets the end time from
        // now rather than adding to it.
        data.setWardedUntil(level.getGameTime() + 2400L); // two minutes

        // Mobs nearby lose their target.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(player.blockPosition()).inflate(14), en -> en != player)) {
            // Only Mob instances lose their target; players in the 14-block cube are untouched.
            if (e instanceof Mob m) m.setTarget(null);
        }

        TechniqueVfx.pillar(level, player.position(), 2.4, 5.0, PathPalette.of("lightning"), 2.0F);
        level.playSound(null, player.blockPosition(),
                SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.6F, 0.8F);
        player.sendSystemMessage(Component.literal("The flag stands. Two minutes of quiet.")
                .withStyle(ChatFormatting.AQUA));
        CultivationSync.sync(player);
        return null;
    }

    /** Copy a held spirit plant, for a cost in spirit stones. */
    public static String duplicate(ServerPlayer player, ItemStack held) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        // The item is checked before stones are counted, so a wrong item costs nothing.
        if (!held.is(ModItems.SPIRIT_PLANT.get()))
            return "The mirror only answers to living things. Hold a spirit plant.";
        int cost = 12;
        // Counting before spending means a player short of stones loses none.
        if (countStones(player) < cost) return "The mirror wants " + cost + " spirit stones for one copy.";
        spendStones(player, cost);

        // The held stack is left unchanged, so the player keeps the original and gains one copy
        // carrying the same data.
        ItemStack copy = held.copy();
        copy.setCount(1);
        // If the inventory cannot take it, the copy drops at the player's feet.
        if (!player.getInventory().add(copy)) player.drop(copy, false);
        player.serverLevel().playSound(null, player.blockPosition(),
                SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.0F, 1.5F);
        player.displayClientMessage(Component.literal("The mirror gives back two of what it saw.")
                .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        return null;
    }

    private static int countStones(ServerPlayer player) {
        int n = 0;
        // Sums spirit stones across every main-inventory stack.
        for (ItemStack s : player.getInventory().items)
            if (s.is(ModItems.SPIRIT_STONE.get())) n += s.getCount();
        return n;
    }

    private static void spendStones(ServerPlayer player, int count) {
        // Takes from earlier slots first. With stacks of 5 and 10 and a cost of 12, the first is
        // emptied and the second keeps 3.
        for (ItemStack s : player.getInventory().items) {
            if (count <= 0) break;
            if (!s.is(ModItems.SPIRIT_STONE.get())) continue;
            int take = Math.min(count, s.getCount());
            s.shrink(take);
            count -= take;
        }
    }

    /** A leaf, taken out of the cultivation. */
    public static String harvest(ServerPlayer player) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        // The price is a fifth of max essence, not current essence: 500 max costs 100.
        double cost = data.getMaxEssence() * 0.20;
        if (data.getEssence() < cost)
            return String.format("A leaf costs %.0f essence — a fifth of everything you hold.", cost);
        data.addEssence(-cost);

        // nextInt(2) yields 0 or 1, so one or two plants.
        ItemStack leaf = new ItemStack(ModItems.SPIRIT_PLANT.get(), 1 + player.getRandom().nextInt(2));
        if (!player.getInventory().add(leaf)) player.drop(leaf, false);
        player.serverLevel().sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR,
                player.getX(), player.getY() + 1, player.getZ(), 20, 0.3, 0.5, 0.3, 0.01);
        player.displayClientMessage(Component.literal(
                "A leaf, grown out of what you would have advanced with.")
                .withStyle(ChatFormatting.GREEN), true);
        CultivationSync.sync(player);
        return null;
    }

    /** One great blow, and the treasure is spent with it. */
    public static String expend(ServerPlayer player, ItemStack treasure) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        ServerLevel level = player.serverLevel();

        // Unlike discharge, power and reach are fixed, scaled only by the realm multiplier.
        double power = 400.0 * RealmScaling.techniqueMultiplier(data);
        double reach = 22.0;

        int struck = 0;
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(player.blockPosition()).inflate(reach),
                e -> e != player && e.isAlive())) {
            target.hurt(level.damageSources().indirectMagic(player, player), (float) power);
            struck++;
        }

        // Rings out towards the full reach.
        for (double r = 3; r <= reach; r += 3)
            TechniqueVfx.ring(level, player.position(), r, PathPalette.of("sword"), 2.6F);
        // The loop above draws seven rings, at 3, 6 and so on up to 21 blocks.
        level.playSound(null, player.blockPosition(),
                SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 3.0F, 0.7F);

        // One item is taken from the stack passed in, after the damage, so the blow lands
        // regardless.
        treasure.shrink(1);
        player.sendSystemMessage(Component.literal("It is spent, and it will not come again.")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        player.sendSystemMessage(Component.literal("  " + struck + " struck within twenty-two blocks.")
                .withStyle(ChatFormatting.GRAY));
        return null;
    }

    /**
     * Which held verb does this artifact name? Empty if none.
     */
    public static String verbOf(ArtifactDefinition def) {
        // The first key found in this fixed order wins, so an artifact with both "stores" and
        // "wards" counts as "stores".
        for (String v : new String[]{"stores", "conceals", "wards", "duplicates", "harvests", "expends"})
            if (def.effects().containsKey(v)) return v;
        return "";
    }
}
