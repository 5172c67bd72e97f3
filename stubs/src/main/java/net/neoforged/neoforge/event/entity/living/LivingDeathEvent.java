// Stand-in for NeoForge's LivingDeathEvent: posted when a living entity dies; cancel keeps it alive.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingDeathEvent extends Event implements ICancellableEvent {
    private final LivingEntity entity;
    private final DamageSource source;

    public LivingDeathEvent(LivingEntity entity, DamageSource source) {
        this.entity = entity;
        this.source = source;
    }

    /** Typed by the caller, so that Java 17 accepts the mod's {@code getEntity() instanceof LivingEntity} test. */
    @SuppressWarnings("unchecked")
    public <E extends Entity> E getEntity() {
        return (E) entity;
    }

    public DamageSource getSource() { return source; }
}
