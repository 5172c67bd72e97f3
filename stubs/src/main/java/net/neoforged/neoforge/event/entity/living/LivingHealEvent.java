// Stand-in for NeoForge's LivingHealEvent: posted when a living entity heals; cancel stops the heal.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingHealEvent extends LivingEvent implements ICancellableEvent {
    private final float amount;

    public LivingHealEvent(LivingEntity entity, float amount) {
        super(entity);
        this.amount = amount;
    }

    /**
     * Amount is fixed here; NeoForge's also has setAmount.
     */
    public float getAmount() { return amount; }
}
