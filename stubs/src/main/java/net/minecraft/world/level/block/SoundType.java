// Stand-in for Minecraft's SoundType: the sound set of a block (sounds are not played, so only named).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType GRASS = new SoundType();
    public static final SoundType GRAVEL = new SoundType();
    public static final SoundType AMETHYST = new SoundType();
    public static final SoundType DEEPSLATE = new SoundType();
    public static final SoundType DEEPSLATE_TILES = new SoundType();

    private SoundType() {}
}
