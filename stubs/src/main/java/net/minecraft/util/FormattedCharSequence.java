// Stand-in for Minecraft's FormattedCharSequence: one line of text laid out for drawing (Font.split gives these).
package net.minecraft.util;

import net.minecraft.network.chat.Style;

public interface FormattedCharSequence {
    /** The plain text of the line. */
    String text();

    static FormattedCharSequence forward(String text, Style style) {
        // Drops the style; Minecraft's sequence keeps it with each character.
        return () -> text;
    }
}
