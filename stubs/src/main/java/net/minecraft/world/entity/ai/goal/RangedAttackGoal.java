// Stand-in for Minecraft's RangedAttackGoal: a ranged mob's attack (no stand-in mob shoots, so it is never added; taming keeps it by type).
package net.minecraft.world.entity.ai.goal;

/**
 * Abstract here; Minecraft's is concrete.
 */
public abstract class RangedAttackGoal extends Goal {
}
