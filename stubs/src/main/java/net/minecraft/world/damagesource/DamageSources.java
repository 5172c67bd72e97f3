// Stand-in for Minecraft's DamageSources: the damage sources of a level, by kind.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private static final DamageType GENERIC = type();
    private static final DamageType GENERIC_KILL = type(DamageTypeTags.BYPASSES_ARMOR, DamageTypeTags.BYPASSES_INVULNERABILITY);
    private static final DamageType MAGIC = type(DamageTypeTags.BYPASSES_ARMOR);
    private static final DamageType INDIRECT_MAGIC = type(DamageTypeTags.BYPASSES_ARMOR);
    private static final DamageType LIGHTNING_BOLT = type();
    private static final DamageType ON_FIRE = type(DamageTypeTags.IS_FIRE, DamageTypeTags.BYPASSES_ARMOR);
    private static final DamageType FALL = type(DamageTypeTags.IS_FALL, DamageTypeTags.BYPASSES_ARMOR);
    private static final DamageType FREEZE = type(DamageTypeTags.BYPASSES_ARMOR);
    private static final DamageType MOB = type();
    private static final DamageType PLAYER = type();

    private final DamageSource generic = new DamageSource(GENERIC);
    private final DamageSource genericKill = new DamageSource(GENERIC_KILL);
    private final DamageSource magic = new DamageSource(MAGIC);
    private final DamageSource lightningBolt = new DamageSource(LIGHTNING_BOLT);
    private final DamageSource onFire = new DamageSource(ON_FIRE);
    private final DamageSource fall = new DamageSource(FALL);
    private final DamageSource freeze = new DamageSource(FREEZE);

    /**
     * A type here is only this fixed tag set. Minecraft reads damage-type tags from data, where
     * several of these types belong to further tags, such as lightning to is_lightning.
     */
    @SafeVarargs
    private static DamageType type(TagKey<DamageType>... tags) {
        return new DamageType(Set.of(tags));
    }

    public DamageSource generic() { return generic; }

    public DamageSource genericKill() { return genericKill; }

    public DamageSource magic() { return magic; }

    public DamageSource indirectMagic(Entity direct, Entity causing) {
        return new DamageSource(INDIRECT_MAGIC, direct, causing);
    }

    public DamageSource lightningBolt() { return lightningBolt; }

    public DamageSource onFire() { return onFire; }

    public DamageSource fall() { return fall; }

    public DamageSource freeze() { return freeze; }

    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource(MOB, mob, mob); }

    public DamageSource playerAttack(Player player) { return new DamageSource(PLAYER, player, player); }
}
