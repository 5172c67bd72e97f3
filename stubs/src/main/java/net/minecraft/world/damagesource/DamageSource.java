// Stand-in for Minecraft's DamageSource: a damage type plus the entity responsible and the one that struck.
package net.minecraft.world.damagesource;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final DamageType type;
    private final Entity causingEntity;
    private final Entity directEntity;

    public DamageSource(DamageType type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(DamageType type) {
        this(type, null, null);
    }

    /** The entity responsible (the caster, the attacker). */
    public Entity getEntity() { return causingEntity; }

    /** The entity that struck (the projectile, or the attacker itself). */
    public Entity getDirectEntity() { return directEntity; }

    public boolean is(TagKey<DamageType> tag) { return type.tags().contains(tag); }
}
