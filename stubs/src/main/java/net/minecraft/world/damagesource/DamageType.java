// Stand-in for Minecraft's DamageType: a kind of damage, named by its message id, with the damage-type tags it belongs to.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.TagKey;

public record DamageType(String msgId, Set<TagKey<DamageType>> tags) {
}
