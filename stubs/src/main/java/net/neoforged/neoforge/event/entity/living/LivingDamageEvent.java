// Stand-in for NeoForge's LivingDamageEvent: Pre just before health is reduced (by getNewDamage), Post after.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Neither event keeps its DamageSource, Post drops its damage too, and Pre lacks NeoForge's
 * setNewDamage.
 */
public abstract class LivingDamageEvent extends LivingEvent {
    protected LivingDamageEvent(LivingEntity entity) {
        super(entity);
    }

    public static class Pre extends LivingDamageEvent {
        private final float newDamage;

        public Pre(LivingEntity entity, DamageSource source, float newDamage) {
            super(entity);
            this.newDamage = newDamage;
        }

        public float getNewDamage() { return newDamage; }
    }

    public static class Post extends LivingDamageEvent {
        public Post(LivingEntity entity, DamageSource source, float newDamage) {
            super(entity);
        }
    }
}
