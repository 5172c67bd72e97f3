// Stand-in for Minecraft's Style: the colour and bold/italic of a text component (unset = inherited).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, null, null);

    private final TextColor color;
    private final Boolean bold;
    private final Boolean italic;

    private Style(TextColor color, Boolean bold, Boolean italic) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
    }

    public Style withColor(TextColor color) {
        return new Style(color, bold, italic);
    }

    public Style withBold(Boolean bold) {
        return new Style(color, bold, italic);
    }

    public Style withItalic(Boolean italic) {
        return new Style(color, bold, italic);
    }

    /** This style's set parts over base's. */
    Style applyTo(Style base) {
        return new Style(color != null ? color : base.color, bold != null ? bold : base.bold, italic != null ? italic : base.italic);
    }

    /** A colour replaces the colour; a format switches itself on. */
    Style applyFormat(ChatFormatting format) {
        if (format == ChatFormatting.BOLD) return withBold(true);
        if (format == ChatFormatting.ITALIC) return withItalic(true);
        return withColor(TextColor.fromRgb(format.getColor()));
    }
}
