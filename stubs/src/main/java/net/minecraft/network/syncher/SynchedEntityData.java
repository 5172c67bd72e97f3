// Stand-in for Minecraft's SynchedEntityData: an entity's synced fields, defined through a Builder, then get/set.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

public final class SynchedEntityData {
    private static int nextId;

    private final Object owner;
    private final Map<EntityDataAccessor<?>, Object> values;

    private SynchedEntityData(Object owner, Map<EntityDataAccessor<?>, Object> values) {
        this.owner = owner;
        this.values = values;
    }

    /**
     * The owner class is ignored and ids count up across all classes; Minecraft numbers them per
     * class hierarchy.
     */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(nextId++, serializer);
    }

    /** Throws IllegalArgumentException for a field the entity did not define. */
    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        if (!values.containsKey(key)) throw new IllegalArgumentException("Unknown synced field " + key + " of " + owner);
        return (T) values.get(key);
    }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        if (!values.containsKey(key)) throw new IllegalArgumentException("Unknown synced field " + key + " of " + owner);
        values.put(key, value);
    }

    /** Collects the defaults in Entity.defineSynchedData; build() gives the entity's data. */
    public static final class Builder {
        private final Object owner;
        private final Map<EntityDataAccessor<?>, Object> values = new HashMap<>();

        /** owner: the entity, named in error messages. */
        public Builder(Object owner) {
            this.owner = owner;
        }

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (values.containsKey(key)) throw new IllegalArgumentException("Duplicate synced field " + key + " of " + owner);
            values.put(key, value);
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(owner, values);
        }
    }
}
