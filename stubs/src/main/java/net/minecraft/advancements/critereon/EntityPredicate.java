// Stand-in for Minecraft's EntityPredicate: only the advancement codec of the player condition.
package net.minecraft.advancements.critereon;

import com.mojang.serialization.Codec;

public final class EntityPredicate {
    /** {"type": "<entity type id>"}; an absent type matches any entity. */
    public static final Codec<ContextAwarePredicate> ADVANCEMENT_CODEC =
            Codec.STRING.optionalFieldOf("type", "").codec().xmap(ContextAwarePredicate::new, ContextAwarePredicate::entityType);
}
