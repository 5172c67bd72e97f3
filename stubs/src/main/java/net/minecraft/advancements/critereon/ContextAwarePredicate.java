// Stand-in for Minecraft's ContextAwarePredicate: a condition on the player a criterion fires for (here: its entity type).
package net.minecraft.advancements.critereon;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public record ContextAwarePredicate(String entityType) {
    /** Empty entityType matches anyone. */
    public boolean matches(ServerPlayer player) {
        if (entityType.isEmpty()) return true;
        ResourceLocation type = BuiltInRegistries.ENTITY_TYPE.getKey(player.getType());
        return type != null && type.equals(ResourceLocation.tryParse(entityType));
    }
}
