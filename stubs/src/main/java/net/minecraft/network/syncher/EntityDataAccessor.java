// Stand-in for Minecraft's EntityDataAccessor: the key of one synced entity field.
package net.minecraft.network.syncher;

/**
 * Equal only to itself here; Minecraft's accessor equals any with the same id and serializer.
 */
public final class EntityDataAccessor<T> {
    private final int id;
    private final EntityDataSerializer<T> serializer;

    EntityDataAccessor(int id, EntityDataSerializer<T> serializer) {
        this.id = id;
        this.serializer = serializer;
    }

    @Override
    public String toString() {
        return "EntityDataAccessor[" + id + ", " + serializer + "]";
    }
}
