// Stand-in for Minecraft's Font: plain metrics (6 px per character, 9 px lines) and word wrapping.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    private static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        // Every code point counts 6 px here; Minecraft's Font measures each glyph's own width.
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** Wraps the text at spaces (or mid-word when a word is too long) into lines no wider than maxWidth. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (width(candidate) <= maxWidth) {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                if (line.length() > 0) {
                    lines.add(FormattedCharSequence.forward(line.toString(), Style.EMPTY));
                    line.setLength(0);
                }
                // A word wider than the line is cut into pieces that fit.
                String rest = word;
                while (width(rest) > maxWidth && rest.length() > 1) {
                    int fit = Math.max(1, maxWidth / CHAR_WIDTH);
                    lines.add(FormattedCharSequence.forward(rest.substring(0, fit), Style.EMPTY));
                    rest = rest.substring(fit);
                }
                line.append(rest);
            }
            lines.add(FormattedCharSequence.forward(line.toString(), Style.EMPTY));
        }
        return lines;
    }
}
