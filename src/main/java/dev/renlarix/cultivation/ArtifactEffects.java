package dev.renlarix.cultivation;

import dev.renlarix.core.ModAttachments;
import dev.renlarix.data.CultivatorData;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

/**
 * ARTIFACT FUNCTION - applies the effects of attuned artifacts carried by the player. The five stat effects
 * become attribute modifiers; every other effect is kept as a server-side passive. Every number here is read
 * from the artifact's own definition, scaled by the stack's quality and the artifact's awakening.
 */
public final class ArtifactEffects {
    private ArtifactEffects() {}

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("sundered_firmament", path);
    }

    private static final ResourceLocation A_HEALTH = id("artifact_health");
    private static final ResourceLocation A_DAMAGE = id("artifact_damage");
    private static final ResourceLocation A_SPEED = id("artifact_speed");
    private static final ResourceLocation A_ARMOR = id("artifact_armor");
    private static final ResourceLocation A_TOUGH = id("artifact_toughness");

    /** Effects beyond the five stats, per player, such as essence_per_min or gu_capacity. Held server-side. */
    private static final java.util.Map<java.util.UUID, java.util.Map<String, Double>> PASSIVES
            = new java.util.HashMap<>();

    /** Merge all attuned artifacts over their effect maps and apply the stat modifiers. */
    public static void apply(ServerPlayer player) {
        double health = 0, damage = 0, speed = 0, armor = 0, tough = 0;
        java.util.Map<String, Double> passive = new java.util.HashMap<>();

        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);

        // One quality per artifact: overlapping copies must not stack.
        java.util.Map<String, Double> best = new java.util.HashMap<>();
        java.util.Map<String, net.minecraft.world.item.ItemStack> bestStack = new java.util.HashMap<>();
        for (ItemStack stack : player.getInventory().items) {
            if (stack.isEmpty()) continue;
            String id = dev.renlarix.item.ArtifactItem.artifactIdOf(stack);
            // Only stacks with an artifact id that the player is attuned to contribute.
            if (id.isEmpty() || !data.isAttuned(id)) continue;
            double quality = dev.renlarix.item.ArtifactItem.qualityOf(stack);
            if (quality >= best.getOrDefault(id, -1.0)) {
                best.put(id, quality);
                bestStack.put(id, stack);
            }
        }
        for (var attuned : best.entrySet()) {
            var def = dev.renlarix.data.ArtifactManager.get(attuned.getKey());
            if (def == null) continue;
            // Power = the artifact's own quality, AND how awake it is - which is itself a function of
            // this exact stack, not just the artifact's id.
            double q = attuned.getValue() * ArtifactAwakening.potencyOf(
                    data, attuned.getKey(), bestStack.getOrDefault(attuned.getKey(), net.minecraft.world.item.ItemStack.EMPTY));
            for (var e : def.effects().entrySet()) {
                // Each effect value is scaled by quality times potency. For example, a health
                // effect of 10 at quality 0.8 and potency 0.725 adds 5.8.
                double v = e.getValue() * q;
                switch (e.getKey()) {
                    case "health" -> health += v;
                    case "damage" -> damage += v;
                    case "speed" -> speed += v;
                    case "armor" -> armor += v;
                    case "toughness" -> tough += v;
                    default -> passive.merge(e.getKey(), v, Double::sum);
                }
            }
        }

        // The passive map for this player is rebuilt on every call, so effects from artifacts no
        // longer carried disappear.
        PASSIVES.put(player.getUUID(), passive);
        set(player, Attributes.MAX_HEALTH, A_HEALTH, health);
        set(player, Attributes.ATTACK_DAMAGE, A_DAMAGE, damage);
        set(player, Attributes.MOVEMENT_SPEED, A_SPEED, speed);
        set(player, Attributes.ARMOR, A_ARMOR, armor);
        set(player, Attributes.ARMOR_TOUGHNESS, A_TOUGH, tough);

        // Clamp health to the new maximum.
        if (player.getHealth() > player.getMaxHealth()) player.setHealth(player.getMaxHealth());
    }

    /** Continuous artifact effects, called periodically. */
    public static void tickPassives(ServerPlayer player) {
        java.util.Map<String, Double> passive = PASSIVES.get(player.getUUID());
        if (passive == null || passive.isEmpty()) return;
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        if (!data.isApertureOpened()) return;

        // Rates are per minute, applied a sixtieth at a time.
        double essence = passive.getOrDefault("essence_per_min", 0.0);
        // Called once per period, each call adds one sixtieth of the per-minute rate. That gives
        // the per-minute rate only if calls come once a second.
        if (essence > 0) data.addEssence(essence / 60.0);

        double purge = passive.getOrDefault("deviation_purge_per_min", 0.0);
        // The purge runs only while deviation is positive, but one step can still take it below
        // zero.
        if (purge > 0 && data.getDeviation() > 0) data.addDeviation(-purge / 60.0);
    }

    /** The summed value of a passive artifact effect for this player, or {@code 0} if there is none. */
    public static double passive(ServerPlayer player, String key) {
        java.util.Map<String, Double> passive = PASSIVES.get(player.getUUID());
        return passive == null ? 0.0 : passive.getOrDefault(key, 0.0);
    }

    /** Sum of "gu_capacity" over every attuned artifact. */
    public static int bonusGuCapacity(ServerPlayer player) {
        java.util.Map<String, Double> passive = PASSIVES.get(player.getUUID());
        // The summed capacity is rounded to the nearest whole number.
        return passive == null ? 0 : (int) Math.round(passive.getOrDefault("gu_capacity", 0.0));
    }

    /** Sum of "soul_defense" over every attuned artifact. */
    public static double bonusSoulDefense(ServerPlayer player) {
        java.util.Map<String, Double> passive = PASSIVES.get(player.getUUID());
        return passive == null ? 0.0 : passive.getOrDefault("soul_defense", 0.0);
    }

    private static void set(ServerPlayer player, net.minecraft.core.Holder<Attribute> attr,
                            ResourceLocation modifierId, double value) {
        AttributeInstance inst = player.getAttribute(attr);
        if (inst == null) return;
        // The old modifier is removed first so that re-applying replaces it instead of stacking. A
        // value of zero leaves no modifier at all.
        inst.removeModifier(modifierId);
        if (value != 0) {
            inst.addTransientModifier(new AttributeModifier(modifierId, value,
                    AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /** Drops all stored passive state. */
    public static void clear() {
        PASSIVES.clear();
    }
}
