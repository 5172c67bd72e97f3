// Stand-in for Minecraft's ClipContext: a ray from one point to another, stopped by blocks with collision.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from, to;

    /**
     * Block, fluid and entity are ignored; Minecraft's ClipContext uses them.
     */
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
    }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }

    /** Which blocks stop the ray: COLLIDER means those with collision (the only kind modelled). */
    public enum Block { COLLIDER }

    /** Whether fluids stop the ray: NONE means never (the only kind modelled). */
    public enum Fluid { NONE }
}
