// Stand-in for Minecraft's StateDefinition: the properties of a block and its states, one instance per combination.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final Block owner;
    private final List<Property<?>> properties;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();

    private StateDefinition(Block owner, List<Property<?>> properties) {
        this.owner = owner;
        this.properties = properties;
    }

    /** The state with every property at its first possible value. */
    public BlockState any() {
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : properties) values.put(p, p.getPossibleValues().get(0));
        return state(values);
    }

    BlockState with(BlockState from, Property<?> property, Comparable<?> value) {
        if (!from.getValues().containsKey(property))
            throw new IllegalArgumentException("Cannot set property " + property.getName() + " as it does not exist in " + owner);
        if (!property.getPossibleValues().contains(value))
            throw new IllegalArgumentException("Cannot set property " + property.getName() + " to " + value + " on " + owner);
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>(from.getValues());
        values.put(property, value);
        return state(values);
    }

    @SuppressWarnings("unchecked")
    private BlockState state(Map<Property<?>, Comparable<?>> values) {
        // States are made lazily on first request and cached by their value map, while Minecraft
        // builds every combination when the definition is created.
        return states.computeIfAbsent(values, v -> {
            BlockState s = new BlockState(owner, Collections.unmodifiableMap(v));
            s.bind((StateDefinition<Block, BlockState>) (StateDefinition<?, ?>) this);
            return s;
        });
    }

    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) { this.owner = owner; }

        /**
         * Duplicate property names are not checked here, unlike Minecraft, which throws
         * IllegalArgumentException.
         */
        public Builder<O, S> add(Property<?>... props) {
            Collections.addAll(properties, props);
            return this;
        }

        public StateDefinition<O, S> create() {
            return new StateDefinition<>((Block) owner, List.copyOf(properties));
        }
    }
}
