package dev.renlarix.client.screen;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * The drawing vocabulary every screen shares, in SfButton's palette: gold frames, jade for what
 * is good, crimson for danger, slate for quiet text, ivory for what matters.
 */
public final class SfStyle {
    private SfStyle() {}

    /**
     * Colours are ARGB with full alpha in the top byte; fade scales only that byte.
     */
    public static final int GOLD = 0xFFC9A227;
    public static final int JADE = 0xFF7CE0C0;
    public static final int CRIMSON = 0xFFD4453C;
    public static final int SLATE = 0xFF8B94A5;
    public static final int IVORY = 0xFFE8E2D4;

    /**
     * Used directly as fills; their own alpha bytes make them translucent.
     */
    private static final int BODY = 0xE80D121B;
    private static final int TRACK = 0x80141B27;

    private static Font font() {
        return Minecraft.getInstance().font;
    }

    /** The colour with its alpha scaled by {@code alpha} (0..1). */
    public static int fade(int argb, float alpha) {
        // Alpha outside 0..1 is clamped, so fade never brightens a colour or wraps its alpha byte.
        float a = Math.max(0f, Math.min(1f, alpha));
        // Example: GOLD (alpha 0xFF) at 0.35 gives round(255 × 0.35) = 89, an alpha of 0x59.
        int scaled = Math.round(((argb >>> 24) & 0xFF) * a);
        return (scaled << 24) | (argb & 0x00FFFFFF);
    }

    /** A one-pixel frame just inside the given box. */
    private static void frame(GuiGraphics g, int x, int y, int w, int h, int argb) {
        // Top and bottom rows take the full width, and the sides skip those rows, so no pixel is
        // drawn twice. Drawing twice would show with translucent colours.
        g.fill(x, y, x + w, y + 1, argb);
        g.fill(x, y + h - 1, x + w, y + h, argb);
        g.fill(x, y + 1, x + 1, y + h - 1, argb);
        g.fill(x + w - 1, y + 1, x + w, y + h - 1, argb);
    }

    /** A screen's housing: a dark body, a faint gold frame and solid gold corners. */
    public static void panel(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, BODY);
        frame(g, x, y, w, h, fade(GOLD, 0.35f));
        // Corners run six pixels along each edge in opaque gold, over the faint frame.
        int c = 6;
        g.fill(x, y, x + c, y + 1, GOLD);
        g.fill(x, y, x + 1, y + c, GOLD);
        g.fill(x + w - c, y, x + w, y + 1, GOLD);
        g.fill(x + w - 1, y, x + w, y + c, GOLD);
        g.fill(x, y + h - 1, x + c, y + h, GOLD);
        g.fill(x, y + h - c, x + 1, y + h, GOLD);
        g.fill(x + w - c, y + h - 1, x + w, y + h, GOLD);
        g.fill(x + w - 1, y + h - c, x + w, y + h, GOLD);
    }

    /** Darkens the whole screen behind a modal. */
    public static void dim(GuiGraphics g, int w, int h) {
        g.fill(0, 0, w, h, 0xB0050810);
    }

    /** A filled meter with a frame; the fraction is clamped to 0..1. */
    public static void bar(GuiGraphics g, int x, int y, int w, int h, double fraction, int argb) {
        g.fill(x, y, x + w, y + h, TRACK);
        // Example: w = 50 at fraction 0.33 fills round(16.5) = 17 pixels.
        int filled = (int) Math.round(w * Math.max(0.0, Math.min(1.0, fraction)));
        if (filled > 0) g.fill(x, y, x + filled, y + h, argb);
        // The frame sits one pixel outside the meter, enclosing w + 2 by h + 2.
        frame(g, x - 1, y - 1, w + 2, h + 2, fade(SLATE, 0.3f));
    }

    /** A thin three-pixel meter with a bright knob where the fill ends. */
    public static void slider(GuiGraphics g, int x, int y, int w, double fraction, int argb) {
        g.fill(x, y, x + w, y + 3, TRACK);
        int filled = (int) Math.round(w * Math.max(0.0, Math.min(1.0, fraction)));
        if (filled > 0) g.fill(x, y, x + filled, y + 3, argb);
        // The knob is held to the track's last pixel, so a full meter puts it at x + w - 1, not
        // past the end.
        int knob = x + Math.min(w - 1, filled);
        g.fill(knob - 1, y - 1, knob + 1, y + 4, IVORY);
    }

    /** A gold heading with a rule under it; content goes from about 13 pixels below {@code y}. */
    public static void section(GuiGraphics g, int x, int y, int w, String title) {
        g.drawString(font(), title, x, y, GOLD, false);
        g.fill(x, y + 10, x + w, y + 11, fade(GOLD, 0.2f));
    }

    /** A heading with a slate subtitle under it. Returns the y where content below it starts. */
    public static int sectionWith(GuiGraphics g, int x, int y, int w, String title, String subtitle) {
        g.drawString(font(), title, x, y, GOLD, false);
        g.drawString(font(), subtitle, x, y + 11, SLATE, false);
        g.fill(x, y + 21, x + w, y + 22, fade(GOLD, 0.2f));
        // Title at y, subtitle at y + 11, rule at y + 21; content starts five pixels below the
        // rule.
        return y + 27;
    }

    /** The width {@link #chip} takes for this label. */
    public static int chipWidth(String label) {
        // Four pixels of padding on each side of the text; chip draws the label at x + 4.
        return font().width(label) + 8;
    }

    /** A small framed tag; a lit chip is filled with its colour, an unlit one only outlined. */
    public static void chip(GuiGraphics g, int x, int y, String label, boolean lit, int argb) {
        int w = chipWidth(label);
        int h = 12;
        g.fill(x, y, x + w, y + h, lit ? fade(argb, 0.28f) : 0x60141B27);
        frame(g, x, y, w, h, lit ? argb : fade(argb, 0.35f));
        g.drawString(font(), label, x + 4, y + 2, lit ? IVORY : SLATE, false);
    }

    /** A faint vertical divider between columns. */
    public static void vRule(GuiGraphics g, int x, int y, int h) {
        g.fill(x, y, x + 1, y + h, fade(GOLD, 0.16f));
    }

    /** A two-pixel scrollbar, drawn only when there is more than fits. */
    public static void scrollbar(GuiGraphics g, int x, int y, int h, int total, int visible, int offset) {
        if (total <= visible || h <= 0) return;
        g.fill(x, y, x + 2, y + h, fade(SLATE, 0.25f));
        // Example: h = 100 with 20 visible of 80 gives a 25-pixel thumb; the thumb is never under
        // 8 pixels.
        int thumb = Math.max(8, h * visible / total);
        int travel = h - thumb;
        // total exceeds visible here, so the divisor is positive. Offset is clamped to 0..total -
        // visible: with travel 75 and offset 30 of 60, the thumb sits at y + 37.
        int at = y + travel * Math.max(0, Math.min(offset, total - visible)) / (total - visible);
        g.fill(x, at, x + 2, at + thumb, GOLD);
    }

    /** A filled circle of radius {@code r}, drawn row by row. */
    public static void disc(GuiGraphics g, int cx, int cy, int r, int argb) {
        for (int dy = -r; dy <= r; dy++) {
            // Example: r = 3 at dy = 2 gives round(sqrt(5)) = 2, a row from cx - 2 to cx + 2.
            int half = (int) Math.round(Math.sqrt(r * r - dy * dy));
            g.fill(cx - half, cy + dy, cx + half + 1, cy + dy + 1, argb);
        }
    }

    /** A one-pixel circle of radius {@code r}. */
    public static void ring(GuiGraphics g, int cx, int cy, int r, int argb) {
        for (int dy = -r; dy <= r; dy++) {
            int outer = (int) Math.round(Math.sqrt(r * r - dy * dy));
            int inside = (r - 1) * (r - 1) - dy * dy;
            // Where (r-1)² - dy² is not positive the row has no hollow. For r = 3: dy = 2 is
            // solid, and dy = 1 leaves one pixel on each side, at cx - 3 and cx + 3.
            int inner = inside <= 0 ? -1 : (int) Math.round(Math.sqrt(inside));
            // The span between inner and outer on each side; with no inner span the row is solid.
            if (inner < 0) {
                g.fill(cx - outer, cy + dy, cx + outer + 1, cy + dy + 1, argb);
            } else {
                g.fill(cx - outer, cy + dy, cx - inner, cy + dy + 1, argb);
                g.fill(cx + inner + 1, cy + dy, cx + outer + 1, cy + dy + 1, argb);
            }
        }
    }

    /**
     * Stars scattered over the screen from a fixed seed, so they hold still from frame to frame;
     * each twinkles with {@code time}.
     */
    public static void starfield(GuiGraphics g, int w, int h, long seed, float time) {
        if (w <= 0 || h <= 0) return;
        // A new Random from the same seed each frame repeats every position, colour and speed;
        // only time changes between frames.
        Random rng = new Random(seed);
        // About one star per 900 square pixels, never fewer than 24: a 480 by 270 screen gets 144.
        int count = Math.max(24, w * h / 900);
        for (int i = 0; i < count; i++) {
            // The draws must stay in this order. Every star takes its numbers from one sequence,
            // so adding or moving a draw reshuffles every star after it.
            int x = rng.nextInt(w);
            int y = rng.nextInt(h);
            float phase = rng.nextFloat() * 6.2832f;
            float speed = 0.5f + rng.nextFloat() * 1.5f;
            boolean big = rng.nextFloat() < 0.12f;
            // The second draw happens only when the first misses: about 20% gold, 24% jade and 56%
            // ivory.
            int colour = rng.nextFloat() < 0.2f ? GOLD : (rng.nextFloat() < 0.3f ? JADE : IVORY);
            // Alpha swings between 0.35 and 1, so no star vanishes entirely.
            float twinkle = 0.35f + 0.65f * Math.abs((float) Math.sin(time * speed + phase));
            int size = big ? 2 : 1;
            g.fill(x, y, x + size, y + size, fade(colour, twinkle));
        }
    }
}
