// Stand-in for Minecraft's PathNavigation: walks a mob in a straight line to a point or an entity, stepping up one block.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Vec3 goal;
    private double speedModifier;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(double x, double y, double z, double speedModifier) {
        this.goal = new Vec3(x, y, z);
        this.speedModifier = speedModifier;
        // Always true, whereas Minecraft's navigation returns false when it finds no path to the
        // point.
        return true;
    }

    public boolean moveTo(Entity target, double speedModifier) {
        return moveTo(target.getX(), target.getY(), target.getZ(), speedModifier);
    }

    public void stop() {
        goal = null;
    }

    public boolean isDone() {
        return goal == null;
    }

    /** One step towards the goal: movement speed times the modifier, in blocks per tick at half rate. */
    public void tick() {
        if (goal == null) return;
        double dx = goal.x - mob.getX();
        double dz = goal.z - mob.getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist < 0.5) {
            goal = null;
            return;
        }
        double step = Math.min(dist, mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speedModifier * 0.5);
        double nx = mob.getX() + dx / dist * step;
        double nz = mob.getZ() + dz / dist * step;
        double ny = mob.getY();
        BlockPos ahead = BlockPos.containing(nx, ny, nz);
        if (mob.level().getBlockState(ahead).isSolid()) {
            if (mob.level().getBlockState(ahead.above()).isSolid() || mob.level().getBlockState(ahead.above(2)).isSolid()) {
                // A wall two blocks high ends the walk here, where Minecraft's pathfinding would
                // look for a way round it.
                goal = null;
                return;
            }
            ny = ahead.getY() + 1;
        }
        mob.setYRot((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
        mob.setPos(nx, ny, nz);
    }
}
