// Stand-in for Minecraft's TextColor: an RGB text colour (nothing in the stand-in reads the colour back).
package net.minecraft.network.chat;

public final class TextColor {
    private TextColor() {}

    public static TextColor fromRgb(int rgb) {
        // The rgb is dropped here; Minecraft's TextColor keeps it.
        return new TextColor();
    }
}
