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

    /**
     * The dying entity, typed by the caller (Entity when nothing constrains it): a handler's
     * {@code getEntity() instanceof LivingEntity} test then compiles under Java 17, which rejects a pattern test
     * against the expression's own type (the mod targets Java 21, where it compiles).
     */
    @SuppressWarnings("unchecked")
    public <E extends Entity> E getEntity() {
        return (E) entity;
    }

    public DamageSource getSource() { return source; }
}
