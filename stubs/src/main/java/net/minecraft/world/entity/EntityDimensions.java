// Stand-in for Minecraft's EntityDimensions: an entity's width and height, and the box they make at a position.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;

public record EntityDimensions(float width, float height) {
    public static EntityDimensions scalable(float width, float height) {
        return new EntityDimensions(width, height);
    }

    /** The box centred on x/z with its bottom at y. */
    public AABB makeBoundingBox(double x, double y, double z) {
        double half = width / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + height, z + half);
    }
}
