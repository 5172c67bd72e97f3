// Stand-in for Minecraft's SoundType: the sound set of a block, by name (sounds are not played).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType GRASS = new SoundType("grass");
    public static final SoundType GRAVEL = new SoundType("gravel");
    public static final SoundType AMETHYST = new SoundType("amethyst");
    public static final SoundType DEEPSLATE = new SoundType("deepslate");
    public static final SoundType DEEPSLATE_TILES = new SoundType("deepslate_tiles");

    private final String name;

    private SoundType(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
