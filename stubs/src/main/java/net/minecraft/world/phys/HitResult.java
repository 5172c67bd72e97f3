// Stand-in for Minecraft's HitResult: only the members this mod calls.
package net.minecraft.world.phys;

public abstract class HitResult {
    public enum Type { MISS, BLOCK }

    private final Vec3 location;

    protected HitResult(Vec3 location) { this.location = location; }

    /** Where the ray met the block, or its end when it met none. */
    public Vec3 getLocation() { return location; }
}
