// Stand-in for Minecraft's Abilities: what a player may do (fly, build instantly, take no damage) and is doing.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
    private float flyingSpeed = 0.05F;

    public void setFlyingSpeed(float flyingSpeed) { this.flyingSpeed = flyingSpeed; }
}
