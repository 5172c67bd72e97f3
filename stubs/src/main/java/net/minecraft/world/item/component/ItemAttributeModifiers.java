// Stand-in for Minecraft's ItemAttributeModifiers: attribute modifiers an item gives while held in the main hand.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public record ItemAttributeModifiers(List<Entry> modifiers) {
    public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers(List.of());

    /**
     * Entries carry no slot group here, unlike Minecraft's.
     */
    public record Entry(Holder<Attribute> attribute, AttributeModifier modifier) {
    }
}
