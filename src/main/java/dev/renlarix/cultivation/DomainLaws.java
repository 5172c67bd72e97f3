package dev.renlarix.cultivation;

import dev.renlarix.core.ModAttachments;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.TechniqueDefinition;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Turns a domain's identity into behaviour.
 *
 * <p>Each domain technique enforces a <b>law</b>: a few named techniques carry their own, the rest take
 * theirs from their path. The law decides what happens to each entity standing inside the domain and what
 * rider, if any, falls on the owner.</p>
 */
public final class DomainLaws {

    private DomainLaws() {}

    /** The law a technique enforces. Named techniques first, then the path; anything else is pressure. */
    public static String lawOf(TechniqueDefinition def) {
        // Named techniques are matched by substring of the display name before the path, so a name
        // containing one of these words overrides its path's law; the checks run in order, so the
        // first match wins.
        String name = def.name();
        if (name.contains("Stillwater")) {
            return "stillness";
        }
        if (name.contains("Verdant Sanctuary")) {
            return "sanctuary";
        }
        if (name.contains("Endless Twilight")) {
            return "blindness";
        }
        if (name.contains("Myriad")) {
            return "confusion";
        }
        // Paths not listed here, including unknown or misspelled ones, fall back to pressure
        // rather than to no law.
        return switch (def.path()) {
            case "frost" -> "binding";
            case "flame" -> "kiln";
            case "blood", "slaughter" -> "tithe";
            case "wood" -> "sanctuary";
            case "space", "star" -> "gravity";
            case "sword" -> "edge";
            case "lightning" -> "conduction"; // lightning leaps from body to body
            case "dark" -> "blindness";
            case "water" -> "binding";
            default -> "pressure";
        };
    }

    /** A one-line description of what a law does. */
    public static String describe(String law) {
        return switch (law) {
            case "binding" -> "Nothing leaves this ground quickly.";
            case "edge" -> "Every edge in here answers to you.";
            case "gravity" -> "Everything falls toward the centre.";
            case "kiln" -> "The air itself is the furnace.";
            case "conduction" -> "What strikes one thing strikes what stands beside it.";
            case "tithe" -> "What is wounded here pays you a share.";
            case "sanctuary" -> "Your allies mend here. Others do not.";
            case "stillness" -> "Nothing in here may act quickly.";
            case "blindness" -> "Nothing in here can see far.";
            case "confusion" -> "Nothing in here can tell what to strike.";
            default -> "The ground answers to you.";
        };
    }

    /**
     * Apply the law to one entity standing in the domain. {@code owner} is who opened it; {@code centre}
     * is where the law pulls or holds. Called from {@link DomainManager} once per domain interval for every
     * entity in reach.
     */
    public static void apply(ServerLevel level, ServerPlayer owner, TechniqueDefinition def,
                             LivingEntity target, boolean isAlly, Vec3 centre, double power) {
        // The law is recomputed from the definition on every call; nothing about it is cached per
        // domain.
        String law = lawOf(def);

        switch (law) {
            case "binding" -> {
                if (isAlly) {
                    return;
                }
                // Durations of 40 ticks outlast the default 20-tick interval, so the effect stays
                // on continuously while the target remains inside.
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 3, false, false));
                // Horizontal speed is cut to 35% each application while vertical motion is
                // untouched, so a target can still fall or jump.
                target.setDeltaMovement(target.getDeltaMovement().multiply(0.35, 1.0, 0.35));
                // Marking the entity lets the changed velocity reach the client; without it a
                // player target would not feel the change.
                target.hurtMarked = true;
                BlockPos under = target.blockPosition().below();
                // Only the block directly beneath the target is frozen, and only when it is water.
                if (level.getBlockState(under).is(Blocks.WATER)) {
                    level.setBlockAndUpdate(under, Blocks.FROSTED_ICE.defaultBlockState());
                }
            }

            case "edge" -> {
                if (isAlly) {
                    // Inside your own sword domain, everything you do carries further.
                    target.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 40, 1, false, false));
                    return;
                }
                // Anything in here that is armed is cut by its own edge and slowed in its swing.
                if (!target.getMainHandItem().isEmpty()) {
                    // With power 40 the cut is 10 damage per interval.
                    target.hurt(level.damageSources().indirectMagic(owner, owner), (float) (power * 0.25));
                    target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 40, 2, false, false));
                }
            }

            case "gravity" -> {
                if (isAlly) {
                    return;
                }
                // Things are pulled toward the centre.
                Vec3 pull = centre.subtract(target.position()).normalize().scale(0.22);
                // The small upward component keeps the target lifted slightly so the horizontal
                // pull is not lost to ground friction.
                target.push(pull.x, 0.02, pull.z);
                target.hurtMarked = true;
            }

            case "kiln" -> {
                if (isAlly) {
                    return;
                }
                // Max keeps a longer existing burn instead of shortening it to 60 ticks.
                target.setRemainingFireTicks(Math.max(target.getRemainingFireTicks(), 60));
                target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 40, 0, false, false));
            }

            case "conduction" -> {
                if (isAlly) {
                    return;
                }
                // The owner and the target itself are excluded, so the chain never strikes its
                // source or its caster; allies in reach may still be hit.
                List<LivingEntity> chained = level.getEntitiesOfClass(LivingEntity.class,
                        new AABB(target.blockPosition()).inflate(3.0),
                        e -> e != target && e != owner && e.isAlive());
                // The loop ends after its first entry, so at most one neighbour is struck, and
                // which one depends on the order the level returns.
                for (LivingEntity next : chained) {
                    next.hurt(level.damageSources().indirectMagic(owner, owner), (float) (power * 0.18));
                    break; // one chain, not a weapon
                }
            }

            case "tithe" -> {
                if (isAlly) {
                    return;
                }
                // With power 40 the target loses 8 and the owner heals 3.2, a 40% share of the
                // listed damage, regardless of how much the hit actually dealt.
                target.hurt(level.damageSources().indirectMagic(owner, owner), (float) (power * 0.2));
                // The owner heals by a share of what the target lost.
                owner.heal((float) (power * 0.08));
            }

            case "sanctuary" -> {
                if (isAlly) {
                    target.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 40, 0, false, false));
                    target.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 40, 0, false, false));
                } else {
                    target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 40, 1, false, false));
                }
            }

            case "stillness" -> {
                if (isAlly) {
                    return;
                }
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 2, false, false));
                target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 40, 3, false, false));
                // Each interval a mob has a 25% chance to drop its target; it may reacquire it on
                // a later tick.
                if (target instanceof Mob mob && level.random.nextFloat() < 0.25f) {
                    mob.setTarget(null);
                }
            }

            case "blindness" -> {
                if (isAlly) {
                    return;
                }
                target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0, false, false));
                // Unlike stillness and confusion, blindness clears a mob's target on every
                // interval.
                if (target instanceof Mob m) {
                    m.setTarget(null);
                }
            }

            case "confusion" -> {
                if (isAlly) {
                    return;
                }
                target.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 80, 0, false, false));
                // Each interval a mob has a 40% chance to drop its target.
                if (target instanceof Mob mob && level.random.nextFloat() < 0.4f) {
                    mob.setTarget(null);
                }
            }

            default -> {
                // Pressure. The default is not nothing: being inside a domain costs you something
                // even when nothing particular is done to you.
                if (isAlly) {
                    // Allies are exempt from pressure as from every other hostile law.
                    return;
                }
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1, false, false));
                target.hurt(level.damageSources().indirectMagic(owner, owner), (float) (power * 0.15));
            }
        }
    }

    /** The law's rider on the owner, applied once per domain interval. */
    public static void applyToOwner(ServerPlayer owner, TechniqueDefinition def) {
        String law = lawOf(def);
        // The attachment is fetched for every law, though only stillness uses it.
        CultivatorData data = owner.getData(ModAttachments.CULTIVATOR);

        switch (law) {
            case "stillness" -> {
                // Holding things still settles the holder's own deviation a little.
                data.addDeviation(-0.004);
            }
            case "sanctuary" -> {
                owner.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 40, 1, false, false));
            }
            case "edge" -> {
                owner.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 40, 1, false, false));
            }
            case "gravity" -> {
                owner.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 40, 0, false, false));
            }
            default -> {
                // Some laws have no rider: a domain may simply be its effect on others.
            }
        }
    }
}
