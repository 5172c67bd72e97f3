package dev.renlarix.cultivation;

import dev.renlarix.core.ModAttachments;
import dev.renlarix.data.AstralStarDefinition;
import dev.renlarix.data.AstralStarManager;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.RealmDefinition;
import dev.renlarix.data.RealmManager;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Cultivation-derived vanilla attributes.
 *
 * <p>Each player's bonuses are a composition of:
 * <ul>
 *   <li>Realm flat health and damage bonus</li>
 *   <li>Bound star attributes, scaled by star layer and astral gate</li>
 *   <li>Body Refinement stage per-stage bonus</li>
 *   <li>Soul Perception stage per-stage bonus</li>
 *   <li>Realm melee scaling</li>
 * </ul>
 *
 * <p>Applied via {@link #apply(ServerPlayer)} which installs six single-attribute
 * transient modifiers (health / damage / movement_speed / armor / armor_toughness /
 * knockback_resistance). Modifiers use stable identifiers so they are replaced each
 * call rather than stacking.
 */
public final class CultivationAttributes {

    private CultivationAttributes() {}

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("sundered_firmament", path);
    }

    private static final ResourceLocation HEALTH     = id("cultivation_health");
    private static final ResourceLocation DAMAGE     = id("cultivation_damage");
    private static final ResourceLocation SPEED      = id("cultivation_speed");
    private static final ResourceLocation ARMOR      = id("cultivation_armor");
    private static final ResourceLocation TOUGHNESS  = id("cultivation_toughness");
    private static final ResourceLocation KNOCKBACK  = id("cultivation_knockback");

    // Per-stage bumps
    private static final double BODY_PER_STAGE_HP     = 4.0;
    private static final double BODY_PER_STAGE_ARMOR  = 1.5;
    private static final double BODY_PER_STAGE_TGH    = 1.0;
    private static final double BODY_PER_STAGE_KB     = 0.12;
    private static final double BODY_PER_STAGE_DMG    = 0.8;

    private static final double SOUL_PER_STAGE_SPEED  = 0.004;
    private static final double SOUL_PER_STAGE_DAMAGE = 0.5;

    /**
     * Recomputes all six bonuses from scratch on every call, so it is safe to call repeatedly; the
     * stable identifiers replace the previous modifiers instead of adding to them.
     */
    public static void apply(ServerPlayer player) {
        CultivatorData d = player.getData(ModAttachments.CULTIVATOR);

        double health = 0, damage = 0, speed = 0, armor = 0, tough = 0, kb = 0;

        // --- realm base ---
        RealmDefinition realm = RealmManager.get(d.getRealm());
        if (realm != null) {
            health += realm.healthBonus();
            damage += realm.damageBonus();
        }

        // --- linked-star stat contributions (speed is not scaled) ---
        double gate = AstralGate.diversityBonus(d) * AstralGate.resonance(d);
        for (String sid : d.getBoundStars()) {
            AstralStarDefinition def = AstralStarManager.get(sid);
            if (def == null) continue;
            // Layer 1 or below gets scale 1.0; each layer above multiplies by 1.22, so layer 3
            // gives 1.22 squared, about 1.49.
            double scale = Math.pow(1.22, Math.max(0, def.layer() - 1));
            health += def.attributes().getOrDefault("health", 0.0) * scale * gate;
            damage += def.attributes().getOrDefault("damage", 0.0) * scale * gate;
            // Speed is summed raw, with neither the layer scale nor the gate applied.
            speed += def.attributes().getOrDefault("speed", 0.0);
            armor += def.attributes().getOrDefault("armor", 0.0) * scale * gate;
        }

        // --- body and soul stage bonuses ---
        int body = d.getBodyStage();
        health += body * BODY_PER_STAGE_HP;
        armor += body * BODY_PER_STAGE_ARMOR;
        tough += body * BODY_PER_STAGE_TGH;
        kb += body * BODY_PER_STAGE_KB;
        damage += body * BODY_PER_STAGE_DMG;
        int soul = d.getSoulStage();
        speed += soul * SOUL_PER_STAGE_SPEED;
        damage += soul * SOUL_PER_STAGE_DAMAGE;

        // Realm scalar on melee: damage fully scaled, health multiplier and armor/toughness bonuses capped.
        double powerMul = RealmScaling.meleeMultiplier(d);
        damage *= powerMul;
        // Health is multiplied only up to 260x even when damage takes the full multiplier, so
        // health never grows without bound.
        health *= Math.min(powerMul, 260.0);
        // Armor and toughness receive the multiplier as an added bonus, not a product: a
        // multiplier of 10 adds 4 armor and 2.5 toughness, and the bonuses stop at 400 and 250.
        armor += Math.min(powerMul * 0.4, 400.0);
        tough += Math.min(powerMul * 0.25, 250.0);

        set(player, Attributes.MAX_HEALTH,       HEALTH,    health);
        set(player, Attributes.ATTACK_DAMAGE,    DAMAGE,    damage);
        set(player, Attributes.MOVEMENT_SPEED,   SPEED,     speed);
        set(player, Attributes.ARMOR,            ARMOR,     armor);
        set(player, Attributes.ARMOR_TOUGHNESS,  TOUGHNESS, tough);
        set(player, Attributes.KNOCKBACK_RESISTANCE, KNOCKBACK, kb);

        // A lowered max health does not clamp current health by itself here, so health is trimmed
        // explicitly to keep it no higher than the new maximum.
        if (player.getHealth() > player.getMaxHealth()) {
            player.setHealth(player.getMaxHealth());
        }
    }

    private static void set(ServerPlayer player, Holder<Attribute> attr,
                            ResourceLocation id, double value) {
        AttributeInstance inst = player.getAttribute(attr);
        if (inst == null) return;
        // The old modifier is always removed first, so a value that drops to zero clears the bonus
        // rather than leaving a stale one in place.
        inst.removeModifier(id);
        if (value != 0.0) {
            inst.addTransientModifier(new AttributeModifier(id, value, AttributeModifier.Operation.ADD_VALUE));
        }
    }

}
