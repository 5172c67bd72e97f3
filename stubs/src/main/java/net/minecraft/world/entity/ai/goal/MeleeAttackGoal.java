// Stand-in for Minecraft's MeleeAttackGoal: walk to the target and hit it when in reach, once a second.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class MeleeAttackGoal extends Goal {
    protected final PathfinderMob mob;
    private final double speedModifier;
    private final boolean followingTargetEvenIfNotSeen;
    private int ticksUntilNextAttack;
    private int ticksUntilNextPath;

    public MeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.followingTargetEvenIfNotSeen = followingTargetEvenIfNotSeen;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = mob.getTarget();
        return target != null && target.isAlive() && mob.canAttack(target);
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = mob.getTarget();
        if (target == null || !target.isAlive() || !mob.canAttack(target)) return false;
        return followingTargetEvenIfNotSeen || !mob.getNavigation().isDone() || isInReach(target);
    }

    @Override
    public void start() {
        LivingEntity target = mob.getTarget();
        if (target != null) mob.getNavigation().moveTo(target, speedModifier);
        ticksUntilNextPath = 0;
        ticksUntilNextAttack = 0;
    }

    @Override
    public void stop() {
        mob.getNavigation().stop();
    }

    @Override
    public void tick() {
        LivingEntity target = mob.getTarget();
        if (target == null) return;
        mob.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
        if (--ticksUntilNextPath <= 0) {
            // The path is refreshed every four ticks here; the game waits four to ten ticks, plus
            // more when the target is far.
            ticksUntilNextPath = 4;
            mob.getNavigation().moveTo(target, speedModifier);
        }
        if (ticksUntilNextAttack > 0) ticksUntilNextAttack--;
        if (ticksUntilNextAttack <= 0 && isInReach(target)) {
            ticksUntilNextAttack = 20;
            // The game also swings the main hand before the hit; this stub does not.
            mob.doHurtTarget(target);
        }
    }

    private boolean isInReach(LivingEntity target) {
        double reach = mob.getBbWidth() * 2.0;
        return mob.distanceToSqr(target) <= reach * reach + target.getBbWidth();
    }
}
