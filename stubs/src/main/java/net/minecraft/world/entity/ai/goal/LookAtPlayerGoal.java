// Stand-in for Minecraft's LookAtPlayerGoal: now and then watch the nearest entity of a kind for a while.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookAtPlayerGoal extends Goal {
    private final Mob mob;
    private final Class<? extends LivingEntity> lookAtType;
    private final float lookDistance;
    private LivingEntity lookAt;
    private int lookTime;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
        this.mob = mob;
        this.lookAtType = lookAtType;
        this.lookDistance = lookDistance;
        setFlags(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (mob.getRandom().nextFloat() >= 0.02F) return false;
        lookAt = null;
        double best = lookDistance * (double) lookDistance;
        for (LivingEntity e : mob.level().getEntitiesOfClass(lookAtType, mob.getBoundingBox().inflate(lookDistance))) {
            double d = mob.distanceToSqr(e);
            if (e != mob && e.isAlive() && d <= best) {
                best = d;
                lookAt = e;
            }
        }
        return lookAt != null;
    }

    @Override
    public boolean canContinueToUse() {
        return lookAt != null && lookAt.isAlive() && lookTime > 0
                && mob.distanceToSqr(lookAt) <= lookDistance * (double) lookDistance;
    }

    @Override
    public void start() {
        lookTime = 40 + mob.getRandom().nextInt(40);
    }

    @Override
    public void stop() {
        lookAt = null;
    }

    @Override
    public void tick() {
        // The head turns at once here; the game's goal sets the mob's look control, which turns it
        // over several ticks.
        mob.lookAt(EntityAnchorArgument.Anchor.EYES, lookAt.getEyePosition());
        lookTime--;
    }
}
