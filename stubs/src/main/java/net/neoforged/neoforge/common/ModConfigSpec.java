// Stand-in for NeoForge's ModConfigSpec: sections of typed, commented values with defaults and ranges,
// overridden by a loaded config file.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger("ModConfigSpec");
    private final Map<String, ConfigValue<?>> values;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = values;
    }

    /** Sets values from a parsed file: keys are dotted paths ("section.key"), values the raw text right of '='. */
    public void acceptConfig(Map<String, String> raw) {
        // Keys absent from the map keep whatever value they already hold, whereas NeoForge's
        // loading puts missing entries back at their defaults.
        for (Map.Entry<String, String> e : raw.entrySet()) {
            ConfigValue<?> value = values.get(e.getKey());
            if (value == null) {
                LOGGER.warn("Unknown config entry {} ignored", e.getKey());
                continue;
            }
            value.load(e.getValue());
        }
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();

        public Builder push(String section) {
            path.add(section);
            return this;
        }

        public Builder pop() {
            if (path.isEmpty()) throw new IllegalArgumentException("Attempted to pop more sections than were pushed");
            path.remove(path.size() - 1);
            return this;
        }

        /** Comments only annotate a written file; this stand-in reads files and never writes them. */
        public Builder comment(String... lines) {
            return this;
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(fullPath(key), defaultValue));
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(key), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(key), defaultValue, min, max));
        }

        public ModConfigSpec build() {
            if (!path.isEmpty()) throw new IllegalStateException("Unclosed config section " + String.join(".", path));
            return new ModConfigSpec(new LinkedHashMap<>(values));
        }

        private String fullPath(String key) {
            return path.isEmpty() ? key : String.join(".", path) + "." + key;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            if (values.containsKey(value.path)) throw new IllegalArgumentException("Duplicate config key " + value.path);
            values.put(value.path, value);
            return value;
        }
    }

    /** A value: its default until a loaded file gives another. */
    public abstract static class ConfigValue<T> {
        final String path;
        private final T defaultValue;
        private T value;

        protected ConfigValue(String path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        public T get() { return value; }

        /** Parses the file's text; null when it is not a valid value of this kind. */
        protected abstract T parse(String text);

        void load(String text) {
            T parsed = null;
            try {
                parsed = parse(text);
            } catch (NumberFormatException ignored) {
                // falls through to the default
            }
            if (parsed == null) {
                LOGGER.warn("Config entry {} has invalid value '{}', using default {}", path, text, defaultValue);
                value = defaultValue;
            } else {
                value = parsed;
            }
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue);
        }

        @Override
        protected Boolean parse(String text) {
            return switch (text) {
                case "true" -> true;
                case "false" -> false;
                default -> null;
            };
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(String path, int defaultValue, int min, int max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        protected Integer parse(String text) {
            // Out-of-range values are clamped into the range.
            return Math.max(min, Math.min(max, Integer.parseInt(text)));
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(String path, double defaultValue, double min, double max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        protected Double parse(String text) {
            double d = Double.parseDouble(text);
            if (Double.isNaN(d)) return null;
            return Math.max(min, Math.min(max, d));
        }
    }
}
