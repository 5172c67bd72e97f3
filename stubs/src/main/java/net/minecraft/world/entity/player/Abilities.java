// Stand-in for Minecraft's Abilities: what a player may do (fly, build instantly, take no damage) and is doing.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;

    /** The speed of a flying player's steering (the stand-in's players are not steered); 0.05 at first, as in the game. */
    private float flyingSpeed = 0.05F;

    public float getFlyingSpeed() { return flyingSpeed; }

    public void setFlyingSpeed(float flyingSpeed) { this.flyingSpeed = flyingSpeed; }
}
