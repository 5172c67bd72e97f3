// Stand-in for NeoForge's EntityAttributeCreationEvent: mods give their living entity types default attributes.
package net.neoforged.neoforge.event.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class EntityAttributeCreationEvent extends Event implements IModBusEvent {
    private final Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new LinkedHashMap<>();

    public void put(EntityType<? extends LivingEntity> entity, AttributeSupplier map) {
        if (attributes.putIfAbsent(entity, map) != null) {
            throw new IllegalStateException("Attributes are given twice for " + entity);
        }
    }

    /** What was put, for the host to install as the types' default attributes. */
    public Map<EntityType<? extends LivingEntity>, AttributeSupplier> getAttributes() { return Map.copyOf(attributes); }
}
