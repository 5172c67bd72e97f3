/*
 * Gives a player one bloodline and grows its purity from the beast cores that bloodline accepts,
 * and turns purity into attribute bonuses, timed passive effects and a technique unlocked at a
 * high milestone. awaken and feedCore both change the CultivatorData first, then call
 * applyAttributes, then sync to the client, so the client sees the rebuilt state. tickPassives
 * reads the same data each server tick and reapplies short status effects while each passive stays
 * unlocked. applyAttributes replaces three modifiers under fixed ids, so calling it repeatedly
 * never stacks bonuses.
 */
package dev.renlarix.cultivation;

import dev.renlarix.advancement.SfTriggers;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.data.BloodlineDefinition;
import dev.renlarix.data.BloodlineManager;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.network.CultivationSync;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Bloodline runtime logic.
 *
 * Awakening gives a player a bloodline. Purity then grows by consuming the
 * beast cores the bloodline accepts, unlocking passives, attribute bonuses
 * and, at a high enough milestone, a transformation technique.
 */
public final class BloodlineSystem {

    private BloodlineSystem() {}

    /**
     * Ids for the attribute modifiers below, all in the sundered_firmament namespace.
     */
    private static ResourceLocation id(String p) {
        return ResourceLocation.fromNamespaceAndPath("sundered_firmament", p);
    }

    /**
     * Each stat keeps one fixed id, so set can remove the previous bloodline modifier before
     * adding the new one.
     */
    private static final ResourceLocation BL_HEALTH = id("bloodline_health");
    private static final ResourceLocation BL_DAMAGE = id("bloodline_damage");
    private static final ResourceLocation BL_SPEED  = id("bloodline_speed");

    // ── Awakening ────────────────────────────────────────────────────────────

    /**
     * Awaken a bloodline. Awakening a different bloodline than the one
     * carried replaces it, and the player is told so.
     */
    public static void awaken(ServerPlayer player, String bloodlineId) {
        // An unknown bloodline id returns quietly with no data, attribute or sync change.
        BloodlineDefinition def = BloodlineManager.get(bloodlineId);
        if (def == null) return;
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);

        if (data.hasBloodline()) {
            // Re-awakening the carried bloodline returns here, before awakenBloodline, so the data
            // is left as it is and no attribute or sync call runs.
            if (data.getBloodlineId().equals(bloodlineId)) {
                player.displayClientMessage(Component.literal("This bloodline already runs in you.")
                        .withStyle(ChatFormatting.GRAY), true);
                return;
            }
            // A different bloodline only gets a warning here; control then falls through to
            // awakenBloodline, which replaces the old one.
            player.sendSystemMessage(Component.literal(
                    "A foreign bloodline forces out the one you carried. The old power is lost.")
                    .withStyle(ChatFormatting.RED));
        }

        data.awakenBloodline(bloodlineId);
        // Bonuses depend on which bloodline is carried and on its purity, so they are rebuilt
        // right after the data changes.
        applyAttributes(player);

        ServerLevel level = player.serverLevel();
        level.sendParticles(ParticleTypes.DRAGON_BREATH, player.getX(), player.getY() + 1, player.getZ(),
                80, 0.4, 0.8, 0.4, 0.03);
        level.playSound(null, player.blockPosition(), SoundEvents.WARDEN_EMERGE, SoundSource.PLAYERS, 0.8f, 1.2f);
        player.sendSystemMessage(Component.literal("The " + def.name() + " awakens in your blood.")
                .withStyle(def.color()));

        CultivationSync.sync(player);
    }

    // ── Purity ───────────────────────────────────────────────────────────────

    /**
     * Feed the player a core. Consumes no items here.
     *
     * Returns true if the core was accepted.
     */
    public static boolean feedCore(ServerPlayer player, String coreId) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        if (!data.hasBloodline()) return false;
        BloodlineDefinition def = BloodlineManager.get(data.getBloodlineId());
        // A core the bloodline does not list is refused with false; because this method consumes
        // nothing, the caller decides whether to spend the item.
        if (def == null || !def.feedCores().contains(coreId)) return false;
        // Purity at or above 100 is refused before addPurity runs, so a sated player gets no
        // trigger, particles or sync.
        if (data.getBloodlinePurity() >= 100) return false; // already sated

        // The returned flag chooses between the milestone announcement and the plain progress
        // message below.
        boolean milestone = data.addPurity(def.purityPerCore());
        // The trigger gets purity truncated to an int, so 57.9 reports as 57.
        SfTriggers.fire(player, "bloodline_purity", (int) data.getBloodlinePurity());
        applyAttributes(player);

        ServerLevel level = player.serverLevel();
        level.sendParticles(ParticleTypes.FALLING_DRIPSTONE_LAVA, player.getX(), player.getY() + 1, player.getZ(),
                20, 0.3, 0.5, 0.3, 0.0);

        if (milestone) {
            // The milestone level is read from the purity as it stands after adding.
            int m = BloodlineDefinition.milestone(data.getBloodlinePurity());
            player.sendSystemMessage(Component.literal(
                    "Your bloodline deepens: " + BloodlineDefinition.milestoneName(m))
                    .withStyle(def.color(), ChatFormatting.BOLD));
            level.playSound(null, player.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.0f, 0.8f);
            // This check runs on every milestone crossed at level 3 or above, so learn can be
            // called again for a technique already known; an empty technique string means the
            // bloodline has none.
            if (m >= 3 && !def.transformationTechnique().isEmpty()) {
                data.learn(def.transformationTechnique());
                player.sendSystemMessage(Component.literal("  You can now assume its form.")
                        .withStyle(ChatFormatting.DARK_AQUA));
            }
        } else {
            // %.0f rounds half up and %% prints a literal percent sign, so 41.6 shows as
            // "Bloodline purity 42%".
            player.displayClientMessage(Component.literal(
                    String.format("Bloodline purity %.0f%%", data.getBloodlinePurity()))
                    .withStyle(ChatFormatting.GRAY), true);
        }

        CultivationSync.sync(player);
        return true;
    }

    // ── Passives & attributes ────────────────────────────────────────────────

    /** Is this passive both authored on the bloodline and unlocked by purity? */
    public static boolean hasPassive(CultivatorData data, String key) {
        if (!data.hasBloodline()) return false;
        BloodlineDefinition def = BloodlineManager.get(data.getBloodlineId());
        // A passive needs a positive magnitude on the definition and a purity milestone at least
        // as high as the one that key requires.
        if (def == null || def.passive(key) <= 0) return false;
        return BloodlineDefinition.milestone(data.getBloodlinePurity()) >= BloodlineDefinition.passiveMilestone(key);
    }

    /** Passive magnitude, 0 if not unlocked. */
    public static double passiveValue(CultivatorData data, String key) {
        // Goes through hasPassive, so a passive that is defined but still locked yields 0.
        if (!hasPassive(data, key)) return 0.0;
        BloodlineDefinition def = BloodlineManager.get(data.getBloodlineId());
        return def == null ? 0.0 : def.passive(key);
    }

    /**
     * Run passive effects. Call from a server tick; each effect is gated by
     * its passive being unlocked.
     */
    public static void tickPassives(ServerPlayer player) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        if (!data.hasBloodline()) return;

        // These effects last a few seconds and are reapplied each tick, so they run on without a
        // break while unlocked; ambient is set and particles are off.
        if (hasPassive(data, "fire_immunity")) {
            player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 220, 0, true, false));
        }
        if (hasPassive(data, "water_breathing")) {
            player.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, 220, 0, true, false));
        }
        if (hasPassive(data, "night_vision")) {
            player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 320, 0, true, false));
        }
        if (hasPassive(data, "regeneration") && player.getHealth() < player.getMaxHealth()) {
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100,
                    (int) passiveValue(data, "regeneration") - 1, true, false));
        }
    }

    /**
     * Apply bloodline attribute bonuses. Scales with purity so partial purity
     * gives partial power.
     */
    public static void applyAttributes(ServerPlayer player) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        // These stay 0 when there is no bloodline or its definition is missing, and set then
        // removes any leftover modifiers.
        double health = 0, damage = 0, speed = 0;

        if (data.hasBloodline()) {
            BloodlineDefinition def = BloodlineManager.get(data.getBloodlineId());
            if (def != null) {
                // Bonuses scale linearly with purity: at purity 50 a full health bonus of 8 gives
                // 4.
                double frac = data.getBloodlinePurity() / 100.0;
                health = def.attributesAtFull().getOrDefault("health", 0.0) * frac;
                damage = def.attributesAtFull().getOrDefault("damage", 0.0) * frac;
                speed  = def.attributesAtFull().getOrDefault("speed", 0.0) * frac;
            }
        }

        set(player, Attributes.MAX_HEALTH, BL_HEALTH, health);
        set(player, Attributes.ATTACK_DAMAGE, BL_DAMAGE, damage);
        set(player, Attributes.MOVEMENT_SPEED, BL_SPEED, speed);
    }

    private static void set(ServerPlayer player, Holder<Attribute> attr,
                            ResourceLocation id, double value) {
        AttributeInstance inst = player.getAttribute(attr);
        if (inst == null) return;
        // The old modifier is removed first so the new value replaces it; a value of 0 leaves no
        // modifier at all. Transient modifiers are not saved with the player, so this must run
        // again to restore them.
        inst.removeModifier(id);
        if (value != 0) {
            inst.addTransientModifier(new AttributeModifier(id, value, AttributeModifier.Operation.ADD_VALUE));
        }
    }
}
