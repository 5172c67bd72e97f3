// Stand-in for Minecraft's EntityAnchorArgument: only its Anchor (which point of an entity looks at a target).
package net.minecraft.commands.arguments;

public final class EntityAnchorArgument {
    private EntityAnchorArgument() {}

    public enum Anchor {
        EYES
    }
}
