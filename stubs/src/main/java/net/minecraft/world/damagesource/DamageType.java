// Stand-in for Minecraft's DamageType: a kind of damage, with the damage-type tags it belongs to.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.TagKey;

public record DamageType(Set<TagKey<DamageType>> tags) {
}
