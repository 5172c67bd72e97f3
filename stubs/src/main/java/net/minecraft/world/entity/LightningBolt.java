// Stand-in for Minecraft's LightningBolt: strikes once (unless visual only), hurting living things near it, then fades.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private boolean visualOnly;
    private int life = 2;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void setVisualOnly(boolean visualOnly) { this.visualOnly = visualOnly; }

    @Override
    public void tick() {
        super.tick();
        if (tickCount == 1 && !visualOnly && level() instanceof ServerLevel server) {
            for (LivingEntity e : server.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(3.0, 6.0, 3.0))) {
                // No fire is set on blocks or struck entities here, unlike the game's strike.
                if (e.isAlive()) e.hurt(server.damageSources().lightningBolt(), 5.0F);
            }
        }
        if (--life < 0) discard();
    }
}
