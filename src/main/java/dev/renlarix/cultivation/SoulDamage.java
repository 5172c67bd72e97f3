package dev.renlarix.cultivation;

import dev.renlarix.core.ModAttachments;
import dev.renlarix.core.ModEffects;
import dev.renlarix.data.CultivatorData;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

/**
 * Soul damage: a separate damage path from physical blows, dealt as magic damage and
 * mitigated by soul defense rather than armour.
 */
public final class SoulDamage {
	private SoulDamage() {}

	/**
	 * A soul attack. Scales with the attacker's Soul Power and whatever fracture the target
	 * is carrying; reduced by the target's soul defense.
	 */
	public static void deal(ServerPlayer source, LivingEntity target, double base) {
		CultivatorData attacker = source.getData(ModAttachments.CULTIVATOR);
		// Soul power is added flat before defense, so it is reduced along with the base.
		double dmg = base + attacker.getSoulPower();

		// Only players carry soul defense: their own plus what artifacts add, capped at 80%.
		double defense = 0;
		if (target instanceof ServerPlayer victim) {
			defense += victim.getData(ModAttachments.CULTIVATOR).getSoulDefense();
			defense += ArtifactEffects.bonusSoulDefense(victim);
		}
		// Defense 0.5 halves damage; anything from 0.8 upward still lets 20% through.
		dmg *= (1.0 - Math.min(0.8, defense));

		MobEffectInstance fracture = target.getEffect(ModEffects.SOUL_FRACTURE);
		// Fracture is applied after defense: amplifier 0 gives 1.35x, amplifier 1 gives 1.7x.
		if (fracture != null) dmg *= 1.0 + 0.35 * (fracture.getAmplifier() + 1);

		ServerLevel level = source.serverLevel();
		target.hurt(level.damageSources().magic(), (float) dmg);

		level.sendParticles(ParticleTypes.SOUL,
			target.getX(), target.getY() + target.getBbHeight() * 0.6, target.getZ(),
			18, 0.3, 0.4, 0.3, 0.02);
		level.playSound(null, target.blockPosition(), SoundEvents.WARDEN_HEARTBEAT,
			SoundSource.PLAYERS, 0.8f, 0.6f);
	}
}
