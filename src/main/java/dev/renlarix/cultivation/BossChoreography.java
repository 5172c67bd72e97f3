/*
 * Runs each boss's attack cycle on the server. Every tick call looks up the boss definition and
 * picks the phase for the boss's current health fraction. It then advances a per-boss Beat held in
 * a static map keyed by UUID, through gathering, striking and recovering and back to gathering,
 * each stage ending at a game-time deadline. Starting a gather announces the phase, gathering
 * draws a flame ring over the strike area, and the strike hurts every living entity in a box
 * around the aim point. An entry leaves the map only through forget or a tick with no target.
 */
package dev.renlarix.cultivation;

import dev.renlarix.data.BiomeBossDefinition;
import dev.renlarix.data.BiomeBossManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Server-authoritative boss phase choreography. One instance per boss (keyed
 * by entity UUID). Every phase walks the same beat: GATHER (telegraph
 * particles + an action-bar line) -> STRIKE (damage, slam knockback, VFX) -> RECOVER
 * (slow state, a punish window for players). The phase data comes from the
 * loaded boss definition, so a datapack pack can re-choreograph any boss by
 * editing its phases.
 */
public final class BossChoreography {

    private BossChoreography() {}

    /**
     * nextAt is the game time at which the current stage ends; aimedAt is captured when a gather
     * starts and kept unchanged through its strike and recovery.
     */
    private record Beat(String bossId, int phaseIndexHint, long nextAt, int stage,
            Vec3 aimedAt) {
    }

    private static final Map<UUID, Beat> BEATS = new HashMap<>();

    private static final int GATHERING = 0;
    private static final int STRIKING = 1;
    private static final int RECOVERING = 2;

    public static void forget(Mob boss) {
        BEATS.remove(boss.getUUID());
    }

    public static void tick(Mob boss, String bossId) {
        // On a client-side level the call does nothing, so all beat state lives on the server.
        if (!(boss.level() instanceof ServerLevel level)) return;
        BiomeBossDefinition def = BiomeBossManager.get(bossId);
        if (def == null || def.phases().isEmpty()) return;
        LivingEntity target = boss.getTarget();
        // Losing the target drops the beat, so the next target starts from a fresh gather with a
        // new aim point.
        if (target == null) {
            BEATS.remove(boss.getUUID());
            return;
        }
        // The health fraction picks the phase, e.g. 150 / 300 = 0.5; the max with 1 keeps a zero
        // max health from dividing by zero.
        double frac = boss.getHealth() / Math.max(1f, boss.getMaxHealth());
        // The phase is re-read on every tick, so if health crosses a phase boundary mid-cycle, the
        // later stages use the new phase's radius, multiplier and timings.
        BiomeBossDefinition.BossPhase phase = def.phaseAt(frac);
        if (phase == null) return;
        long now = level.getGameTime();
        Beat beat = BEATS.get(boss.getUUID());
        // First tick with a target: the strike is scheduled windupTicks ahead and aimed at where
        // the target stands now.
        if (beat == null) {
            beat = new Beat(bossId, 0, now + phase.windupTicks(), GATHERING, target.position());
            BEATS.put(boss.getUUID(), beat);
            announce(boss, level, phase);
            return;
        }
        // Before the deadline no stage advances; only gathering has per-tick work.
        if (now < beat.nextAt()) {
            // In GATHERING, keep telegraphing the strike area.
            if (beat.stage() == GATHERING) {
                gatherVfx(boss, level, phase, beat, now);
            }
            return;
        }
        switch (beat.stage()) {
            case GATHERING -> {
                strike(boss, level, def, phase, beat);
                // The striking stage is a fixed 6-tick pause before recovery begins.
                BEATS.put(boss.getUUID(), new Beat(bossId, 0, now + 6, STRIKING, beat.aimedAt()));
            }
            case STRIKING -> {
                // Amplifier 2 is Slowness III, lasting exactly recoverTicks so it matches the
                // recovering stage's length.
                boss.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,
                        phase.recoverTicks(), 2, false, false));
                BEATS.put(boss.getUUID(), new Beat(bossId, 0, now + phase.recoverTicks(),
                        RECOVERING, beat.aimedAt()));
            }
            default -> {
                // Recovered: cycle into the next beat, aimed at the target's current position.
                BEATS.put(boss.getUUID(), new Beat(bossId, 0, now + phase.windupTicks(),
                        GATHERING, target.position()));
                announce(boss, level, phase);
            }
        }
    }

    private static void announce(Mob boss, ServerLevel level,
            BiomeBossDefinition.BossPhase phase) {
        // An empty line skips both the message and the heartbeat sound.
        if (phase.say().isEmpty()) return;
        // Players inside a box grown 24 blocks around the boss's block get the line on the action
        // bar, because the true flag is passed.
        for (var player : level.getEntitiesOfClass(ServerPlayer.class,
                new net.minecraft.world.phys.AABB(boss.blockPosition()).inflate(24))) {
            player.displayClientMessage(Component.literal(phase.say())
                    .withStyle(net.minecraft.ChatFormatting.GOLD), true);
        }
        level.playSound(null, boss.blockPosition(), SoundEvents.WARDEN_HEARTBEAT,
                SoundSource.HOSTILE, 1.4f, 0.7f);
    }

    private static void gatherVfx(Mob boss, ServerLevel level,
            BiomeBossDefinition.BossPhase phase, Beat beat, long now) {
        // Particles are drawn only on every third game tick.
        if (now % 3 != 0) return; // throttle
        // An "aimed" telegraph draws at the stored aim point; any other value follows the boss's
        // current position.
        Vec3 centre = phase.telegraph().equals("aimed") ? beat.aimedAt() : boss.position();
        double radius = phase.strikeRadius();
        for (int i = 0; i < 20; i++) {
            // 20 points spaced 18 degrees apart form one ring at strikeRadius.
            double angle = (Math.PI * 2 * i) / 20;
            level.sendParticles(ParticleTypes.SMALL_FLAME,
                    centre.x + Math.cos(angle) * radius, centre.y + 0.15,
                    centre.z + Math.sin(angle) * radius, 1, 0, 0, 0, 0);
        }
    }

    private static void strike(Mob boss, ServerLevel level, BiomeBossDefinition def,
            BiomeBossDefinition.BossPhase phase, Beat beat) {
        Vec3 centre = phase.telegraph().equals("aimed") ? beat.aimedAt() : boss.position();
        double radius = phase.strikeRadius();
        // Damage scales the definition's base, e.g. 10 × 1.5 = 15.
        float power = (float) (def.damage() * phase.strikeMultiplier());
        // The hit box is square, not round, and spans from 2 below to 3 above the centre, so it
        // reaches past the drawn ring at its corners.
        var area = new AABB(centre.x - radius, centre.y - 2, centre.z - radius,
                centre.x + radius, centre.y + 3, centre.z + radius);
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, area,
                e -> e != boss && e.isAlive())) {
            victim.hurt(level.damageSources().mobAttack(boss), power);
            if (phase.strike().equals("slam")) {
                // A slam pushes each victim 0.9 horizontally away from the centre and 0.45 upward.
                Vec3 launch = victim.position().subtract(centre).normalize().scale(0.9);
                victim.push(launch.x, 0.45, launch.z);
            }
        }
        TechniqueVfx.ring(level, centre, radius, PathPalette.of(def.path()), 2.2f);
        level.playSound(null, boss.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.HOSTILE, 1.2f, 1.4f);
    }
}
