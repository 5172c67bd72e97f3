package dev.renlarix.cultivation;

import dev.renlarix.data.TechniqueDefinition;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Movement and mobility techniques: launching into the air, rising on earth,
 * vanishing from pursuers, stepping behind a foe, crossing water, and shifting
 * along the ground.
 *
 * <p>Each verb is a self-contained behaviour tuned by the technique's tier: the tier
 * changes the degree (how far, how long, how many rings), never whether it works.
 * All of them run on the server.
 */
public final class MovementVerbs {

    private MovementVerbs() {}

    // ---------------------------------------------------------------- fly

    /** Launches the caster along their gaze and grants a window of sustained flight. */
    public static void soar(ServerPlayer player, TechniqueDefinition def, double power, int tier) {
        Vec3 look = player.getLookAngle();
        // Tier 0, power 0 gives speed 1.4; tier 3, power 10 gives 1.4 + 0.5 + 0.36 = 2.26.
        double speed = 1.4 + power * 0.05 + tier * 0.12;
        // Lift first, then launch along the gaze: power and tier show as altitude.
        double upward = Math.max(0.9, speed * look.y + 0.7);
        player.setDeltaMovement(look.x * speed, upward, look.z * speed);
        // Without this flag the server does not push the new velocity to the client, and the
        // launch would not be seen by the player.
        player.hurtMarked = true;
        player.resetFallDistance();
        // The sustained part of the flight, handed to SoarFlight.
        int lift = 90 + tier * 45 + (int) (power * 4);
        SoarFlight.grant(player, lift, (float) (0.05 + tier * 0.012 + power * 0.001));
        // Slow falling outlasts the flight window.
        player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, lift + 60, 0, false, false));
        ServerLevel level = player.serverLevel();
        Vector3f colour = PathPalette.of(def.path());
        TechniqueVfx.arc(level, player.position().add(0, 1.2, 0), look, 2.2, colour, 2.0f);
        level.sendParticles(ParticleTypes.GUST, player.getX(), player.getY(), player.getZ(),
                12, 1.2, 0.2, 1.2, 0.1);
        level.playSound(null, player.blockPosition(), SoundEvents.ENDER_DRAGON_FLAP,
                SoundSource.PLAYERS, 1.6f, 1.1f);
        // The take-off displaces anyone close.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(player.blockPosition()).inflate(4), other -> other != player)) {
            // An entity standing exactly on the caster's position gives a zero vector here, and
            // normalising it yields no usable direction.
            Vec3 away = e.position().subtract(player.position()).normalize();
            e.push(away.x * 0.7, -0.25, away.z * 0.7);
            e.hurtMarked = true;
        }
    }

    // ---------------------------------------------------------------- rise

    /** Launches the caster upward over rings of earth, with a slow descent. */
    public static void steleStep(ServerPlayer player, TechniqueDefinition def, int tier) {
        ServerLevel level = player.serverLevel();
        // Vertical velocity rises 0.16 per tier: tier 0 gives 0.72, tier 3 gives 1.2.
        double height = 0.72 + tier * 0.16;
        // No blocks are placed; the pillar is only drawn, the caster is launched upward.
        player.setDeltaMovement(player.getDeltaMovement().x, height, player.getDeltaMovement().z);
        player.hurtMarked = true;
        player.resetFallDistance();
        player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 100 + tier * 40, 0, false, false));
        Vector3f bronze = PathPalette.of("earth");
        // One ring per level plus three, each 1.4 blocks higher and 0.12 narrower; at tier 3 the
        // sixth ring has radius 0.9.
        for (int i = 0; i < 3 + tier; i++) {
            TechniqueVfx.ring(level, player.position().add(0, i * 1.4, 0),
                    1.5 - i * 0.12, bronze, 1.4f);
        }
        level.playSound(null, player.blockPosition(), SoundEvents.STONE_PLACE, SoundSource.PLAYERS, 1.1f, 0.7f);
    }

    // ---------------------------------------------------------------- vanish

    /** Invisibility and speed, and nearby mobs lose the caster as their target. */
    public static void mistwalk(ServerPlayer player, TechniqueDefinition def, int tier) {
        // Veil length in ticks: tier 0 gives 70, tier 2 gives 150. Invisibility and speed share it
        // so both end together.
        int veil = 70 + tier * 40;
        player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, veil, 0, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, veil, 1, false, false));
        ServerLevel level = player.serverLevel();
        // Shake the pursuit: nearby mobs lose their line.
        for (Mob mob : level.getEntitiesOfClass(Mob.class, new AABB(player.blockPosition()).inflate(18))) {
            if (mob.getTarget() == player) {
                mob.setTarget(null);
            }
        }
        level.sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY() + 0.8, player.getZ(),
                40, 0.8, 0.8, 0.8, 0.02);
        level.playSound(null, player.blockPosition(), SoundEvents.FOX_SNIFF, SoundSource.PLAYERS, 0.8f, 0.5f);
    }

    // ---------------------------------------------------------------- blink

    /** Step behind the nearest foe in the aimed cone and slow it. */
    public static void shadowStep(ServerPlayer player, TechniqueDefinition def, int tier) {
        ServerLevel level = player.serverLevel();
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        LivingEntity target = null;
        // Tracks the squared distance of the closest candidate, so no square root is needed.
        double best = Double.MAX_VALUE;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(player.blockPosition()).inflate(def.range()),
                other -> other != player && other.isAlive())) {
            Vec3 to = e.position().subtract(eye);
            // A dot product of at least 0.75 keeps targets within roughly 41 degrees of the gaze.
            // The offset is taken from the eye while the distance below is taken from the feet.
            if (to.normalize().dot(look) < 0.75) {
                continue;
            }
            double d = e.distanceToSqr(player);
            if (d < best) {
                best = d;
                target = e;
            }
        }
        if (target == null) {
            // Nothing to step behind: step a short distance forward instead.
            Vec3 start = player.position();
            BlockHitResult hit = level.clip(new ClipContext(start, start.add(look.scale(6)),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            Vec3 to = hit.getType() == HitResult.Type.MISS
                    ? hit.getLocation() : hit.getLocation().subtract(look.scale(0.5));
            player.teleportTo(to.x, to.y, to.z);
            return;
        }
        // Stepping back along the target's horizontal facing places the caster 1.4 blocks behind
        // the target, level with its feet.
        Vec3 spot = target.position().subtract(Vec3.directionFromRotation(0, target.getYRot()).scale(1.4));
        player.teleportTo(spot.x, spot.y, spot.z);
        // The caster turns to face the target's eyes after arriving, since the teleport keeps the
        // old facing.
        player.lookAt(EntityAnchorArgument.Anchor.EYES,
                target.position().add(0, target.getEyeHeight(), 0));
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40 + tier * 10, 1));
        level.sendParticles(ParticleTypes.SQUID_INK, player.getX(), player.getY() + 1, player.getZ(),
                30, 0.4, 0.6, 0.4, 0.02);
        level.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0f, 0.6f);
    }

    // ---------------------------------------------------------------- water walk

    /** Speed and swimming grace, and still water around the caster's feet freezes. */
    public static void waterstride(ServerPlayer player, TechniqueDefinition def, int tier) {
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 200 + tier * 60, 1, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.DOLPHINS_GRACE, 200 + tier * 60, 0, false, false));
        ServerLevel level = player.serverLevel();
        // The block under the feet; the ice disc is laid at this level, so the caster must stand
        // just above the water.
        BlockPos at = player.blockPosition().below();
        // A small disc of ice gives firm footing on water.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                // Squared radius 5 keeps offsets like (2,1) but drops the corners (2,2), giving a
                // 21-block disc.
                if (dx * dx + dz * dz > 5) {
                    continue;
                }
                BlockPos p = at.offset(dx, 0, dz);
                // Both checks are needed: flowing water fails the source test, and waterlogged
                // blocks or other source fluids fail the water test.
                if (level.getBlockState(p).getFluidState().isSource()
                        && level.getBlockState(p).is(Blocks.WATER)) {
                    // Frosted ice thaws back to water, so the footpath is not permanent.
                    level.setBlockAndUpdate(p, Blocks.FROSTED_ICE.defaultBlockState());
                }
            }
        }
        level.playSound(null, player.blockPosition(), SoundEvents.GLASS_PLACE, SoundSource.PLAYERS, 0.9f, 1.6f);
    }

    // ---------------------------------------------------------------- step

    /** A horizontal shift along the gaze, landing on the surface. */
    public static void earthShed(ServerPlayer player, TechniqueDefinition def, int tier) {
        ServerLevel level = player.serverLevel();
        Vec3 look = player.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0, look.z);
        // A near-vertical gaze has almost no horizontal part, and normalising it would give an
        // unstable or undefined direction.
        if (flat.lengthSqr() < 1.0e-4) {
            flat = new Vec3(0, 0, 1); // looking straight up/down: shed along +Z.
        }
        flat = flat.normalize();
        Vec3 dest = player.position().add(flat.scale(def.range()));
        // Land on the ground of the destination column nearest the caster's height: up out of any
        // ground there, then down onto the first motion-blocking block, ignoring leaves, so the
        // caster lands on the ground rather than in a canopy, and on a cave's floor, not its roof.
        BlockPos landing = BlockPos.containing(dest);
        Predicate<BlockState> ground = Heightmap.Types.MOTION_BLOCKING_NO_LEAVES.isOpaque();
        while (ground.test(level.getBlockState(landing))) landing = landing.above();
        while (landing.getY() > level.getMinBuildHeight() && !ground.test(level.getBlockState(landing.below()))) {
            landing = landing.below();
        }
        int surface = landing.getY();
        player.teleportTo(dest.x, surface, dest.z);
        player.resetFallDistance();
        Vector3f colour = PathPalette.of("earth");
        TechniqueVfx.ring(level, player.position(), 1.8, colour, 1.6f);
        level.playSound(null, player.blockPosition(), SoundEvents.GRAVEL_BREAK, SoundSource.PLAYERS, 1.2f, 0.7f);
    }
}
