// Stand-in for Minecraft's GuiGraphics: draws nothing, records each text and fill (positions through the pose) for the host to print.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joml.Vector3f;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    /** A string drawn at (x, y) in screen coordinates with an ARGB colour. */
    public record Text(String text, int x, int y, int colour) {}

    /** A rectangle filled from (x1, y1) to (x2, y2) with an ARGB colour. */
    public record Fill(int x1, int y1, int x2, int y2, int colour) {}

    private final int guiWidth;
    private final int guiHeight;
    private final PoseStack pose = new PoseStack();
    private final List<Text> texts = new ArrayList<>();
    private final List<Fill> fills = new ArrayList<>();

    public GuiGraphics(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public PoseStack pose() {
        return pose;
    }

    /** Host hook: every string drawn so far, in drawing order. */
    public List<Text> drawnText() {
        return Collections.unmodifiableList(texts);
    }

    /** Host hook: every fill drawn so far, in drawing order. */
    public List<Fill> fills() {
        return Collections.unmodifiableList(fills);
    }

    public void fill(int x1, int y1, int x2, int y2, int colour) {
        Vector3f a = at(Math.min(x1, x2), Math.min(y1, y2));
        Vector3f b = at(Math.max(x1, x2), Math.max(y1, y2));
        fills.add(new Fill(Math.round(a.x), Math.round(a.y), Math.round(b.x), Math.round(b.y), colour));
    }

    /**
     * Records the text instead of drawing it and ignores font and shadow; Minecraft's version
     * draws it and returns the end x.
     */
    public void drawString(Font font, String text, int x, int y, int colour, boolean dropShadow) {
        if (text == null) return;
        Vector3f p = at(x, y);
        texts.add(new Text(text, Math.round(p.x), Math.round(p.y), colour));
    }

    public void drawString(Font font, Component text, int x, int y, int colour, boolean dropShadow) {
        drawString(font, text.getString(), x, y, colour, dropShadow);
    }

    public void drawString(Font font, FormattedCharSequence text, int x, int y, int colour, boolean dropShadow) {
        drawString(font, text.text(), x, y, colour, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int colour) {
        drawString(font, text, x - font.width(text) / 2, y, colour, true);
    }

    private Vector3f at(int x, int y) {
        return pose.last().pose().transformPosition(new Vector3f(x, y, 0));
    }
}
