/*
 * Decides whether a player may use the technique in an equipped slot, charges its price, and
 * carries out its effect on the server. cast runs a sequence of gates ending in the essence check
 * and the taboo price, then deducts essence and health, stores a cooldown deadline and sends it to
 * the client. It then hands a power multiplier to execute, which branches on the technique's
 * category string, and afterwards records use and mastery. The strike and soul branches pass each
 * victim through applyOnHit, and a strike's first victim also goes through applyChain. Two static
 * tables are shared: COOLDOWNS holds game-time deadlines keyed by player UUID and technique id,
 * and DELAYED holds tick-stamped tasks that applyOnHit's echo and root add and runDelayed drains.
 * clear empties both tables.
 */
package dev.renlarix.cultivation;

import dev.renlarix.core.ModAttachments;
import dev.renlarix.core.ModEffects;
import dev.renlarix.core.ModParticles;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.ScriptureDefinition;
import dev.renlarix.data.ScriptureManager;
import dev.renlarix.data.TechniqueDefinition;
import dev.renlarix.data.TechniqueManager;
import dev.renlarix.network.CooldownSyncPayload;
import dev.renlarix.network.CultivationSync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side casting: checks whether a technique may be used, charges its cost and cooldown,
 * then dispatches on the technique's {@code category} to carry out its effect.
 */
public final class TechniqueCasting {

    /** playerUuid -> technique id -> tick when next usable */
    private static final Map<UUID, Map<String, Long>> COOLDOWNS = new HashMap<>();

    /** server tick -> task to run once that tick has passed */
    private static final List<Map.Entry<Integer, Runnable>> DELAYED = new ArrayList<>();

    /** Casting a technique from another method works, but at a price. */
    public static final double OFF_METHOD_COST = 2.2;
    /**
     * Multiplies cooldown ticks for an off-method cast; a 100-tick base becomes 250 before the
     * stance, mastery and physique factors.
     */
    public static final double OFF_METHOD_COOLDOWN = 2.5;
    /**
     * Scales the power multiplier of an off-method cast to 85%, so a multiplier of 1.2 becomes
     * 1.02.
     */
    public static final double OFF_METHOD_POWER = 0.85;

    /**
     * Every member is static, so instances are never needed.
     */
    private TechniqueCasting() {}

    /** Attempt to cast the technique in the given equipped slot. */
    public static void cast(ServerPlayer player, int slot) {
        // The cultivator attachment is read once and changed in place by the steps below.
        // CultivationSync.sync at the end of a successful cast sends those changes to the client;
        // the early returns never sync.
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        // A caster whose aperture is not opened is turned away without any message.
        if (!data.isApertureOpened()) return;

        // An empty string from equippedAt means nothing sits in that slot.
        String id = data.equippedAt(slot);
        if (id.isEmpty()) {
            player.displayClientMessage(Component.literal("That slot is empty.").withStyle(ChatFormatting.GRAY), true);
            return;
        }
        TechniqueDefinition def = TechniqueManager.get(id);
        // An id with no loaded definition, or one the caster has not learned, ends the cast
        // silently.
        if (def == null || !data.knows(id)) return;

        // A sealed caster cannot cast anything. applyOnHit's seal_meridians modifier puts this
        // effect on targets, so a struck player is stopped here.
        if (player.hasEffect(ModEffects.MERIDIAN_SEAL)) {
            player.displayClientMessage(Component.literal("Your meridians are sealed. Nothing will flow.")
                .withStyle(ChatFormatting.DARK_PURPLE), true);
            return;
        }

        // The aperture bind blocks only Gu techniques; applyOnHit's bind_aperture modifier applies
        // it.
        if (GuSystem.isGuTechnique(id) && player.hasEffect(ModEffects.APERTURE_BIND)) {
            player.displayClientMessage(Component.literal("Your aperture is bound. The Gu will not answer.").withStyle(ChatFormatting.DARK_PURPLE), true);
            return;
        }

        // Method binding: other methods' techniques work imperfectly.
        boolean offMethod = ScriptureProgression.isMethodBound(id)
            && !ScriptureProgression.methodAllows(data, id);
        if (offMethod && !data.knows(id)) {
            player.displayClientMessage(Component.literal(def.name() + " belongs to "
                + ScriptureProgression.taughtBy(id) + ". You have not learned it.")
                .withStyle(ChatFormatting.GRAY), true);
            return;
        }

        // Dao marks: paths the caster's engraved marks refuse.
        if (DaoMarks.refuses(data, def.path())) {
            player.displayClientMessage(Component.literal("The " + DaoMarks.dominant(data)
                + " path is written too deep in you. " + def.name() + " will not answer.")
                .withStyle(ChatFormatting.DARK_RED), true);
            return;
        }

        // Binding rules: this technique only answers the right kind of hand.
        String need = def.effectiveRequirement();
        // An empty requirement skips the held-item check. A requirement string that
        // meetsRequirement does not know passes through its default arm.
        if (!need.isEmpty() && !meetsRequirement(player, need)) {
            player.displayClientMessage(Component.literal(requirementMessage(def, need)).withStyle(ChatFormatting.GRAY), true);
            return;
        }

        // Gu techniques need their Gu carried and alive.
        if (!GuSystem.canUseGuTechnique(data, id)) {
            player.displayClientMessage(Component.literal(def.name() + " belongs to a Gu you are not carrying, or one that has died.")
                .withStyle(ChatFormatting.GRAY), true);
            return;
        }

        // Realms compare as integers; minRealm is the lowest realm allowed.
        if (data.getRealm() < def.minRealm()) {
            player.displayClientMessage(Component.literal(def.name() + " is beyond your realm.").withStyle(ChatFormatting.GRAY), true);
            return;
        }

        // Deadlines are stored and compared in the level's game time, so both sides use the same
        // clock.
        long now = player.level().getGameTime();
        // The player's inner map is created on the first check, even when the cast later fails.
        // Inside this class, only clear removes entries.
        Map<String, Long> cds = COOLDOWNS.computeIfAbsent(player.getUUID(), k -> new HashMap<>());
        // A missing entry defaults to 0, so a technique that has never been cast is ready at once.
        long ready = cds.getOrDefault(id, 0L);
        if (now < ready) {
            // Game time runs 20 ticks a second, so 30 ticks remaining shows as "1.5s".
            double secs = (ready - now) / 20.0;
            player.displayClientMessage(Component.literal(String.format("%s: %.1fs", def.name(), secs)).withStyle(ChatFormatting.DARK_GRAY), true);
            return;
        }

        // Path alignment bonus
        boolean aligned = pathAligned(data, def);
        // Mastery tier from uses feeds the cost and cooldown multipliers.
        int masteryTier = TechniqueDefinition.masteryTier(data.usesOf(id));
        // Each factor multiplies the base cost. Example: base 40, deviation 0.1, no stance, an
        // aligned path, and every other factor at 1.0 give 40 × 1.1 × 0.8 = 35.2. Deviation
        // therefore raises cost in proportion.
        double cost = def.essenceCost()
            * (1.0 + data.getDeviation())
            * stanceCostMult(data)
            * (aligned ? 0.8 : 1.0)
            * TechniqueDefinition.masteryCostMultiplier(masteryTier)
            * (offMethod ? OFF_METHOD_COST : 1.0)
            * PhysiqueEffects.costMultiplier(data)
            * DaoMarks.interference(data, def.path());
        // Essence is checked here but deducted only after the taboo price is paid. The message
        // rounds with %.0f, so a cost of 35.2 reads "35 needed".
        if (data.getEssence() < cost) {
            player.displayClientMessage(Component.literal(String.format("Not enough essence (%.0f needed).", cost)).withStyle(ChatFormatting.GRAY), true);
            return;
        }

        // Taboo techniques exact a price before they answer.
        TabooTechniques.Tier tabooTier = TabooTechniques.tierOf(def);
        // A null tier marks a non-taboo technique. pay returns null when the price is met and
        // refusal text otherwise. A refusal ends the cast before any essence is deducted.
        if (tabooTier != null) {
            String refusal = TabooTechniques.pay(player, def, tabooTier);
            if (refusal != null) {
                player.displayClientMessage(Component.literal(refusal).withStyle(ChatFormatting.DARK_RED), true);
                return;
            }
        }

        // Commit the cast
        data.addEssence(-cost);
        // The health cost is dealt to the caster as magic damage once the essence is gone, before
        // the effect runs.
        if (def.healthCost() > 0) player.hurt(player.serverLevel().damageSources().magic(), (float) def.healthCost());
        // The cooldown product is truncated to whole ticks with a floor of 4. Example: base 100,
        // mastery factor 0.8 and an off-method cast give 100 × 0.8 × 2.5 = 200 ticks. A base of 3
        // with reductions is raised to 4.
        int cdTicks = (int) Math.max(4,
            def.cooldownTicks()
                * stanceCooldownMult(data)
                * TechniqueDefinition.masteryCooldownMultiplier(masteryTier)
                * (offMethod ? OFF_METHOD_COOLDOWN : 1.0)
                * PhysiqueEffects.cooldownMultiplier(data));
        // The deadline is stored before execute runs, so the cooldown holds even when the effect
        // finds no target.
        cds.put(id, now + cdTicks);
        // The client receives the duration in ticks, not the server deadline.
        PacketDistributor.sendToPlayer(player, new CooldownSyncPayload(id, cdTicks));

        // This is the mastery tier from before this cast's use is recorded; newTier below is
        // compared against it.
        int tier = masteryTier;
        // The power multiplier is a product. Example: mastery multiplier 1.2, aligned path 1.15
        // and concealment 0.75 give 1.2 × 1.15 × 0.75 = 1.035.
        double mult = TechniqueDefinition.masteryMultiplier(tier) * stancePowerMult(data)
                * (aligned ? 1.15 : 1.0)
                * (offMethod ? OFF_METHOD_POWER : 1.0)
                * TabooTechniques.powerMultiplier(def)
                * (data.isConcealed() ? 0.75 : 1.0);

        // An off-method cast is not prohibited, only resisted: the technique answers badly.
        if (offMethod && player.getRandom().nextDouble() < 0.25) {
            // The message shows on a quarter of off-method casts. The weaker power from
            // OFF_METHOD_POWER applies every time, whether or not the message shows.
            player.displayClientMessage(Component.literal("You force " + def.name()
                + " through a method that does not hold it.").withStyle(ChatFormatting.GRAY), true);
        }
        // Cost and cooldown are already committed here. Branches that end without an effect, such
        // as a refused transformation or a soul strike with no victim, still consume them.
        execute(player, def, mult, tier, id);

        // Aligned strike techniques give off a glint.
        if (aligned && def.category().equals("strike")) {
            // Only the "strike" category gets the glint; aligned "forbidden" strikes do not.
            player.serverLevel().sendParticles(net.minecraft.core.particles.ParticleTypes.WAX_ON,
                player.getX(), player.getY() + 1.5, player.getZ(), 6, 0.3, 0.3, 0.3, 0.02);
        }

        // Every completed cast engraves the path and counts toward mastery.
        DaoMarks.engrave(player, def.path());
        // Every cast that reaches this point nourishes the artifact by a fixed 2.0.
        ArtifactAwakening.nourish(player, 2.0);
        // Recording the use raises the count that masteryTier reads. The triggers below see the
        // updated count.
        data.recordUse(id);
        Observation.witnessed(player, def, id);
        BattleIntent.onCast(player, def, masteryTier);
        // The art_cast trigger is passed the size of getTechniqueUses().
        dev.renlarix.advancement.SfTriggers.fire(player, "art_cast", data.getTechniqueUses().size());
        dev.renlarix.advancement.SfTriggers.fire(player, "art_rung",
            TechniqueDefinition.masteryTier(data.usesOf(id)));

        // Dao Insight counts each cast twice.
        if (player.hasEffect(ModEffects.DAO_INSIGHT)) data.recordUse(id);

        // The tier is recomputed after one use is recorded, or two under Dao Insight. Crossing a
        // rung boundary fires the refinement hook, a message and a chime, once per cast.
        int newTier = TechniqueDefinition.masteryTier(data.usesOf(id));
        if (newTier > tier) {
            ArtRefinement.onRungGained(player, def, newTier);
            player.sendSystemMessage(Component.literal(def.name() + " deepens to "
                + TechniqueDefinition.masteryName(newTier) + ".").withStyle(ChatFormatting.AQUA));
            player.serverLevel().playSound(null, player.blockPosition(),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0f, 1.2f);
        }

        // This is the single sync for the caster on a successful cast. It covers essence, uses,
        // stance and anything execute changed.
        CultivationSync.sync(player);
    }

    /**
     * Applies the technique's per-hit modifiers at the given mastery tier to one victim. dmg is
     * the damage figure the caller computed, not the health the target actually lost. Each
     * modifier is independent, and a value of zero or less skips that effect.
     */
    private static void applyOnHit(ServerPlayer player, TechniqueDefinition def,
                                   LivingEntity target, double dmg, int tier, ServerLevel level) {
        // The mastery verb bonus scales only pierce and lifesteal.
        double verb = 1.0 + TechniqueDefinition.masteryVerbBonus(tier);

        // Armour piercing
        double pierce = def.modAt("pierce", tier) * verb;
        if (pierce > 0) {
            // Clearing the invulnerability frames set by the main hit lets this second hurt land
            // in the same tick. Example: pierce 0.5 on a 10-damage hit adds 5 magic damage.
            target.invulnerableTime = 0;
            target.hurt(level.damageSources().magic(), (float) (dmg * pierce));
        }

        // Lifesteal
        double lifesteal = def.modAt("lifesteal", tier) * verb;
        if (lifesteal > 0) {
            // Heals dmg × lifesteal. Example: dmg 12, lifesteal 0.25 and a verb bonus of 1.2 give
            // 12 × 0.3 = 3.6 health.
            player.heal((float) (dmg * lifesteal));
            level.sendParticles(ParticleTypes.HEART, player.getX(), player.getY() + 1.2, player.getZ(), 2, 0.2, 0.2, 0.2, 0);
        }

        // Burn
        double burn = def.modAt("burn", tier);
        // The burn length in seconds is the modifier plus the tier; burn 2 at tier 3 sets the
        // target alight for 5 seconds.
        if (burn > 0) target.igniteForSeconds((float) (burn + tier));

        // Freeze
        double freeze = def.modAt("freeze", tier);
        if (freeze > 0) {
            // Freeze 2 gives Slowness for 60 + 80 = 140 ticks at amplifier 1, and adds 120 frozen
            // ticks on top of any the target already has.
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, (int) (60 + freeze * 40), (int) freeze - 1));
            target.setTicksFrozen(target.getTicksFrozen() + (int) (freeze * 60));
        }

        // Wither
        double wither = def.modAt("wither", tier);
        // Wither lasts 60 ticks plus 20 per tier, with amplifier equal to the modifier minus one,
        // truncated.
        if (wither > 0) target.addEffect(new MobEffectInstance(MobEffects.WITHER, 60 + tier * 20, (int) wither - 1));

        // The seal_meridians value is in seconds, multiplied by 20 for ticks. A sealed player
        // target fails the seal check in cast.
        if (def.modAt("seal_meridians", tier) > 0) target.addEffect(new MobEffectInstance(ModEffects.MERIDIAN_SEAL, (int) (def.modAt("seal_meridians", tier) * 20), 0));
        if (def.modAt("soul_fracture", tier) > 0) target.addEffect(new MobEffectInstance(ModEffects.SOUL_FRACTURE, 200 + tier * 40, (int) def.modAt("soul_fracture", tier) - 1));
        if (def.modAt("marrow_freeze", tier) > 0) target.addEffect(new MobEffectInstance(ModEffects.MARROW_FREEZE, 160 + tier * 40, (int) def.modAt("marrow_freeze", tier) - 1));
        if (def.modAt("backlash", tier) > 0) target.addEffect(new MobEffectInstance(ModEffects.QI_BACKLASH, 200, (int) def.modAt("backlash", tier) - 1));
        // Any positive soul_search value makes one attempt per hit.
        if (def.modAt("soul_search", tier) > 0) SoulSearch.attempt(player, target);
        // The bind_aperture value is in seconds. A bound player target cannot cast Gu techniques
        // through cast.
        if (def.modAt("bind_aperture", tier) > 0) target.addEffect(new MobEffectInstance(ModEffects.APERTURE_BIND, (int) (def.modAt("bind_aperture", tier) * 20), 0));

        // Executioner - extra damage below a health fraction.
        double execute = def.modAt("execute_below", tier);
        // Math.max(1, ...) keeps the division finite for a zero max health. Example: execute_below
        // 0.3 and a target at 5 of 20 health (0.25) take an extra dmg × 2.5.
        if (execute > 0 && target.getHealth() / Math.max(1, target.getMaxHealth()) <= execute) {
            target.hurt(level.damageSources().indirectMagic(player, player), (float) (dmg * 2.5));
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.SOUL_FIRE_FLAME,
                target.getX(), target.getY() + 1, target.getZ(), 24, 0.3, 0.5, 0.3, 0.08);
        }

        // Armour-shatter - a transient modifier.
        double shatter = def.modAt("shatter_armor", tier);
        if (shatter > 0) {
            // An entity with no armour attribute is skipped.
            AttributeInstance inst = target.getAttribute(Attributes.ARMOR);
            if (inst != null) {
                // The modifier id is built from the technique name, lowercased, with every
                // non-alphanumeric character turned into an underscore; "Iron Rend" becomes
                // shattered_iron_rend. Removing that id first makes a repeat from the same
                // technique replace its modifier, while different techniques stack.
                net.minecraft.resources.ResourceLocation id = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                    "sundered_firmament",
                    "shattered_" + def.name().toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z0-9]", "_"));
                inst.removeModifier(id);
                // ADD_MULTIPLIED_TOTAL with -shatter scales the final armour value; shatter 0.3
                // removes 30% of it.
                inst.addTransientModifier(new AttributeModifier(id, -shatter,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        }

        // Echo - the same blow again, after a beat.
        double echo = def.modAt("echo", tier);
        if (echo > 0) {
            // The target and damage are captured for the lambda. runDelayed runs it once the
            // server tick count passes 20 ticks from now, and it does nothing if the target has
            // died by then.
            LivingEntity echoTarget = target;
            double echoDamage = dmg * echo;
            DELAYED.add(Map.entry(
                level.getServer().getTickCount() + 20,
                () -> {
                    if (echoTarget.isAlive()) {
                        echoTarget.hurt(level.damageSources().indirectMagic(player, player), (float) echoDamage);
                    }
                }));
        }

        // Reap - essence stolen from a player target, rather than life (which is taken by lifesteal).
        double reap = def.modAt("reap_essence", tier);
        // Only player targets lose essence. Up to reap × 20 is taken, limited by what they hold,
        // and the caster receives 60%; reap 1.5 takes up to 30 and gives 18. The caster's gain is
        // sent by the sync at the end of cast.
        if (reap > 0 && target instanceof ServerPlayer) {
            dev.renlarix.data.CultivatorData vd = target.getData(ModAttachments.CULTIVATOR);
            double taken = Math.min(vd.getEssence(), reap * 20.0);
            if (taken > 0) {
                vd.addEssence(-taken);
                player.getData(ModAttachments.CULTIVATOR).addEssence(taken * 0.6); // not all survives the transfer
                CultivationSync.sync((ServerPlayer) target);
            }
        }

        // Disarmament - the target drops what it holds.
        if (def.modAt("disarm", tier) > 0 && target instanceof net.minecraft.world.entity.Mob mob
                && !mob.getMainHandItem().isEmpty() && level.random.nextDouble() < 0.35) {
            // This happens only for a mob holding something in its main hand, with a 35% chance. A
            // copy of the stack is dropped before the hand is cleared.
            mob.spawnAtLocation(mob.getMainHandItem().copy());
            mob.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }

        // Terrain scar - snow or fire around the target's feet.
        double scar = def.modAt("terrain_scar", tier);
        if (scar > 0) {
            // This scans the 3×3 cells at the target's foot level and changes only air cells that
            // sit on a solid block. The frost path always places snow; any other path sets fire in
            // each cell with a 40% chance.
            BlockPos below = target.blockPosition();
            for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
                BlockPos at = below.offset(dx, 0, dz);
                if (level.getBlockState(at).isAir() && level.getBlockState(at.below()).isSolid()) {
                    if (def.path().equals("frost")) level.setBlockAndUpdate(at, net.minecraft.world.level.block.Blocks.SNOW.defaultBlockState());
                    else if (level.random.nextDouble() < 0.4) level.setBlockAndUpdate(at, net.minecraft.world.level.block.Blocks.FIRE.defaultBlockState());
                }
            }
        }

        // Poison
        double poison = def.modAt("poison", tier);
        // Poison lasts 80 ticks plus 20 per tier, with amplifier equal to the modifier minus one.
        if (poison > 0) target.addEffect(new MobEffectInstance(MobEffects.POISON, 80 + tier * 20, (int) poison - 1));

        // Blindness is fixed at amplifier 0; only its length grows with the tier.
        if (def.modAt("blind", tier) > 0) target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60 + tier * 20, 0));

        // Knockback / Pull - move the target
        double pull = def.modAt("pull", tier);
        if (pull > 0) {
            // Pull wins over knockback. The vector toward the caster is normalised and scaled, so
            // its horizontal length is about pull; its vertical part is damped to 0.3 and lifted
            // by 0.1. hurtMarked flags the entity so the new velocity is sent to clients.
            Vec3 toCaster = player.position().subtract(target.position()).normalize().scale(pull);
            target.push(toCaster.x, toCaster.y * 0.3 + 0.1, toCaster.z);
            target.hurtMarked = true;
        } else {
            double kb = def.modAt("knockback", tier);
            if (kb > 0) {
                // Knockback pushes away from the caster with a fixed upward 0.3, whatever the
                // pitch.
                Vec3 away = target.position().subtract(player.position()).normalize().scale(kb);
                target.push(away.x, 0.3, away.z);
                target.hurtMarked = true;
            }
        }
    }

    /** Chain arcs hop the strike from the first target to nearby victims. */
    private static void applyChain(ServerPlayer player, TechniqueDefinition def, LivingEntity first,
                                   double dmg, ServerLevel level, int tier) {
        // The arc count comes from the chain modifier truncated to an integer. A zero count
        // returns before the mastery bonus is added.
        int chain = (int) def.modAt("chain", tier);
        if (chain <= 0) return;
        // Mastery adds extra arcs only to a technique that already chains.
        chain += TechniqueDefinition.masteryExtraChain(tier);
        // The search box is the first victim's bounding box grown by chain_range, default 5.
        // Victims are taken in the order the level query returns them.
        double reach = def.mod("chain_range", 5);
        int arced = 0;
        for (LivingEntity extra : level.getEntitiesOfClass(LivingEntity.class,
                first.getBoundingBox().inflate(reach), e -> e != player && e != first && e.isAlive())) {
            if (arced >= chain) break;
            // Each arced victim takes 60% of the first victim's damage. applyOnHit is not run for
            // them.
            extra.hurt(level.damageSources().indirectMagic(player, player), (float) (dmg * 0.6));
            // A line of sparks between the two, so the arc reads.
            for (double t = 0; t <= 1.0; t += 0.15) {
                // Sparks are placed at steps of 0.15 of the way from the first victim to each
                // arced victim.
                Vec3 p = first.position().lerp(extra.position(), t);
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, p.x, p.y + 1, p.z, 1, 0, 0, 0, 0);
            }
            arced++;
        }
    }

    /** Does the player meet a technique's arms requirement right now? */
    private static boolean meetsRequirement(ServerPlayer player, String requirement) {
        // Only the main hand counts. "sword" and "blade" accept a SwordItem or anything in the
        // swords tag. "any_weapon" accepts swords, axes and tridents by item class only. Any other
        // requirement string passes.
        ItemStack held = player.getMainHandItem();
        return switch (requirement) {
            case "sword", "blade" -> held.getItem() instanceof net.minecraft.world.item.SwordItem
                || held.is(net.minecraft.tags.ItemTags.SWORDS);
            case "unarmed" -> held.isEmpty();
            case "any_weapon" -> held.getItem() instanceof net.minecraft.world.item.SwordItem
                || held.getItem() instanceof net.minecraft.world.item.AxeItem
                || held.getItem() instanceof net.minecraft.world.item.TridentItem;
            default -> true;
        };
    }

    /**
     * The messages follow the same cases as meetsRequirement; the default text covers any string
     * without a case.
     */
    private static String requirementMessage(TechniqueDefinition def, String requirement) {
        return switch (requirement) {
            case "sword", "blade" -> def.name() + " needs a blade in hand. Any sword will do, or condense a Qi Sword of your own.";
            case "unarmed" -> def.name() + " needs an empty hand.";
            case "any_weapon" -> def.name() + " needs a weapon in hand.";
            default -> def.name() + " cannot be used like this.";
        };
    }

    /** Does the technique's path align with the equipped scripture's path? */
    private static boolean pathAligned(CultivatorData data, TechniqueDefinition def) {
        // A neutral path on either the technique or the scripture never aligns, and neither does a
        // scripture id with no loaded definition.
        if (def.path().equals("neutral")) return false;
        ScriptureDefinition sc = ScriptureManager.get(data.getScriptureId());
        if (sc == null || sc.path().equals("neutral")) return false;
        return sc.path().equals(def.path());
    }

    // ---- Stances ----

    private static TechniqueDefinition stanceDef(CultivatorData data) {
        // An empty stance id means no stance. A non-empty id with no definition also yields null,
        // which the three multipliers below treat as 1.0.
        return data.getStance().isEmpty() ? null : TechniqueManager.get(data.getStance());
    }

    /**
     * A stance without stance_power leaves power unchanged. With 1.3, every cast's multiplier
     * rises by 30% while the stance is held.
     */
    private static double stancePowerMult(CultivatorData data) {
        TechniqueDefinition st = stanceDef(data);
        return st == null ? 1.0 : st.mod("stance_power", 1.0);
    }

    /**
     * Read in cast's cost product, so the stance in force when a cast begins sets its price,
     * including a stance's own toggling cast.
     */
    private static double stanceCostMult(CultivatorData data) {
        TechniqueDefinition st = stanceDef(data);
        return st == null ? 1.0 : st.mod("stance_cost", 1.0);
    }

    /**
     * Read in cast's cooldown product; a stance without stance_cooldown leaves cooldowns
     * unchanged.
     */
    private static double stanceCooldownMult(CultivatorData data) {
        TechniqueDefinition st = stanceDef(data);
        return st == null ? 1.0 : st.mod("stance_cooldown", 1.0);
    }

    // ---- Execution ----

    /** The caster's colour, from the scripture's path and the technique's path. */
    private static org.joml.Vector3f casterColour(ServerPlayer player, TechniqueDefinition def) {
        // A caster with no loaded scripture passes an empty path to the palette.
        dev.renlarix.data.ScriptureDefinition sc = dev.renlarix.data.ScriptureManager.get(
            player.getData(dev.renlarix.core.ModAttachments.CULTIVATOR).getScriptureId());
        return PathPalette.forCaster(sc == null ? "" : sc.path(), def.path());
    }

    /**
     * Carries out the technique once cast has committed its cost. A branch that ends early with
     * break skips the rest of its own case only.
     */
    private static void execute(ServerPlayer player, TechniqueDefinition def, double mult, int tier, String id) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        ServerLevel level = player.serverLevel();
        Vec3 look = player.getLookAngle();
        Vec3 eye = player.getEyePosition();

        // Arts that grow with practice scale with use, up to 4.6 times their base power.
        double growth = 1.0;
        // Growth is read from the "grows" modifier at tier 0 and counts uses recorded before this
        // cast. Example: 560 uses give 2.0, and 2016 or more reach the cap of 4.6.
        if (def.modAt("grows", 0) > 0) growth = 1.0 + Math.min(3.6, data.usesOf(id) / 560.0);
        // This power value feeds every branch except "heal", which uses the base power times mult.
        double power = def.power() * mult * growth * RealmScaling.techniqueMultiplier(data);

        switch (def.category()) {
            // The same branch serves plain and forbidden strikes; the category is checked again
            // where they differ.
            case "strike", "forbidden" -> {
                // The strike's form decides spread, target count and focus.
                StrikeForms.Form form = StrikeForms.formOf(def);
                Vec3 end = eye.add(look.scale(def.range()));
                // Victims are found in an axis-aligned box spanning eye to range end, grown by the
                // form's spread plus 0.2 per tier. Entities beside the line of sight can therefore
                // be hit.
                AABB box = new AABB(eye, end).inflate(form.spread + tier * 0.2);
                int hits = 0;
                // Victims come in the query's order, and the loop stops once form.targets have
                // been hit.
                for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, box, e -> e != player && e.isAlive())) {
                    if (hits >= form.targets) break;
                    // Each victim's damage is power × form.focus × a per-target context
                    // multiplier. That figure is both dealt and passed to the on-hit and arrival
                    // hooks.
                    double situational = power * form.focus * TechniqueContext.multiplier(player, def, target, tier);
                    target.hurt(level.damageSources().indirectMagic(player, player), (float) situational);
                    applyOnHit(player, def, target, situational, tier, level);
                    BattleIntent.onHit(player, def, target);
                    Observation.suffered(target, player, def, id);
                    double mad = def.modAt("madness", tier);
                    if (mad > 0) Madness.gained(player, mad, def.name());
                    // While the caster's "stores" passive is active, each hit charges 3.0.
                    if (ArtifactEffects.passive(player, "stores") > 0) {
                        TreasureVerbs.charge(player, 3.0);
                    }
                    StrikeForms.onArrival(level, player, def, target, form, situational);
                    // Innate physique lifesteal heals the caster on each hit.
                    double innateDrain = PhysiqueEffects.modifier(data, "lifesteal");
                    // The physique lifesteal heals from base power rather than the per-target
                    // damage.
                    if (innateDrain > 0) player.heal((float) (power * innateDrain));
                    // Chains arc from the first target hit.
                    if (hits == 0) applyChain(player, def, target, situational, level, tier);
                    // Forbidden strikes wither the target unless the art already withers.
                    if (def.category().equals("forbidden")) {
                        // Forbidden wither lasts 60 ticks at amplifier equal to the tier, and only
                        // for arts with no wither modifier of their own.
                        if (def.modAt("wither", tier) == 0) target.addEffect(new MobEffectInstance(MobEffects.WITHER, 60, tier));
                    }
                    hits++;
                }

                // Vfx trail
                ParticleOptions trail = def.category().equals("forbidden") ? ModParticles.KARMA_EMBER.get() : TechniqueVisuals.trail(def);
                // Density and spread come from realm and tier. Particle bursts are placed every
                // 0.4 blocks, so a range of 10 gives 25 bursts.
                int density = TechniqueVisuals.trailDensity(def, data.getRealm(), tier);
                double spread = TechniqueVisuals.trailSpread(def, data.getRealm());
                for (double t = 0; t < def.range(); t += 0.4) {
                    Vec3 p = eye.add(look.scale(t));
                    level.sendParticles(trail, p.x, p.y, p.z, density, spread, spread, spread, 0.01);
                }

                // Canon verbs - seize
                if (def.modAt("seize", tier) > 0) {
                    // Seize runs once per cast, whether or not anything was hit.
                    CanonVerbs.seize(player, def, tier, power);
                }

                // Shaped attacks - a glyph in the caster's colour; seals are hurled toward
                // the landing point and release a burst.
                String glyph = def.glyph();
                if (!glyph.isEmpty()) {
                    org.joml.Vector3f colour = casterColour(player, def);
                    float gs = TechniqueVisuals.glyphScale(def, data.getRealm(), tier);
                    // The glyph starts 0.9 blocks ahead of the eyes and 0.15 lower. Seals land at
                    // 85% of the range.
                    Vec3 palm = eye.add(look.scale(0.9)).subtract(0, 0.15, 0);
                    Vec3 land = eye.add(look.scale(def.range() * 0.85));
                    switch (glyph) {
                        case "seal" -> {
                            TechniqueVfx.hurledSeal(level, palm, land, colour, gs);
                            // The release reaches 60% of the range but never less than 3.0.
                            TechniqueVfx.release(level, palm, look, Math.max(3.0, def.range() * 0.6), colour, 1.5f);
                        }
                        case "arc" -> TechniqueVfx.arc(level, palm.add(look.scale(1.2)), look, 1.4 * gs, colour, 1.4f * gs);
                        case "ring" -> {
                            TechniqueVfx.ring(level, player.position(), 2.4 * gs, colour, 1.5f * gs);
                            // The glyph's rotation follows game time modulo 360, scaled faster at
                            // higher tiers, so successive casts show it turned differently.
                            TechniqueVfx.glyph(level, player.position(), 1.6 + tier * 0.35, colour, 1.4f,
                                level.getGameTime() % 360 * 0.05f * (1 + tier * 0.2f));
                        }
                        case "pillar" -> TechniqueVfx.pillar(level, player.position(), 1.1 * gs, 2.6 * gs, colour, 1.4f * gs);
                        case "eye" -> TechniqueVfx.eye(level, eye.add(look.scale(1.4)), look, 0.9 * gs, colour, 1.3f * gs);
                        default -> TechniqueVfx.seal(level, palm, look, 0.7 * gs, colour, 1.2f * gs);
                    }
                }

                // Terrain - a strike that hits no one lands on the ground instead.
                if (hits == 0) TerrainImpact.onImpact(player, def, eye, look);

                // Hit impact
                if (hits > 0) {
                    // The impact burst sits at 60% of the range, not at any victim. Its particle
                    // count is 8 + density × 4.
                    Vec3 impact = eye.add(look.scale(def.range() * 0.6));
                    level.sendParticles(TechniqueVisuals.impact(def), impact.x, impact.y, impact.z, 8 + density * 4, 0.4 + spread, 0.4 + spread, 0.4 + spread, 0.05);
                }
                // Volume depends on realm; pitch depends on tier and realm.
                level.playSound(null, player.blockPosition(), TechniqueVisuals.castSound(def), SoundSource.PLAYERS,
                    TechniqueVisuals.castVolume(def, data.getRealm()), TechniqueVisuals.castPitch(def, tier, data.getRealm()));

                // Spectacle scaling - dense casts burst and push nearby entities away.
                if (density >= 20) {
                    // A density of 20 or more triggers this. Integer division sets the explosion
                    // count, so density 24 gives 2. The push radius is 2.5 + density × 0.05, which
                    // is 3.5 at density 20, and it moves every living entity but the caster.
                    level.sendParticles(ParticleTypes.EXPLOSION, eye.x, eye.y, eye.z, 1 + density / 24, 0.3, 0.3, 0.3, 0);
                    level.sendParticles(ParticleTypes.GUST, player.getX(), player.getY() + 0.2, player.getZ(), 2 + density / 20, 0.6, 0.1, 0.6, 0.02);
                    for (LivingEntity near : level.getEntitiesOfClass(LivingEntity.class,
                            player.getBoundingBox().inflate(2.5 + density * 0.05), e -> e != player)) {
                        Vec3 away = near.position().subtract(player.position()).normalize();
                        near.push(away.x * 0.12, 0.05, away.z * 0.12);
                        near.hurtMarked = true;
                    }
                }

                // Forbidden consequences
                if (def.category().equals("forbidden")) {
                    // These costs land once per forbidden cast, even one that hit nothing. A name
                    // containing "sacrifice" pays the blood-sacrifice price instead.
                    data.addQiPurity(-QiPurity.FORBIDDEN_COST);
                    dev.renlarix.cultivation.LifeEssence.spend(player,
                        def.name().toLowerCase(Locale.ROOT).contains("sacrifice") ? LifeEssence.BLOOD_SACRIFICE : LifeEssence.FORBIDDEN_CAST,
                        "Forbidden arts are paid for in years.");
                    // Added deviation feeds the (1 + deviation) factor in cast's cost, so 0.05
                    // makes later casts 5% dearer.
                    data.addDeviation(0.05);
                    dev.renlarix.cultivation.KarmaSystem.add(player, KarmaSystem.FORBIDDEN_CAST,
                        "Forbidden arts are not practised unobserved.");
                }
                if (hits == 0) {
                    player.displayClientMessage(Component.literal(def.name() + " strikes empty air.").withStyle(ChatFormatting.DARK_GRAY), true);
                }
            }

            // The first movement verb present wins in the order listed. Its break skips the blink,
            // dash, decoy and sound below.
            case "movement" -> {
                // Canon movement verbs take over outright
                if (def.modAt("stele_step", tier) > 0) { MovementVerbs.steleStep(player, def, tier); break; }
                if (def.modAt("soar", tier) > 0) { MovementVerbs.soar(player, def, power, tier); break; }
                if (def.modAt("mistwalk", tier) > 0) { MovementVerbs.mistwalk(player, def, tier); break; }
                if (def.modAt("shadow_step", tier) > 0) { MovementVerbs.shadowStep(player, def, tier); break; }
                if (def.modAt("waterstride", tier) > 0) { MovementVerbs.waterstride(player, def, tier); break; }
                if (def.modAt("earth_shed", tier) > 0) { MovementVerbs.earthShed(player, def, tier); break; }
                Vec3 from = player.position();
                double blink = def.modAt("blink", tier);
                if (blink > 0) {
                    // Teleport along look, up to `blink` blocks, stopping at the first non-air block
                    Vec3 dest = from;
                    // Probes run every half block from 1.0 up to the blink distance and need both
                    // the probe block and the block above it to be air. The first obstruction
                    // stops the search, so an immediately blocked path leaves the caster where
                    // they stood, with the particles still shown.
                    for (double t = 1.0; t <= blink; t += 0.5) {
                        Vec3 probe = from.add(look.scale(t));
                        BlockPos bp = BlockPos.containing(probe);
                        if (level.getBlockState(bp).isAir() && level.getBlockState(bp.above()).isAir()) {
                            dest = probe;
                        } else break;
                    }
                    player.teleportTo(dest.x, dest.y, dest.z);
                    player.resetFallDistance();
                    level.sendParticles(ParticleTypes.REVERSE_PORTAL, from.x, from.y + 1, from.z, 40, 0.3, 0.6, 0.3, 0.05);
                    level.sendParticles(ParticleTypes.PORTAL, dest.x, dest.y + 1, dest.z, 40, 0.3, 0.6, 0.3, 0.05);
                } else {
                    // Dash forward
                    double lift = def.modAt("ascend", tier);
                    // The dash replaces the current velocity rather than adding to it. Power 10
                    // gives a speed of 1.9 along the look, plus an upward 0.25 + ascend × 0.35.
                    player.setDeltaMovement(look.scale(1.1 + power * 0.08).add(0, 0.25 + lift * 0.35, 0));
                    player.hurtMarked = true;
                    player.resetFallDistance();
                    level.sendParticles(TechniqueVisuals.trail(def), from.x, from.y, from.z, 30, 0.3, 0.1, 0.3, 0.05);
                }
                // Decoy - turn invisible, and nearby mobs stop targeting the caster.
                if (def.modAt("decoy", tier) > 0) {
                    // Invisibility lasts 40 ticks plus 20 per decoy point, with its particles and
                    // icon hidden.
                    player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY,
                        (int) (40 + def.modAt("decoy", tier) * 20), 0, false, false));
                    level.sendParticles(ParticleTypes.POOF, from.x, from.y + 1, from.z, 50, 0.4, 0.8, 0.4, 0.02);
                    for (LivingEntity hunter : level.getEntitiesOfClass(LivingEntity.class,
                            player.getBoundingBox().inflate(12),
                            e -> e instanceof net.minecraft.world.entity.Mob)) {
                        net.minecraft.world.entity.Mob mob = (net.minecraft.world.entity.Mob) hunter;
                        // Only mobs within 12 blocks that currently target the caster lose that
                        // target.
                        if (mob.getTarget() == player) mob.setTarget(null);
                    }
                }
                // This uses the two-argument castPitch, without realm.
                level.playSound(null, player.blockPosition(), TechniqueVisuals.castSound(def), SoundSource.PLAYERS, 0.8f,
                    TechniqueVisuals.castPitch(def, tier));
            }

            case "defense" -> {
                // Sky canopy takes over outright.
                if (def.modAt("sky_canopy", tier) > 0) {
                    CanonVerbs.skyCanopy(player, def, tier, power); break;
                }
                // The buff length is 100 ticks plus 40 per tier plus 20 per duration point; tier 2
                // with duration 3 gives 240.
                int dur = (int) (100 + tier * 40 + def.modAt("duration", tier) * 20);
                // Resistance grows with mastery tier, capped at amplifier 3.
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, dur, (int) Math.min(3, tier + 1 + def.modAt("resistance", tier))));
                // Absorption's amplifier is tier plus the absorption modifier, with no cap, unlike
                // resistance.
                player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, dur, (int) (tier + def.modAt("absorption", tier))));
                if (def.modAt("fire_immunity", tier) > 0) player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, dur, 0));
                if (def.modAt("regen", tier) > 0) player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, dur, (int) def.modAt("regen", tier) - 1));
                // Reflect halo
                if (def.modAt("reflect", tier) > 0) {
                    // Reflect deals the flat modifier value as magic damage to every other living
                    // entity within 4 blocks, allies included. Power does not scale it.
                    for (LivingEntity near : level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(4), e -> e != player && e.isAlive())) {
                        near.hurt(level.damageSources().magic(), (float) def.modAt("reflect", tier));
                    }
                }
                level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1, player.getZ(), 40, 0.6, 0.8, 0.6, 0.02);
                level.playSound(null, player.blockPosition(), SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.5f, 1.8f);
            }

            case "eye" -> {
                // Eye verbs take over outright.
                if (def.modAt("pierce_stone", tier) > 0) {
                    // Eye verbs are checked in order, and the first present replaces the reveal
                    // below.
                    EyeVerbs.pierceStone(player, def, tier); break;
                }
                if (def.modAt("petrify", tier) > 0) {
                    EyeVerbs.petrify(player, def, tier, power); break;
                }
                if (def.modAt("read_target", tier) > 0) {
                    EyeVerbs.read(player, def, tier); break;
                }
                if (def.modAt("see_truth", tier) > 0) {
                    EyeVerbs.seeTruth(player, def, tier); break;
                }
                // Reveal - night vision for the caster, a glow on everything nearby.
                int dur = 200 + tier * 100;
                // The reveal lasts 200 ticks plus 100 per tier, with the night-vision particles
                // hidden.
                player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, dur, 0, false, false));
                // The radius is twice the range plus 4 per tier. Dispel strips invisibility,
                // including what a decoy grants.
                for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(def.range() * 2.0 + tier * 4), e -> e != player)) {
                    target.addEffect(new MobEffectInstance(MobEffects.GLOWING, dur, 0));
                    if (def.modAt("expose", tier) > 0) target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, dur, (int) def.modAt("expose", tier) - 1));
                    if (def.modAt("dispel", tier) > 0) target.removeEffect(MobEffects.INVISIBILITY);
                }
                level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.7f, 1.6f);
            }

            // DemonSealingHexes.cast returns true when it handled the art itself, which ends this
            // case.
            case "hex" -> {
                // Demon-sealing hexes handle their own arts.
                if (DemonSealingHexes.cast(player, def, tier, power)) break;
                // Life-and-death hex.
                if (def.modAt("life_death_hex", tier) > 0) {
                    // The life-and-death hex gets power scaled by the caster's hex sequence
                    // multiplier.
                    CanonVerbs.lifeDeathHex(player, def, tier,
                        power * DemonSealingHexes.sequenceMultiplier(data));
                    break;
                }
                // Base 60 ticks plus 30 per tier, then 20 per duration point; tier 1 with duration
                // 2 gives 130 ticks.
                int dur = 60 + tier * 30;
                int hexDur = (int) (dur + def.modAt("duration", tier) * 20);
                // Every other living entity within the range of the caster's box is hexed, with no
                // target cap.
                for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(def.range()), e -> e != player && e.isAlive())) {
                    // Root: a harsher slow, no jumping and a halt to horizontal movement.
                    int root = (int) def.modAt("root", tier);
                    // Rooting raises slowness to amplifier 6 + root. Jump strength is cut to nothing
                    // for the hex's duration, and horizontal speed is cleared right away.
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, hexDur, root > 0 ? 6 + root : 5));
                    // Weakness takes the tier as its amplifier, so tier 0 gives Weakness I.
                    target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, hexDur, tier));
                    if (root > 0) {
                        // Jump is cut through the shared DELAYED queue, and horizontal velocity is
                        // zeroed while vertical velocity is kept.
                        root(level, target, hexDur);
                        target.setDeltaMovement(0, target.getDeltaMovement().y, 0);
                    }
                    // Silence is Mining Fatigue, at amplifier equal to the modifier minus one.
                    if (def.modAt("silence", tier) > 0) target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, hexDur, (int) def.modAt("silence", tier) - 1));
                    // Levitation lasts the modifier's value in seconds, not hexDur.
                    if (def.modAt("levitate", tier) > 0) target.addEffect(new MobEffectInstance(MobEffects.LEVITATION, (int) (def.modAt("levitate", tier) * 20), 0));
                    if (def.modAt("blind", tier) > 0) target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, hexDur, 0));
                    if (def.modAt("wither", tier) > 0) target.addEffect(new MobEffectInstance(MobEffects.WITHER, hexDur, (int) def.modAt("wither", tier) - 1));
                    level.sendParticles(TechniqueVisuals.impact(def), target.getX(), target.getY() + 1, target.getZ(), 12, 0.3, 0.5, 0.3, 0.01);
                    // The art's seal marks each target.
                    if (!def.glyph().isEmpty()) TechniqueVfx.seal(level,
                        target.position().add(0, target.getBbHeight() * 0.6, 0), look,
                        0.8, casterColour(player, def), 1.3f);
                }
                // Played once per cast, at the caster, whatever the number of targets.
                level.playSound(null, player.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 0.35f, 1.4f);
            }

            case "domain" -> {
                // Myriad self takes over outright.
                if (def.modAt("myriad_self", tier) > 0) {
                    // Myriad self replaces the domain entirely.
                    CanonVerbs.myriadSelf(player, def, tier); break;
                }
                // Domain / sphere of influence
                DomainManager.start(player, def, id, mult, tier);
                // The ring's radius equals the technique's range.
                TechniqueVfx.ring(level, player.position(), def.range(),
                    casterColour(player, def), 1.6f);
                player.sendSystemMessage(Component.literal(
                    DomainLaws.describe(DomainLaws.lawOf(def))).withStyle(ChatFormatting.GOLD));
                // The domain strikes the ground beneath the caster.
                TerrainImpact.onImpact(player, def, player.position().add(0, 1, 0), new Vec3(0, -1, 0));
                // Every plain domain cast sends both the law description and this line as chat
                // messages.
                player.sendSystemMessage(Component.literal("You unfurl " + def.name() + ".").withStyle(ChatFormatting.AQUA));
                level.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0f, 1.1f);
            }

            case "stance" -> {
                // Consume mountain takes over outright.
                if (def.modAt("consume_mountain", tier) > 0) {
                    CanonVerbs.consumeMountain(player, def, tier); break;
                }
                // Stance - activates until cancelled; the power multiplier is applied in stancePowerMult
                CultivatorData cultivator = player.getData(ModAttachments.CULTIVATOR);
                // The cast's cost already used the previous stance's multiplier. The new stance
                // affects cast only from the next use.
                if (id.equals(cultivator.getStance())) {
                    // A second use drops the stance.
                    cultivator.setStance("");
                    player.displayClientMessage(Component.literal("You drop " + def.name() + ".").withStyle(ChatFormatting.GRAY), true);
                } else {
                    cultivator.setStance(id);
                    player.displayClientMessage(Component.literal("You settle into " + def.name() + ".").withStyle(ChatFormatting.GOLD), true);
                }
                level.playSound(null, player.blockPosition(), SoundEvents.ARMOR_EQUIP_LEATHER.value(), SoundSource.PLAYERS, 0.8f, 1.2f);
            }

            case "transformation" -> {
                // Shaped transformations follow their own rules.
                if (dev.renlarix.cultivation.TransformationVerbs.shapeOf(def) != null) {
                    // enter returns refusal text or null. A refusal leaves the essence and
                    // cooldown already spent.
                    String refusal = dev.renlarix.cultivation.TransformationVerbs.enter(
                        player, def, id, tier);
                    if (refusal != null) {
                        player.displayClientMessage(Component.literal(refusal)
                            .withStyle(ChatFormatting.GRAY), true);
                    }
                    break;
                }
                // Transformation - the listed buffs applied together
                int dur = def.durationTicks() + tier * 60;
                // The three-argument modAt defaults to 1, so an absent strength still gives
                // Strength I; strength 2 gives Strength II.
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, dur, (int) def.modAt("strength", tier, 1) - 1));
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, dur, (int) def.modAt("swiftness", tier, 1) - 1));
                // Resistance applies only when the modifier is present, then defaults to amplifier
                // 0.
                if (def.modAt("resistance", tier) > 0) player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, dur, (int) def.modAt("resistance", tier, 1) - 1));
                if (def.modAt("fire_immunity", tier) > 0) player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, dur, 0));
                // Health Boost is always applied, at amplifier 0 when vitality is absent.
                player.addEffect(new MobEffectInstance(MobEffects.HEALTH_BOOST, dur, (int) def.modAt("vitality", tier, 1) - 1));
                level.sendParticles(ParticleTypes.FLASH, player.getX(), player.getY() + 1, player.getZ(), 6, 0.3, 0.5, 0.3, 0);
                level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, player.getX(), player.getY() + 1, player.getZ(), 80, 0.5, 1.0, 0.5, 0.06);
                level.playSound(null, player.blockPosition(), SoundEvents.ENDER_DRAGON_FLAP, SoundSource.PLAYERS, 1.0f, 1.3f);
                player.sendSystemMessage(Component.literal("Your shape gives way to " + def.name() + ".").withStyle(ChatFormatting.LIGHT_PURPLE));
            }

            case "support" -> {
                // Consume mountain takes over outright.
                if (def.modAt("consume_mountain", tier) > 0) {
                    CanonVerbs.consumeMountain(player, def, tier); break;
                }
                // Cicada mark takes over outright.
                if (def.modAt("cicada_mark", tier) > 0) {
                    CanonVerbs.cicadaMark(player, def, tier); break;
                }
                // Support - stackable benefits; essence gain scales with the cast multiplier
                CultivatorData cultivator = player.getData(ModAttachments.CULTIVATOR);
                // Essence gain is multiplied by mult, so mastery, stance, alignment and
                // concealment all scale it. The other support values are used as read.
                double essence = def.modAt("essence_gain", tier) * mult;
                double purge = def.modAt("purge_deviation", tier);
                double regen = def.modAt("regen_mult", tier);
                double bt = def.modAt("breakthrough_bonus", tier);

                if (essence > 0) cultivator.addEssence(essence);
                if (purge > 0) cultivator.addDeviation(-purge);
                // The regen buff and the breakthrough boost both last the technique's
                // durationTicks.
                if (regen > 0) cultivator.grantRegenBuff(regen, def.durationTicks());
                if (bt > 0) cultivator.grantBreakthroughBoost(bt, def.durationTicks());

                level.sendParticles(ParticleTypes.HAPPY_VILLAGER, player.getX(), player.getY() + 1, player.getZ(), 40, 0.5, 0.8, 0.5, 0.02);
                level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 0.9f, 1.0f);

                StringBuilder sb = new StringBuilder(def.name() + ":");
                if (essence > 0) sb.append(String.format(" +%.0f essence", essence));
                // Purge is a fraction, shown as a percentage; 0.15 reads "-15% deviation".
                if (purge > 0) sb.append(String.format(" -%.0f%% deviation", purge * 100));
                if (regen > 0) sb.append(String.format(" x%.1f regen", regen));
                if (bt > 0) sb.append(String.format(" +%.0f%% breakthrough", bt * 100));
                player.sendSystemMessage(Component.literal(sb.toString()).withStyle(ChatFormatting.AQUA));
            }

            case "soul" -> {
                // Karma relocation: passes karma to the first living target in the line of sight.
                if (id.equals("sundered_firmament:ri_karma_relocation")) {
                    LivingEntity victim = level.getEntitiesOfClass(LivingEntity.class,
                            new net.minecraft.world.phys.AABB(eye, eye.add(look.scale(def.range()))).inflate(2),
                            e -> e != player && e.isAlive()).stream().findFirst().orElse(null);
                    if (victim == null) {
                        player.displayClientMessage(Component.literal("There is no one to take it.")
                            .withStyle(ChatFormatting.GRAY), true);
                        break;
                    }
                    dev.renlarix.cultivation.KarmaSystem.relocate(player, victim);
                    break;
                }
                // A ranged soul strike along the look direction; reaching no one does nothing.
                Vec3 send = eye.add(look.scale(def.range()));
                // The soul box is grown by 1.4 plus 0.2 per tier. Unlike strikes there is no
                // target cap, so every living entity inside is struck.
                AABB soulBox = new AABB(eye, send).inflate(1.4 + tier * 0.2);
                boolean hit = false;
                for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, soulBox, e -> e != player && e.isAlive())) {
                    // Situational multipliers apply to soul damage too.
                    double soulPower = power * TechniqueContext.multiplier(player, def, target, tier);
                    // Soul damage comes first, and then the on-hit modifiers run with the same
                    // figure.
                    SoulDamage.deal(player, target, soulPower);
                    applyOnHit(player, def, target, soulPower, tier, level);
                    // A target dead after the soul damage counts as a soul kill for karma.
                    if (!target.isAlive()) dev.renlarix.cultivation.KarmaSystem.add(player, KarmaSystem.SOUL_KILL,
                        "Reaping a soul leaves a mark on the reaper.");
                    hit = true;
                }
                for (double t = 0; t < def.range(); t += 0.5) {
                    Vec3 pp = eye.add(look.scale(t));
                    // This uses the one-argument trailDensity, with bursts every half block.
                    level.sendParticles(TechniqueVisuals.trail(def), pp.x, pp.y, pp.z, TechniqueVisuals.trailDensity(def), 0.1, 0.1, 0.1, 0.01);
                }
                level.playSound(null, player.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 0.5f, 1.2f);
                if (!hit) player.displayClientMessage(Component.literal(def.name() + " finds no soul to touch.").withStyle(ChatFormatting.DARK_GRAY), true);
            }

            case "heal" -> {
                // Healing is base power times mult, without growth or realm scaling.
                float heal = (float) (def.power() * mult);
                player.heal(heal);
                // Cleanse removes a fixed list of five effects and puts out fire.
                if (def.modAt("cleanse", tier) > 0) {
                    player.removeEffect(MobEffects.POISON);
                    player.removeEffect(MobEffects.WITHER);
                    player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
                    player.removeEffect(MobEffects.WEAKNESS);
                    player.removeEffect(MobEffects.BLINDNESS);
                    player.clearFire();
                }
                double purge = def.modAt("purge_deviation", tier);
                if (purge > 0) player.getData(ModAttachments.CULTIVATOR).addDeviation(-purge);
                // Regeneration lasts 100 ticks plus 20 per duration point.
                if (def.modAt("regen", tier) > 0) player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, (int) (100 + def.modAt("duration", tier) * 20), (int) def.modAt("regen", tier) - 1));
                // Heal nearby allies with aura
                for (LivingEntity ally : level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(def.range()), e -> e instanceof Player && e != player)) {
                    // Only other players within range receive 60% of the caster's heal; non-player
                    // allies get nothing.
                    ally.heal(heal * 0.6f);
                }
                level.sendParticles(ParticleTypes.HEART, player.getX(), player.getY() + 1, player.getZ(), 12, 0.4, 0.6, 0.4, 0.02);
                level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.8f, 0.9f);
            }

            default -> {
                // Unknown categories report back rather than crashing
                player.displayClientMessage(Component.literal(def.name() + " has no effect implemented for category '" + def.category() + "'."), true);
            }
        }
    }

    /** Runs the delayed tasks that are due; called from the server tick. */
    public static void runDelayed(int tick) {
        // Due tasks are collected during removeIf and run afterwards, so a task that schedules
        // another cannot change the list while it is being walked. ArrayList.add always returns
        // true, so the predicate is exactly key <= tick.
        List<Runnable> due = new ArrayList<>();
        DELAYED.removeIf(en -> en.getKey() <= tick && due.add(en.getValue()));
        due.forEach(Runnable::run);
    }

    /** Takes the target's jump away for {@code ticks}: its jump strength is cut to nothing, then given back. */
    static void root(ServerLevel level, LivingEntity target, int ticks) {
        // An entity without a jump-strength attribute is not rooted, and no restore task is
        // scheduled for it.
        AttributeInstance jump = target.getAttribute(Attributes.JUMP_STRENGTH);
        if (jump == null) return;
        net.minecraft.resources.ResourceLocation rootId = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
            "sundered_firmament", "rooted");
        // Removing the fixed id first keeps one root modifier per target. A multiplier of -1 under
        // ADD_MULTIPLIED_TOTAL brings the final jump strength to zero.
        jump.removeModifier(rootId);
        jump.addTransientModifier(new AttributeModifier(rootId, -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        // The restore runs on the server tick count, the same clock runDelayed is given. The
        // lambda holds the attribute instance directly.
        DELAYED.add(Map.entry(level.getServer().getTickCount() + ticks, () -> jump.removeModifier(rootId)));
    }

    // ---- lifecycle ----

    public static void clear() {
        // Dropping every stored deadline makes every technique ready again.
        COOLDOWNS.clear();
        // Echoes and roots still waiting go with the server.
        DELAYED.clear();
    }
}
