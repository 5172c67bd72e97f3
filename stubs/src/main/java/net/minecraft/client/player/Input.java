// Stand-in for Minecraft's client Input: the movement the player is asking for this tick (the host sets it).
package net.minecraft.client.player;

public class Input {
    public float leftImpulse;
    public float forwardImpulse;
    public boolean jumping;
}
