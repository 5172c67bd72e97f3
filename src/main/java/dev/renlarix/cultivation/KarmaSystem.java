package dev.renlarix.cultivation;

import dev.renlarix.ModConfigs;
import dev.renlarix.advancement.SfTriggers;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.core.ModParticles;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.ScriptureDefinition;
import dev.renlarix.network.CultivationSync;
import dev.renlarix.world.BeastScaling;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.WitherSkeleton;

/**
 * Karma: heaven's regard.
 *
 * <p>Karma rises from hard acts and heretical scriptures and decays
 * slowly otherwise. Once a minute, high karma puts pressure on the
 * player:</p>
 * <ul>
 *   <li><b>Attention.</b> Embers and a warning at lower levels.</li>
 *   <li><b>Heaven's gaze.</b> Mining fatigue and a little deviation
 *       at middle levels.</li>
 *   <li><b>Hostility.</b> Lightning strikes or a Karmic Collector
 *       sent after the player at the highest levels.</li>
 * </ul>
 */
public final class KarmaSystem {
	private KarmaSystem() {}

	// --- sources ------------------------------------------------------

	public static void add(ServerPlayer player, double amount, String reason) {
		// The multiplier is applied before the sign check, so a configured multiplier of zero
		// turns every gain into a no-op, and negative amounts never reach addKarma here.
		amount *= ModConfigs.KARMA_GAIN_MULTIPLIER.get();
		if (amount <= 0) return;
		CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
		String before = data.karmaName();
		data.addKarma(amount);
		String after = data.karmaName();

		// Messages, sound and the advancement trigger fire only when the named karma band changes,
		// not on every gain; the sync below still runs on every positive gain.
		if (!before.equals(after)) {
			// The trigger receives karma truncated to an int, so 59.9 is reported as 59.
			SfTriggers.fire(player, "karma", (int) data.getKarma());
			player.sendSystemMessage(Component.literal("Heaven's regard shifts: " + after)
					.withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
			if (!reason.isEmpty()) {
				player.sendSystemMessage(Component.literal("  " + reason)
						.withStyle(ChatFormatting.GRAY));
			}
			player.serverLevel().playSound(null, player.blockPosition(),
					SoundEvents.WARDEN_HEARTBEAT, SoundSource.PLAYERS, 1.0f, 0.5f);
		}
		CultivationSync.sync(player);
	}

	// --- what each hard act costs ------------------------------------

	public static final double FORBIDDEN_CAST = 0.9;
	public static final double SOUL_KILL = 1.6;
	public static final double SPIRIT_BEAST_KILL = 0.5;
	public static final double BEAST_KING_KILL = 2.5;
	public static final double BOSS_KILL = 6.0;
	public static final double IMMORTAL_GU_REFINED = 8.0;

	/** Karma a breakthrough adds: none below realm 4, then 1.8 per realm above 3. */
	public static double breakthroughKarma(int realm) {
		if (realm < 4) return 0.0;
		return 1.8 * (realm - 3);
	}

	// --- the perpetual clock -----------------------------------------

	public static void tick(ServerPlayer player) {
		// Runs only on ticks where game time is a multiple of 1200, so at 20 ticks a second every
		// effect below fires at most once a minute per player.
		if (player.level().getGameTime() % 1200L != 0L) return; // once a minute
		CultivatorData data = player.getData(ModAttachments.CULTIVATOR);

		// Heretical paths cannot be cultivated without bleeding karma.
		ScriptureDefinition sc = data.getScripture();
		// Heretical paths gain 0.35 a minute and never decay; everyone else decays only while
		// karma is above zero.
		boolean heretical = sc != null
				&& (sc.path().equals("heretical") || sc.path().equals("devour")
				|| sc.path().equals("blood") || sc.path().equals("demon"));
		if (heretical) {
			data.addKarma(0.35);
		} else if (data.getKarma() > 0) {
			data.addKarma(-ModConfigs.KARMA_DECAY_PER_MINUTE.get());
		}

		applyPressure(player, data);
		CultivationSync.sync(player);
	}

	private static void applyPressure(ServerPlayer player, CultivatorData data) {
		double karma = data.getKarma();
		// Below 35 nothing happens; the bands 35 to 60, 60 to 85 and 85 upward match the wave
		// counts in extraTribulationWaves.
		if (karma < 35) return;
		ServerLevel level = player.serverLevel();
		RandomSource rng = player.getRandom();

		// Low karma: heaven notices you and shows it.
		if (karma >= 35 && karma < 60) {
			if (level.canSeeSky(player.blockPosition()) && rng.nextDouble() < 0.25) {
				level.sendParticles(ModParticles.KARMA_EMBER.get(),
						player.getX(), player.getY() + 2.2, player.getZ(),
						12, 0.6, 0.2, 0.6, 0.01);
				player.displayClientMessage(Component.literal("Something is paying attention.")
						.withStyle(ChatFormatting.DARK_GRAY), true);
			}
			return;
		}

		// Mid karma: the cost gets physical.
		if (karma >= 60 && karma < 85) {
			if (rng.nextDouble() < 0.35) {
				player.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 200, 0, false, true));
				data.addDeviation(0.03);
				player.displayClientMessage(Component.literal("Heaven's gaze settles on you.")
						.withStyle(ChatFormatting.DARK_RED), true);
			}
			return;
		}

		// Very high karma: the world is openly hostile.
		if (rng.nextDouble() < 0.3) {
			if (rng.nextBoolean() && level.canSeeSky(player.blockPosition())) {
				LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
				if (bolt != null) {
					bolt.moveTo(player.getX(), player.getY(), player.getZ());
					// The bolt is visual only, so it sets no fires and deals no damage itself; the
					// fixed 6 damage below is the real hit and lands even if the bolt entity could
					// not be created.
					bolt.setVisualOnly(true);
					level.addFreshEntity(bolt);
				}
				player.hurt(level.damageSources().lightningBolt(), 6.0f);
				player.sendSystemMessage(Component.literal(
						"A bolt falls out of a clear sky. You were not mistaken about being watched.")
						.withStyle(ChatFormatting.DARK_RED));
			} else {
				summonCollector(player, level);
			}
		}
	}

	/**
	 * A Karmic Collector: a wither skeleton scaled as rank 4, spawned
	 * 8 to 14 blocks from the player and kept from despawning.
	 */
	private static void summonCollector(ServerPlayer player, ServerLevel level) {
		// pick a spot a short way off in a random direction
		double angle = level.random.nextDouble() * Math.PI * 2;
		// The distance is 8 to 14 blocks, but the int cast on each axis truncates toward zero, so
		// the actual spot can be up to about one block closer to the player.
		double dist = 8 + level.random.nextDouble() * 6;
		BlockPos pos = player.blockPosition()
				.offset((int) (Math.cos(angle) * dist), 0, (int) (Math.sin(angle) * dist));

		// Collectors are undead things sent after the living.
		WitherSkeleton beast = EntityType.WITHER_SKELETON.create(level);
		if (beast == null) return;
		// The Collector uses the player's own Y, not ground height, so it can spawn inside blocks
		// or in the air.
		beast.moveTo(pos.getX() + 0.5, player.getY(), pos.getZ() + 0.5, 0, 0);
		level.addFreshEntity(beast);
		// Scaling is marked after the entity is added to the level.
		BeastScaling.markAsScaled(beast, 4);
		beast.setCustomName(Component.literal("Karmic Collector")
				.withStyle(ChatFormatting.DARK_RED));
		beast.setCustomNameVisible(true);
		// Persistence keeps the Collector from despawning, so repeated summons can pile up.
		beast.setPersistenceRequired();
		beast.addEffect(new MobEffectInstance(MobEffects.GLOWING, 300, 0, false, false));

		player.sendSystemMessage(Component.literal("Something has been sent for you.")
				.withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
		level.playSound(null, player.blockPosition(), SoundEvents.WARDEN_ROAR,
				SoundSource.HOSTILE, 2.0f, 0.6f);
	}

	// --- hooks used elsewhere ---------------------------------------

	/** Extra tribulation waves owed to karma alone. */
	public static int extraTribulationWaves(CultivatorData data) {
		double k = data.getKarma();
		return k >= 85 ? 3 : k >= 60 ? 2 : k >= 35 ? 1 : 0;
	}

	/**
	 * Move up to 25 karma from the caster onto a target. Only players
	 * receive it; on any other target the moved karma is simply gone.
	 */
	public static void relocate(ServerPlayer caster, LivingEntity target) {
		CultivatorData data = caster.getData(ModAttachments.CULTIVATOR);
		// At most 25 moves per cast; with 10 karma only 10 moves.
		double moved = Math.min(data.getKarma(), 25);
		if (moved <= 0) {
			caster.displayClientMessage(Component.literal("You carry no debt to move.")
					.withStyle(ChatFormatting.GRAY), true);
			return;
		}
		// The caster loses the full amount even when the target is not a player or resists part of
		// it.
		data.addKarma(-moved);
		// Karma lands on another player reduced by their karma resistance.
		if (target instanceof ServerPlayer victim) {
			double resist = CultivatorPvp.karmaResistance(victim);
			// With 25 moved and resistance 0.4, the victim gets 15 and the other 10 is lost.
			double landed = moved * (1.0 - resist);
			CultivatorData vdata = victim.getData(ModAttachments.CULTIVATOR);
			vdata.addKarma(landed);
			victim.sendSystemMessage(Component.literal(
					resist > 0.05
							? String.format("A debt that was not yours reaches you. Your soul sheds %.0f%% of it.", resist * 100)
							: "A debt that was not yours settles onto you.")
					.withStyle(ChatFormatting.DARK_RED));
			CultivationSync.sync(victim);
		}
		caster.serverLevel().sendParticles(ModParticles.KARMA_EMBER.get(),
				target.getX(), target.getY() + 1, target.getZ(), 30, 0.4, 0.6, 0.4, 0.02);
		caster.sendSystemMessage(Component.literal(
				String.format("You move %.0f karma onto %s.", moved, target.getName().getString()))
				.withStyle(ChatFormatting.LIGHT_PURPLE));
		CultivationSync.sync(caster);
	}
}
