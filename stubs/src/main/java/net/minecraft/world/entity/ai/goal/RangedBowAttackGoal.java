// Stand-in for Minecraft's RangedBowAttackGoal: a bow user's attack (no stand-in mob shoots, so it is never added; taming keeps it by type).
package net.minecraft.world.entity.ai.goal;

/**
 * Abstract, non-generic here, unlike Minecraft's.
 */
public abstract class RangedBowAttackGoal extends Goal {
}
