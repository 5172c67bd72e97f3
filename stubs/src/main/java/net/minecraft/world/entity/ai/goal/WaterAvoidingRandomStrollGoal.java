// Stand-in for Minecraft's WaterAvoidingRandomStrollGoal: now and then walk to a random nearby spot.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;

public class WaterAvoidingRandomStrollGoal extends Goal {
    private final PathfinderMob mob;
    private final double speedModifier;
    private final float probability;

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this(mob, speedModifier, 0.001F);
    }

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier, float probability) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.probability = probability;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        return mob.getTarget() == null && mob.getNavigation().isDone() && mob.getRandom().nextInt(120) == 0;
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.getNavigation().isDone();
    }

    @Override
    public void start() {
        // Water is not avoided here: the spot is a plain random offset, while the game's goal
        // picks it through LandRandomPos.
        double range = mob.getRandom().nextFloat() < probability ? 15.0 : 10.0;
        double x = mob.getX() + (mob.getRandom().nextDouble() * 2 - 1) * range;
        double z = mob.getZ() + (mob.getRandom().nextDouble() * 2 - 1) * range;
        mob.getNavigation().moveTo(x, mob.getY(), z, speedModifier);
    }

    @Override
    public void stop() {
        mob.getNavigation().stop();
    }
}
