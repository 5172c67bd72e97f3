package dev.renlarix.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Stylus Inscription: keep the stylus inside a scrolling groove for the whole stroke. The groove sways on
 * an overlapping sine pair; holding the stylus inside it scores, and time spent outside adds slips that
 * shave the result.
 */
public class InscriptionScreen extends MinigameScreen {
    private static final int DURATION = 260;

    private int ticks = 0;
    private double cursorX = 0.5; // 0..1 across the strip
    private int inside = 0;
    private int slips = 0;
    private final double grooveHalf;
    private final double wobble;

    public InscriptionScreen(float difficulty, String context) {
        super("inscription", difficulty, context, Component.literal("CUTTING THE INSCRIPTION"));
        // Band half-width in strip fractions: 0.11 at difficulty 0, 0.055 at 1, never below 0.035.
        this.grooveHalf = Math.max(0.035, 0.11 - difficulty * 0.055); // narrower with difficulty
        this.wobble = 1.1 + difficulty * 1.6;
    }

    private double grooveAt(double t) {
        // Two sines at a 2.3x ratio keep the sway from repeating quickly; the centre stays within
        // 0.5 +/- 0.35.
        return 0.5 + Math.sin(t * wobble) * 0.24 + Math.sin(t * wobble * 2.3 + 1.1) * 0.11;
    }

    @Override
    protected void step() {
        ticks++;
        double target = grooveAt(ticks * 0.045);
        if (Math.abs(cursorX - target) <= grooveHalf) {
            inside++;
        } else if (ticks % 10 == 0) {
            slips++;
        }
        if (ticks >= DURATION) {
            float acc = (float) inside / DURATION;
            // Each slip costs 0.012: 200 inside of 260 with 5 slips gives about 0.71.
            submit(Math.max(0f, acc - slips * 0.012f));
        }
    }

    /** Tracks the mouse directly across the carve region. */
    @Override
    public void mouseMoved(double mx, double my) {
        int px = panelX + 30, pw = panelW - 60;
        // Clamped to 0..1 so moving off the strip holds the stylus at the edge.
        cursorX = Math.max(0, Math.min(1, (mx - px) / pw));
    }

    @Override
    protected void renderTrial(GuiGraphics g) {
        int px = panelX + 30, pw = panelW - 60, py = panelY + 62, ph = panelH - 108;
        g.drawCenteredString(font, "Move the mouse. Keep the stylus in the groove.", width / 2, panelY + 30, 0xFF8B94A5);

        // The groove: a scrolling centreline with the safe band around it.
        for (int row = 0; row < ph; row += 2) {
            // Each row looks ahead in time, so the groove higher up is where the stylus will need
            // to be.
            double t = (ticks + ph - 14 - row) * 0.045;
            double c = grooveAt(t);
            int cx = px + (int) (c * pw);
            int half = (int) (grooveHalf * pw);
            g.fill(cx - half, py + row, cx + half, py + row + 2, SfStyle.fade(0xFFC9A227, 0.16f));
            g.fill(cx - 1, py + row, cx + 1, py + row + 2, SfStyle.fade(0xFFC9A227, 0.5f));
        }
        // The cursor marker at the bottom of the strip.
        double target = grooveAt(ticks * 0.045);
        // Same test as step(), so the marker colour matches scoring.
        boolean ok = Math.abs(cursorX - target) <= grooveHalf;
        int sx = px + (int) (cursorX * pw), sy = py + ph - 14;
        g.fill(px, sy - 1, px + pw, sy + 1, SfStyle.fade(0xFF8B94A5, 0.4f));
        SfStyle.disc(g, sx, sy, 5, ok ? 0xFF7CE0C0 : 0xFFD4453C);
        SfStyle.ring(g, sx, sy, 8, SfStyle.fade(ok ? 0xFF7CE0C0 : 0xFFD4453C, 0.5f));

        g.drawString(font, "stroke quality", panelX + 24, panelY + panelH - 40, 0xFF8B94A5, false);
        SfStyle.bar(g, panelX + 24, panelY + panelH - 29, panelW - 48, 6, ticks == 0 ? 0 : inside / (double) ticks,
                slips > 12 ? 0xFFD4453C : 0xFF7CE0C0);
        g.drawString(font, "slips " + slips, panelX + panelW - 70, panelY + panelH - 40,
                slips > 12 ? 0xFFD4453C : 0xFF8B94A5, false);
    }
}
