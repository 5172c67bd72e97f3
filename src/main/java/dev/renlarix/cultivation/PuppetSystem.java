package dev.renlarix.cultivation;

import dev.renlarix.ModConfigs;
import dev.renlarix.advancement.SfTriggers;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.core.ModDataComponents;
import dev.renlarix.core.ModEffects;
import dev.renlarix.core.ModParticles;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.network.CultivationSync;
import dev.renlarix.world.BeastScaling;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/**
 * Corpse raising. A corpse that still carries its beast id is refined with essence into a
 * puppet: a living mob bound to you, named for you, that follows you and fights what you
 * fight, for a standing essence cost.
 */
public final class PuppetSystem {
	private PuppetSystem() {}

	public static final String TAG_OWNER = "sf_puppet_owner";
	public static final String TAG_REALM = "sf_puppet_realm";

	/** Essence to refine one corpse. */
	public static final double REFINE_COST = 150;
	/** Karma earned for making a puppet — the firmament disapproves. */
	public static final double KARMA_PER_REFINE = 6;

	public static double upkeepPerSecond() { return ModConfigs.PUPPET_UPKEEP.get(); }

	/** How many you can carry — one per soul stage, at most four. */
	public static int capacity(CultivatorData data) {
		// A soul stage of 0 or below holds none; stage 1 holds one, stage 6 still holds four.
		return data.getSoulStage() <= 0 ? 0 : Math.min(4, data.getSoulStage());
	}

	// -------------------------------------------------------------------------
	// Refining a corpse
	// -------------------------------------------------------------------------

	/** @return null on success, otherwise a reason you cannot. */
	public static String refine(ServerPlayer player, ItemStack corpse) {
		CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
		String beastId = corpse.get(ModDataComponents.BEAST_ID);
		if (beastId == null || beastId.isEmpty()) return "That corpse is too far gone to read.";
		if (capacity(data) <= 0) return "Nothing of yours is steady enough to hold strings.";
		if (player.hasEffect(ModEffects.MERIDIAN_SEAL)) return "Your meridians are sealed.";
		// Only puppets within 64 blocks are counted, so ones left farther away do not use up
		// capacity here.
		if (count(player) >= capacity(data))
			return "You already hold " + count(player) + " puppets. Your soul will carry no more.";
		if (data.getEssence() < REFINE_COST)
			return String.format("Refining a corpse costs %.0f essence.", REFINE_COST);

		// tryParse returns null on a malformed id instead of throwing, so a bad stored string ends
		// in the registry message below.
		ResourceLocation id = ResourceLocation.tryParse(beastId);
		EntityType<?> type = id == null ? null : BuiltInRegistries.ENTITY_TYPE.get(id);
		if (type == null) return "Nothing in the registry answers to that shape.";

		ServerLevel level = player.serverLevel();
		Entity entity = type.create(level);
		if (!(entity instanceof Mob mob)) return "That was never something you could bind.";

		// Corpses without a stored realm raise a first-realm puppet.
		int realm = corpse.getOrDefault(ModDataComponents.PUPPET_REALM, 1);
		mob.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), 0);
		// Bind before adding to the level so the mob never ticks with its own goals or unscaled
		// stats.
		bind(mob, player, realm);
		level.addFreshEntity(mob);

		// Essence, the corpse and karma are only taken once the mob exists; every earlier failure
		// leaves them untouched.
		data.addEssence(-REFINE_COST);
		corpse.shrink(1);
		KarmaSystem.add(player, KARMA_PER_REFINE, "Refining a corpse is not something heaven overlooks.");

		level.sendParticles(ModParticles.KARMA_EMBER.get(),
			mob.getX(), mob.getY() + 1, mob.getZ(), 60, 0.4, 0.6, 0.4, 0.03);
		level.playSound(null, mob.blockPosition(), SoundEvents.SOUL_ESCAPE.value(),
			SoundSource.PLAYERS, 1.2f, 0.6f);
		// The trigger gets the count after the new puppet has been added.
		SfTriggers.fire(player, "puppet", count(player));
		player.sendSystemMessage(Component.literal("The corpse stands up. It is yours now.")
			.withStyle(ChatFormatting.DARK_PURPLE));
		CultivationSync.sync(player);
		return null;
	}

	/**
	 * Turning a mob into a puppet is more than naming it. The puppet's own AI is stripped —
	 * it does not get to wander off and forget you. Its combat is steered by its owner each
	 * tick in {@link #tick}, and its power is paid for with your essence.
	 */
	private static void bind(Mob mob, ServerPlayer owner, int realm) {
		// Strips every movement goal; the puppet then only moves when tick sends it back to heel
		// or it chases a set target.
		mob.goalSelector.removeAllGoals(g -> true);
		// Its own targeting goes too; the owner picks its targets.
		mob.targetSelector.removeAllGoals(g -> true);
		// One attack goal goes back in, so the target set by the owner is actually fought.
		if (mob instanceof PathfinderMob pm && mob.getAttribute(Attributes.ATTACK_DAMAGE) != null)
			mob.goalSelector.addGoal(2, new MeleeAttackGoal(pm, 1.0, true));

		// Ownership lives in persistent data, so it survives saving and is what find and
		// isPuppetOf read.
		var data = mob.getPersistentData();
		data.putUUID(TAG_OWNER, owner.getUUID());
		data.putInt(TAG_REALM, realm);

		// Mark it as already scaled for its realm.
		BeastScaling.markAsScaled(mob, realm);

		// Fixed stats, growing by half again per realm above the first.
		double mult = Math.pow(1.5, Math.max(0, realm - 1));
		scale(mob, Attributes.MAX_HEALTH,      20 * mult);
		scale(mob, Attributes.ATTACK_DAMAGE,   4 * mult);
		scale(mob, Attributes.MOVEMENT_SPEED,  0.3);
		// Health is set after raising max health so the puppet does not spawn wounded.
		mob.setHealth(mob.getMaxHealth());

		mob.setCustomName(Component.literal("Puppet of " + owner.getGameProfile().getName())
			.withStyle(ChatFormatting.DARK_PURPLE));
		// Without persistence the named mob could still despawn and take its owner's string with
		// it.
		mob.setPersistenceRequired();
		// A permanent glow marks it as a puppet.
		mob.addEffect(new MobEffectInstance(
			MobEffects.GLOWING, Integer.MAX_VALUE, 0, false, false));
	}

	private static void scale(Mob mob, Holder<Attribute> attr, double v) {
		AttributeInstance inst = mob.getAttribute(attr);
		// Types lacking an attribute, such as attack damage on passive mobs, keep their defaults
		// instead of failing.
		if (inst != null) inst.setBaseValue(v);
	}

	// -------------------------------------------------------------------------
	// Upkeep, and what keeps a puppet alive
	// -------------------------------------------------------------------------

	/** Per second. Drains essence by the count, and snaps every string if you run dry or are sealed. */
	public static void tick(ServerPlayer owner) {
		// Runs once every 20 ticks, so upkeep is charged per second of game time.
		if (owner.level().getGameTime() % 20 != 0) return;
		List<Mob> puppets = find(owner);
		if (puppets.isEmpty()) return;

		CultivatorData data = owner.getData(ModAttachments.CULTIVATOR);
		// Three puppets at an upkeep of 2 cost 6 essence each second.
		double cost = upkeepPerSecond() * puppets.size();
		// All puppets in range are released together; upkeep is never partly paid.
		if (data.getEssence() < cost || owner.hasEffect(ModEffects.MERIDIAN_SEAL)) {
			for (Mob m : puppets) release(m);
			owner.sendSystemMessage(Component.literal("Your strings go slack. The puppets fall.")
				.withStyle(ChatFormatting.GRAY));
			CultivationSync.sync(owner);
			return;
		}
		data.addEssence(-cost);
		// Steer them. Without this they stand and stare while you fight, which is worse than
		// having no puppets — you would have paid for it and gained nothing.
		LivingEntity foe = owner.getLastHurtMob();
		// A dead target or the owner themselves is dropped, so puppets fall back to following.
		if (foe != null && (!foe.isAlive() || foe == owner)) foe = null;
		for (Mob m : puppets) {
			if (foe != null) {
				m.setTarget(foe);
			} else if (m.distanceToSqr(owner) > 400) {
				// Too far behind to help — come back to heel.
				m.getNavigation().moveTo(owner.getX(), owner.getY(), owner.getZ(), 1.15);
			}
			// Cleared every second in case a puppet turned on its owner.
			if (m.getTarget() == owner) m.setTarget(null);
		}
	}

	private static void release(Mob mob) {
		// Cut the string, then let it die.
		mob.getPersistentData().remove(TAG_OWNER);
		// Twice max health so armour or resistance is unlikely to leave it standing.
		mob.hurt(mob.level().damageSources().magic(), mob.getMaxHealth() * 2);
	}

	// -------------------------------------------------------------------------
	// Lookup
	// -------------------------------------------------------------------------

	/** The player's puppets within 64 blocks of them. */
	public static List<Mob> find(ServerPlayer owner) {
		List<Mob> out = new ArrayList<>();
		for (Mob m : owner.serverLevel().getEntitiesOfClass(Mob.class,
				new AABB(owner.blockPosition()).inflate(64))) {
			var tag = m.getPersistentData();
			if (!tag.hasUUID(TAG_OWNER)) continue;
			if (!owner.getUUID().equals(tag.getUUID(TAG_OWNER))) continue;
			out.add(m);
		}
		return out;
	}

	public static int count(ServerPlayer owner) { return find(owner).size(); }

	/** @return true if the given mob is one of this player's puppets. */
	public static boolean isPuppetOf(Mob mob, UUID owner) {
		var tag = mob.getPersistentData();
		return tag.hasUUID(TAG_OWNER) && tag.getUUID(TAG_OWNER).equals(owner);
	}
}
