// Stand-in for Minecraft's MapColor: the colour a block shows on maps (there are no maps here, so only named).
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor PLANT = new MapColor();
    public static final MapColor STONE = new MapColor();
    public static final MapColor DIRT = new MapColor();
    public static final MapColor COLOR_ORANGE = new MapColor();
    public static final MapColor COLOR_LIGHT_BLUE = new MapColor();
    public static final MapColor COLOR_GRAY = new MapColor();
    public static final MapColor COLOR_LIGHT_GRAY = new MapColor();
    public static final MapColor COLOR_CYAN = new MapColor();
    public static final MapColor COLOR_PURPLE = new MapColor();
    public static final MapColor DEEPSLATE = new MapColor();

    private MapColor() {}
}
