// Stand-in for Brigadier's CommandContext: the source and the parsed arguments a command runs with.
package com.mojang.brigadier.context;

import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;

    public CommandContext(S source, Map<String, Object> arguments) {
        this.source = source;
        this.arguments = arguments;
    }

    public S getSource() { return source; }

    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("This command read no argument called " + name);
        // A primitive class such as int.class fails here; Brigadier maps it to its wrapper type
        // and accepts it.
        if (!clazz.isInstance(value)) {
            throw new IllegalArgumentException("Argument " + name + " holds a " + value.getClass().getSimpleName()
                    + ", asked for as a " + clazz.getSimpleName());
        }
        return clazz.cast(value);
    }
}
