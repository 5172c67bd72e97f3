/*
 * Tracks at most one active domain per player in a shared static map keyed by UUID. `start`
 * records a countdown, and `tick`, run once per player per server tick, decrements it, draws the
 * boundary and removes the entry on expiry, death or an unknown technique id. On each interval
 * tick it lets `DomainLaws` act on every living entity in reach before layering the technique's
 * generic damage, slow and ally regeneration, then applies the owner rider and essence change.
 * `clear` drops every domain at once.
 */
package dev.renlarix.cultivation;

import dev.renlarix.ModConfigs;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.TechniqueDefinition;
import dev.renlarix.data.TechniqueManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/**
 * Maintains active domains each tick (server).
 */
public final class DomainManager {

    private DomainManager() {}

    /**
     * Immutable, so `tick` swaps in a new record each tick with `ticksLeft` one lower.
     */
    private record ActiveDomain(String techniqueId, int ticksLeft, double mastery, int tier) {}

    private static final Map<UUID, ActiveDomain> ACTIVE = new HashMap<>();

    /**
     * Replaces any domain the player already holds; the opening burst spreads over half the range
     * on each horizontal axis.
     */
    public static void start(ServerPlayer player, TechniqueDefinition def, String id, double mastery, int tier) {
        ACTIVE.put(player.getUUID(), new ActiveDomain(id, def.durationTicks(), mastery, tier));
        player.serverLevel().sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 0.2, player.getZ(),
                80, def.range() * 0.5, 0.1, def.range() * 0.5, 0.01);
    }

    public static boolean isActive(ServerPlayer player) {
        return ACTIVE.containsKey(player.getUUID());
    }

    public static String activeName(ServerPlayer player) {
        ActiveDomain d = ACTIVE.get(player.getUUID());
        // Empty both when no domain is active and when its technique id no longer resolves.
        if (d == null) return "";
        TechniqueDefinition def = TechniqueManager.get(d.techniqueId());
        return def == null ? "" : def.name();
    }

    public static void tick(ServerPlayer player) {
        ActiveDomain d = ACTIVE.get(player.getUUID());
        if (d == null) return;
        // Checked before the decrement, so a duration of N runs N ticks (N down to 1) and is
        // removed on the next.
        if (d.ticksLeft() <= 0 || !player.isAlive()) {
            ACTIVE.remove(player.getUUID());
            return;
        }
        ACTIVE.put(player.getUUID(), new ActiveDomain(d.techniqueId(), d.ticksLeft() - 1, d.mastery(), d.tier()));

        TechniqueDefinition def = TechniqueManager.get(d.techniqueId());
        if (def == null) {
            ACTIVE.remove(player.getUUID());
            return;
        }
        ServerLevel level = player.serverLevel();
        double radius = def.range();

        // Three motes circling the boundary, a third of a turn apart, throttled.
        if (level.getGameTime() % 2 == 0) {
            // Drawn only on even game ticks, so the motes step 0.7 radians per draw.
            double a = level.getGameTime() * 0.35;
            for (int i = 0; i < 3; i++) {
                double ang = a + i * (2 * Math.PI / 3);
                level.sendParticles(ParticleTypes.ENCHANT, player.getX() + Math.cos(ang) * radius,
                        player.getY() + 0.4, player.getZ() + Math.sin(ang) * radius, 1, 0.0, 0.1, 0.0, 0.0);
            }
        }

        // Defaults to 20 ticks; the `max(1, ...)` keeps a zero or negative modifier from breaking
        // the modulo. Keyed on world time, so all domains with the same interval pulse together.
        int interval = (int) def.modAt("tick_interval", d.tier(), 20.0);
        if (level.getGameTime() % Math.max(1, interval) != 0) return;

        // Scaled by mastery: a damage modifier of 4 at mastery 1.5 deals 6.
        double damage = def.modAt("damage", d.tier()) * d.mastery();
        double slow = def.modAt("slow", d.tier());
        double allyRegen = def.modAt("ally_regen", d.tier());
        double selfEssence = def.modAt("self_essence", d.tier());

        AABB box = player.getBoundingBox().inflate(radius);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box)) {
            // The owner is always an ally; other players are allies whenever PvP consequences are
            // off, and non-player mobs never are.
            boolean ally = e == player
                    || (e instanceof Player other && (!ModConfigs.PVP_CONSEQUENCES.get()
                            || CultivatorPvp.isAlly(player, other)));
            // Apply the path's *law*, then the generic numbers below. The law is what a technique does;
            // the numbers are how hard it presses.
            int invulBefore = e.invulnerableTime;
            // Law and generic effects both use the owner's position as centre, not where the
            // domain was opened.
            DomainLaws.apply(level, player, def, e, ally, player.position(), def.power() * d.mastery());

            if (ally) {
                if (allyRegen > 0) {
                    // Amplifier is the modifier minus one, so 1 gives Regeneration I; lasting
                    // interval + 20 ticks overlaps the next pulse.
                    e.addEffect(new MobEffectInstance(MobEffects.REGENERATION, interval + 20, (int) allyRegen - 1));
                }
            } else {
                if (damage > 0) {
                    // The law's own hit must not shield the target from the generic damage.
                    e.invulnerableTime = invulBefore;
                    e.hurt(level.damageSources().indirectMagic(player, player), (float) damage);
                }
                if (slow > 0) {
                    e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, interval + 20, (int) slow - 1));
                }
            }
        }
        // The law's rider on the owner.
        DomainLaws.applyToOwner(player, def);

        // A negative modifier drains essence each pulse.
        if (selfEssence != 0.0) {
            CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
            data.addEssence(selfEssence);
        }
    }

    public static void clear() {
        ACTIVE.clear();
    }
}
