package dev.renlarix.cultivation;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Abilities;

/**
 * Temporary flight granted by an art.
 *
 * It does not make flight permanent: the art lasts a set number of ticks, and when it ends
 * any flight it gave is taken back.
 */
public final class SoarFlight {
	private SoarFlight() {}

	/**
	 * couldFlyBefore records mayfly before the first grant, so ending never takes flight the
	 * player had already.
	 */
	private record Wing(long until, float speed, boolean couldFlyBefore, float speedBefore) {}
	/**
	 * Lives only in memory; restarting the server loses it.
	 */
	private static final Map<UUID, Wing> ALOFT = new HashMap<>();

	/** Give them the air for {@code ticks}. Refreshing while already up restarts the timer. */
	public static void grant(ServerPlayer player, int ticks, float speed) {
		Abilities a = player.getAbilities();
		// A refresh keeps what they could do before the first grant.
		Wing current = ALOFT.get(player.getUUID());
		// A refresh must not record the flight this class itself granted as the player's own.
		boolean before = current != null ? current.couldFlyBefore() : a.mayfly;
		float speedBefore = current != null ? current.speedBefore() : a.getFlyingSpeed();
		ALOFT.put(player.getUUID(), new Wing(player.level().getGameTime() + ticks, speed, before, speedBefore));
		a.mayfly = true;
		a.flying = true;
		a.setFlyingSpeed(speed);
		player.onUpdateAbilities();
		player.displayClientMessage(Component.literal(
			String.format("You leave the ground. %.0f seconds.", ticks / 20.0))
			.withStyle(ChatFormatting.AQUA), true);
	}

	/** Called every tick. Warns you before the air runs out. */
	public static void tick(ServerPlayer player) {
		Wing won = ALOFT.get(player.getUUID());
		if (won == null) return;
		long now = player.level().getGameTime();
		long left = won.until() - now;
		if (left <= 0) { end(player, won); return; }
		// Warns every 5 ticks during the last 2 seconds; left 39 shows 2, left 19 shows 1.
		if (left < 40 && now % 5 == 0) {
			player.displayClientMessage(Component.literal("The art is failing. "
				+ (left / 20 + 1) + "...").withStyle(ChatFormatting.GOLD), true);
			player.serverLevel().sendParticles(ParticleTypes.SMOKE,
				player.getX(), player.getY(), player.getZ(), 6, 0.3, 0.1, 0.3, 0.01);
		}
	}

	private static void end(ServerPlayer player, Wing w) {
		ALOFT.remove(player.getUUID());
		Abilities a = player.getAbilities();
		// Return the flying speed they had before the first grant.
		a.setFlyingSpeed(w.speedBefore());
		// Only take flight back if we gave it — creative and spectator players keep theirs.
		if (!w.couldFlyBefore() && !player.isCreative() && !player.isSpectator()) {
			a.mayfly = false;
			a.flying = false;
			player.displayClientMessage(Component.literal("You come down.")
				.withStyle(ChatFormatting.GRAY), true);
		}
		player.onUpdateAbilities();
	}

	/**
	 * Ends flight at once, returning flight this class granted, and drops the record.
	 */
	public static void forget(ServerPlayer player) {
		Wing won = ALOFT.get(player.getUUID());
		if (won != null) end(player, won);
	}
}
