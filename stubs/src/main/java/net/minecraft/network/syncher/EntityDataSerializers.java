// Stand-in for Minecraft's EntityDataSerializers: the value types of synced entity fields this mod uses.
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>("int");
    public static final EntityDataSerializer<String> STRING = new EntityDataSerializer<>("string");
}
