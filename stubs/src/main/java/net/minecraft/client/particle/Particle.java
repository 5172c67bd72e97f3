// Stand-in for Minecraft's Particle: a client-side particle with velocity, friction, colour and a lifetime, aged each tick.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

public abstract class Particle {
    protected final RandomSource random = RandomSource.create();
    protected double xd;
    protected double yd;
    protected double zd;
    protected float friction = 0.98f;
    protected boolean hasPhysics = true;
    protected int age;
    protected int lifetime;
    protected float rCol = 1f;
    protected float gCol = 1f;
    protected float bCol = 1f;
    protected float alpha = 1f;
    protected float roll;
    protected float oRoll;
    private boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;
        this.lifetime = (int) (4f / (random.nextFloat() * 0.9f + 0.1f));
    }

    /** Ages the particle (removing it at its lifetime), then applies friction to its velocity. */
    public void tick() {
        if (age++ >= lifetime) {
            removed = true;
            return;
        }
        // This stub neither moves the particle nor applies gravity; Minecraft's tick does both.
        xd *= friction;
        yd *= friction;
        zd *= friction;
    }

    public abstract ParticleRenderType getRenderType();

    public boolean isAlive() {
        return !removed;
    }
}
