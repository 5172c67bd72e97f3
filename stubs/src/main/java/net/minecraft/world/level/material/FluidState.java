// Stand-in for Minecraft's FluidState: whether a block holds a fluid source.
package net.minecraft.world.level.material;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState(false);
    public static final FluidState SOURCE = new FluidState(true);

    private final boolean source;

    private FluidState(boolean source) { this.source = source; }

    public boolean isEmpty() { return !source; }

    public boolean isSource() { return source; }
}
