/*
 * Runs a timed lightning ordeal for each player, keyed by UUID in one static map that start fills
 * and that succeed, fail, abandon and clear empty. start must come first, since tick returns at
 * once for a player with no entry. tick then counts server ticks, ends the ordeal when the player
 * dies or strays, and fires one wave every 60 ticks. Once the wave count passes the planned total,
 * succeed hands off to BreakthroughHandler. The fail and abandon paths both add a failed
 * breakthrough and 0.25 deviation to the cultivator data.
 */
package dev.renlarix.cultivation;

import dev.renlarix.advancement.SfTriggers;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.core.ModEffects;
import dev.renlarix.core.ModParticles;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.RealmManager;
import dev.renlarix.data.ScriptureDefinition;
import dev.renlarix.data.ScriptureManager;
import dev.renlarix.network.CultivationSync;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.Level;

/**
 * Heaven's hostile acknowledgment at realm breakthroughs. Survive all waves to succeed;
 * fail and qi deviation lands instead. Higher realms face more waves and, past realm nine,
 * sealed meridians and slowness.
 */
public final class TribulationManager {

    private TribulationManager() {}

    /** Max drift from tribulation origin before it counts as fleeing. */
    public static final double LEASH = 24.0;

    public static class Tribulation {
        public final int targetRealm;
        public final BlockPos origin;
        public final int totalWaves;
        /**
         * Waves fired so far; it is raised before the total is compared, so it ends one past
         * totalWaves on success.
         */
        public int wave = 0;
        /**
         * Server ticks since start; waves and particles are keyed off multiples of this count.
         */
        public int ticks = 0;

        Tribulation(int targetRealm, BlockPos origin, int totalWaves) {
            this.targetRealm = targetRealm;
            this.origin = origin;
            this.totalWaves = totalWaves;
        }
    }

    /**
     * One entry per player; calling start again replaces any running tribulation with a fresh one.
     */
    private static final Map<UUID, Tribulation> ACTIVE = new HashMap<>();

    public static boolean isActive(ServerPlayer player) {
        return ACTIVE.containsKey(player.getUUID());
    }

    public static Tribulation get(ServerPlayer player) {
        return ACTIVE.get(player.getUUID());
    }

    public static void start(ServerPlayer player, int targetRealm) {
        // Realms up to nine give at least three waves, and higher realms add three per realm. For
        // example, realm 2 gives 3 waves, realm 5 gives 5, and realm 11 gives 9 + 2*3 = 15.
        int waves = targetRealm <= 9 ? Math.max(3, targetRealm) : 9 + (targetRealm - 9) * 3;
        if (levelIsStormy(player.level())) waves += 1; // a live storm angers heaven
        // A tainted record anticipates scrutiny — heaven arrives already annoyed.
        int karmaWaves = KarmaSystem.extraTribulationWaves(player.getData(ModAttachments.CULTIVATOR));
        waves += karmaWaves;
        // The origin is fixed here, so the leash in tick measures from where the player stood when
        // it began.
        ACTIVE.put(player.getUUID(), new Tribulation(targetRealm, player.blockPosition(), waves));
        ServerLevel level = player.serverLevel();
        level.playSound(null, player.blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER,
                SoundSource.WEATHER, 4.0f, 0.5f);
        player.sendSystemMessage(Component.literal(
                "The sky darkens. Heaven has noticed you.")
                .withStyle(ChatFormatting.DARK_PURPLE));
        player.sendSystemMessage(Component.literal(
                "Survive " + waves + " waves of tribulation lightning. Do not flee the area.")
                .withStyle(ChatFormatting.GRAY));
        // Weather is read again here rather than reused, so this note reflects the level's state
        // at this moment.
        if (levelIsStormy(player.level())) {
            player.sendSystemMessage(Component.literal(
                    "  You chose to ascend during a storm. The heavens are already roused.")
                    .withStyle(ChatFormatting.DARK_RED));
        }
        if (karmaWaves > 0) {
            player.sendSystemMessage(Component.literal(
                    "  Heaven has not forgotten what you are. +" + karmaWaves + " waves.")
                    .withStyle(ChatFormatting.DARK_RED));
        }
    }

    /** Called every server tick for tribulating players. */
    public static void tick(ServerPlayer player) {
        Tribulation trib = ACTIVE.get(player.getUUID());
        if (trib == null) return;
        ServerLevel level = player.serverLevel();
        trib.ticks++;

        // Death is checked before the leash, so a dying player fails without the flee trigger or
        // the life-essence cost.
        if (player.isDeadOrDying()) { fail(player, "Your body gives out beneath the lightning."); return; }
        // distSqr is compared with LEASH squared (576), which avoids a square root.
        if (player.blockPosition().distSqr(trib.origin) > LEASH * LEASH) {
            SfTriggers.fire(
                    player, "tribulation_fled", 1);
            // Fleeing costs life essence as well as the deviation that fail applies.
            LifeEssence.spend(player, LifeEssence.TRIBULATION_FAILED, "Fleeing heaven's notice ages you.");
            fail(player, "You flee your own tribulation. The realm slips away.");
            return;
        }
        if (trib.ticks % 5 == 0) {
            level.sendParticles(ModParticles.TRIBULATION_SPARK.get(), player.getX(), player.getY() + 2.5,
                    player.getZ(), 6, 1.2, 0.5, 1.2, 0.05);
        }
        // Waves fall on ticks 60, 120, 180 and so on. With five waves, waves 1 to 5 hit and the
        // check at tick 360 succeeds.
        if (trib.ticks % 60 != 0) return; // one wave per 3 seconds

        trib.wave++;
        // The entry is removed inside succeed, so later calls to tick return at the null check.
        if (trib.wave > trib.totalWaves) { succeed(player, trib); return; }

        // Bolts grow every two waves: wave 1 gives 1 bolt, wave 2 gives 2, and wave 5 gives 3.
        int bolts = 1 + trib.wave / 2;
        // Damage is a share of max health that rises 0.007 per realm, with a floor of 6. At realm
        // 10 with 20 max health, 0.18 * 20 = 3.6, which is raised to 6.
        float share = 0.11f + (trib.targetRealm * 0.007f);
        float damage = Math.max(6f, player.getMaxHealth() * share);
        for (int i = 0; i < bolts; i++) {
            double angle = level.random.nextDouble() * Math.PI * 2.0;
            double radius = level.random.nextDouble() * 4.0;
            double x = player.getX() + Math.cos(angle) * radius;
            double z = player.getZ() + Math.sin(angle) * radius;
            LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
            if (bolt != null) {
                bolt.moveTo(x, player.getY(), z);
                // The bolt is only for show, so the hit is applied by hand below. Otherwise it
                // would not match the scaled damage.
                bolt.setVisualOnly(true);
                level.addFreshEntity(bolt);
            }
            // A hit lands only when the bolt's random point is under 3 blocks from the player, so
            // bolts at radius 3 to 4 miss.
            if (player.distanceToSqr(x, player.getY(), z) < 9.0) {
                player.hurt(level.damageSources().lightningBolt(), damage);
            }
        }
        // Realm ten and above reapplies both effects for 60 ticks, the length of one wave gap, so
        // they last without a break.
        if (trib.targetRealm >= 10) {
            player.addEffect(new MobEffectInstance(ModEffects.MERIDIAN_SEAL, 60, 0, false, false));
            // Slowness grows with the wave count: waves 1 to 3 give none, wave 8 gives amplifier
            // 2, and from wave 16 it stays capped at 4.
            int weight = Math.min(4, trib.wave / 4);
            if (weight > 0) {
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, weight, false, false));
            }
        }
        player.sendSystemMessage(Component.literal("Tribulation wave " + trib.wave + " / " + trib.totalWaves)
                .withStyle(ChatFormatting.YELLOW));
    }

    private static void succeed(ServerPlayer player, Tribulation trib) {
        // The entry is removed before the rewards, so the ordeal counts as over even if a later
        // step fails.
        ACTIVE.remove(player.getUUID());
        ServerLevel level = player.serverLevel();
        level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1.0, player.getZ(),
                200, 0.5, 1.5, 0.5, 0.5);
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 2f, 0.8f);
        SfTriggers.fire(player, "tribulation_survived", 1);
        ScriptureDefinition method = ScriptureManager.get(player.getData(ModAttachments.CULTIVATOR).getScriptureId());
        // A player with no known scripture passes an empty path.
        Epiphany.tryFor(player, Epiphany.Trigger.TRIBULATION, method == null ? "" : method.path());
        player.sendSystemMessage(Component.literal(
                "The lightning relents. You have been ACKNOWLEDGED.")
                .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD));
        String message = BreakthroughHandler.applySuccess(player, false);
        player.sendSystemMessage(Component.literal(message).withStyle(ChatFormatting.AQUA));
    }

    private static void fail(ServerPlayer player, String reason) {
        ACTIVE.remove(player.getUUID());
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        data.addFailedBreakthrough();
        data.addDeviation(0.25);
        player.sendSystemMessage(Component.literal(reason).withStyle(ChatFormatting.RED));
        player.sendSystemMessage(Component.literal(
                "Qi deviation sets in. Meditate to settle it before trying again.")
                .withStyle(ChatFormatting.DARK_RED));
        // Sync runs last, after the data changes, so the client sees the new failure count and
        // deviation.
        CultivationSync.sync(player);
    }

    /** Drops an active tribulation, counting it as a failed breakthrough with deviation. */
    public static void abandon(ServerPlayer player) {
        // This applies the same data penalties as fail, but it sends no messages and does no sync,
        // and it only acts when an entry existed.
        if (ACTIVE.remove(player.getUUID()) != null) {
            CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
            data.addDeviation(0.25);
            data.addFailedBreakthrough();
        }
    }

    /**
     * Drops every running tribulation with no penalties.
     */
    public static void clear() { ACTIVE.clear(); }

    public static String describe(ServerPlayer player) {
        Tribulation t = ACTIVE.get(player.getUUID());
        // An example result is "wave 3/5 -> " followed by the target realm's display name; wave is
        // 0 before the first wave fires.
        return t == null ? "none"
                : "wave " + t.wave + "/" + t.totalWaves + " -> " + RealmManager.displayName(t.targetRealm);
    }

    /** Whether heaven is already roused when the player starts climbing. */
    public static boolean levelIsStormy(Level level) {
        return level.isThundering();
    }
}
