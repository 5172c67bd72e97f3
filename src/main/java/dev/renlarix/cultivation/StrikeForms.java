package dev.renlarix.cultivation;

import dev.renlarix.data.TechniqueDefinition;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A named art strikes the way its name says it strikes. A palm throws; a fist bruises; an edge
 * cuts a second target. This gives each name its on-arrival effect.
 */
public final class StrikeForms {

    private StrikeForms() {}

    public enum Form {
        PALM("a palm", 3.2, 3, 0.72),
        FINGER("a finger", 1.0, 2, 1.05),
        FIST("a fist", 1.6, 1, 1.90),
        SWORD("a sword", 3.6, 4, 0.55),
        CLAW("a claw", 2.2, 2, 1.00),
        UNFORMED("", 2.4, 2, 1.00);

        public final double spread;
        public final int targets;
        public final double focus;
        public final String display;

        Form(String display, double spread, int targets, double focus) {
            this.display = display;
            this.spread = spread;
            this.targets = targets;
            this.focus = focus;
        }
    }

    /** Read the name, find the form. Names with no body to them keep the unformed shape. */
    public static Form formOf(TechniqueDefinition def) {
        // The order of checks decides ties. A name containing both "palm" and "sword" resolves to
        // PALM.
        String n = def.name().toLowerCase();
        if (n.contains("palm")) return Form.PALM;
        if (n.contains("finger")) return Form.FINGER;
        if (n.contains("fist") || n.contains("knuckle")) return Form.FIST;
        // "cut" matches anywhere in a name, including inside longer words.
        if (n.contains("sword") || n.contains("blade") || n.contains("slash")
                || n.contains("edge") || n.contains("cut")) return Form.SWORD;
        if (n.contains("claw") || n.contains("talon")) return Form.CLAW;
        return Form.UNFORMED;
    }

    /**
     * What this form does at the landing point, beyond the damage itself.
     */
    public static void onArrival(ServerLevel level, ServerPlayer player, TechniqueDefinition def,
                                 LivingEntity target, Form form, double power) {
        switch (form) {
            case PALM -> {
                // A palm throws the target away from the caster.
                Vec3 away = target.position().subtract(player.position()).normalize();
                // The horizontal push is scaled by 0.9 with a fixed lift of 0.28. If the two
                // positions coincide, normalize gives a zero vector and the push is purely upward.
                target.push(away.x * 0.9, 0.28, away.z * 0.9);
                // Marks the velocity change so it is sent to clients.
                target.hurtMarked = true;
            }
            case FINGER -> {
                // A finger adds a second, direct hit.
                target.hurt(level.damageSources().indirectMagic(player, player), (float) (power * 0.22));
                // Reset after the hit so the technique's main damage that follows is not blocked
                // by the invulnerability window.
                target.invulnerableTime = 0;   // let the second bite land this tick
            }
            case FIST -> {
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 3));
                target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 30, 2));
                // Clearing the target makes a mob drop its current aggression for the moment.
                if (target instanceof Mob mob) mob.setTarget(null);
            }
            case SWORD -> {
                // An edge also cuts the first other living thing near the point struck.
                for (LivingEntity other : level.getEntitiesOfClass(LivingEntity.class,
                        new AABB(target.blockPosition()).inflate(2.2),
                        e -> e != target && e != player && e.isAlive())) {
                    other.hurt(level.damageSources().indirectMagic(player, player), (float) (power * 0.35));
                    // Stops after the first entity found, so at most one extra target is cut.
                    break;
                }
            }
            case CLAW -> {
                target.addEffect(new MobEffectInstance(MobEffects.WITHER, 80, 0));
                target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 0));
            }
            case UNFORMED -> {}
        }
    }

    public static double spreadFor(TechniqueDefinition def) {
        return formOf(def).spread;
    }

    public static int targetsFor(TechniqueDefinition def) {
        return formOf(def).targets;
    }

    public static double focusFor(TechniqueDefinition def) {
        return formOf(def).focus;
    }
}
