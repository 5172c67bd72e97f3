package dev.renlarix.cultivation;

import dev.renlarix.advancement.SfTriggers;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.network.CultivationSync;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Qi quality — how clean the aperture's pool is.
 *
 * Purity scales cultivation output and shifts breakthrough odds. It drifts with the quality
 * of the surrounding qi, and can be raised by burning essence.
 */
public final class QiPurity {
	private QiPurity() {}

	public static final double DEFAULT = 0.7;
	public static final double MIN = 0.15;
	public static final double MAX = 1.0;

	/** Drift comes from the air you live in. */
	public static final double DRIFT_PER_MINUTE = 0.0055;

	/**
	 * Both values are read elsewhere by name.
	 */
	public static final double PILL_COST = 0.010;
	public static final double FORBIDDEN_COST = 0.004;

	public static String describe(double purity) {
		if (purity >= 0.95) return "Crystalline";
		if (purity >= 0.82) return "Clear";
		if (purity >= 0.65) return "Serviceable";
		if (purity >= 0.45) return "Muddied";
		if (purity >= 0.28) return "Turbid";
		return "A foundation of sand";
	}

	public static ChatFormatting colour(double purity) {
		if (purity >= 0.82) return ChatFormatting.AQUA;
		if (purity >= 0.65) return ChatFormatting.GREEN;
		if (purity >= 0.45) return ChatFormatting.YELLOW;
		if (purity >= 0.28) return ChatFormatting.GOLD;
		return ChatFormatting.RED;
	}

	/** Cultivation out of qi scales with purity: 0.55x plus 0.55x per unit of purity, 1.10x at full purity. */
	public static double outputMultiplier(CultivatorData data) {
		// Purity 0.15 gives about 0.63x and the default 0.7 gives about 0.94x.
		return 0.55 + data.getQiPurity() * 0.55;
	}

	/** Below the default purity this is a penalty on breakthroughs, above it a bonus. */
	public static double breakthroughModifier(CultivatorData data) {
		// 0.7 is the default — neutral. Each 0.1 away from it shifts the result by 0.03.
		return (data.getQiPurity() - DEFAULT) * 0.30;
	}

	/** {@code envQuality} of 1.0 is neutral; below it purity sinks, above it purity rises. */
	public static void tick(ServerPlayer player, double envQuality) {
		CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
		if (!data.isApertureOpened()) return;

		double before = data.getQiPurity();
		// Env 1.4 gives +0.0022 per call, 0.0055 while meditating.
		double drift = (envQuality - 1.0) * DRIFT_PER_MINUTE;
		// Meditating samples the air far more deliberately than walking through it does.
		if (data.isMeditating()) drift *= 2.5;

		data.addQiPurity(drift);

		// Only a change of band sends a message, so the steady drift does not spam chat.
		String was = describe(before);
		String now = describe(data.getQiPurity());
		if (!was.equals(now))
			player.sendSystemMessage(Component.literal("Your qi runs " + now.toLowerCase() + '.')
				.withStyle(colour(data.getQiPurity())));
	}

	/** Burn a large chunk of essence to raise your own purity by a fixed amount. */
	public static String refine(ServerPlayer player) {
		CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
		if (!data.isApertureOpened()) return "You have no qi to refine.";
		// The small margin treats a value that floating-point drift left just under 1.0 as full.
		if (data.getQiPurity() >= MAX - 0.001) return "Your qi is already as clean as it goes.";

		// Cost follows the pool's size, so it stays at 35% of max essence whatever the realm.
		double cost = data.getMaxEssence() * 0.35;
		if (data.getEssence() < cost)
			return String.format("Refining costs %.0f essence — most of a full pool.", cost);
		if (data.getDeviation() > 0.25)
			return "Settle your deviation first. You cannot refine turbulent qi.";

		// Checks come before any essence is spent, so a refusal costs nothing.
		data.addEssence(-cost);
		data.addQiPurity(0.05);
		player.sendSystemMessage(Component.literal("You burn most of what you hold to clean the rest.")
			.withStyle(ChatFormatting.AQUA));
		player.sendSystemMessage(Component.literal("  Your qi runs " + describe(data.getQiPurity()).toLowerCase() + '.')
			.withStyle(colour(data.getQiPurity())));
		SfTriggers.fire(player, "purity", (int) (data.getQiPurity() * 100));
		CultivationSync.sync(player);
		return null;
	}
}
