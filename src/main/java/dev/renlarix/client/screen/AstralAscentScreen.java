/*
 * Runs a timing trial: step bounces a marker back and forth along a channel while a band drifts
 * and reflects independently, and each strike scores the marker's distance from the band centre. A
 * strike scoring above 0.85 submits at once and closes the screen. Otherwise, the best score so
 * far is submitted once the attempts run out. The layer number read from the context sets the
 * speeds and the attempt count, and difficulty sets the band width.
 */
package dev.renlarix.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Reaching for the Rivers. A mote bounces along a channel and must be stopped inside a drifting
 * band, the river. Mote speed, band drift and the number of attempts depend on the layer being
 * reached; the band width depends on difficulty. The best attempt is submitted.
 */
public class AstralAscentScreen extends MinigameScreen {
    private final int layer;
    /**
     * Clamped and reflected in step, so it never leaves 0..1.
     */
    private float markerPos = 0;   // 0..1 along the channel
    private float markerVel;
    private float bandCentre = 0.5f;
    private float bandDrift;
    private final float bandHalf;
    private int attemptsLeft;
    private float best = 0;

    public AstralAscentScreen(float difficulty, String context) {
        super("astral_ascent", difficulty, context, Component.literal("Reaching for the Rivers"));
        int parsed = 1;
        // The context carries the layer number; anything unparsable falls back to the first river.
        try { parsed = Integer.parseInt(context.trim()); } catch (NumberFormatException ignored) {}
        this.layer = Math.max(1, parsed);
        // Difficulty 0 gives the full 0.20, and difficulty 1 gives 0.07; above about 1.27 the
        // 0.035 floor holds.
        this.bandHalf = Mth.clamp(0.20f - difficulty * 0.13f, 0.035f, 0.20f);
        // At layer 1 the marker moves 0.0176 per step, so a full crossing takes about 57 steps.
        this.markerVel = 0.016f + layer * 0.0016f;
        this.bandDrift = 0.0035f + layer * 0.0006f;
        // Integer division gives 4 attempts for layer 1, 3 for layers 2 to 4, 2 for layers 5 to 7
        // and 1 from layer 8 on.
        this.attemptsLeft = Math.max(1, 4 - (layer + 1) / 3);
    }

    @Override
    protected void step() {
        markerPos += markerVel;
        // Clamping before negating the velocity turns the marker back exactly at the channel end
        // instead of letting it overshoot.
        if (markerPos > 1) { markerPos = 1; markerVel = -markerVel; }
        if (markerPos < 0) { markerPos = 0; markerVel = -markerVel; }
        bandCentre += bandDrift;
        // Keeping the centre within bandHalf of each end keeps the whole band inside the channel.
        if (bandCentre > 1 - bandHalf) { bandCentre = 1 - bandHalf; bandDrift = -bandDrift; }
        if (bandCentre < bandHalf) { bandCentre = bandHalf; bandDrift = -bandDrift; }
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        if (key == 32 || key == 257) { strike(); return true; }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        strike(); return true;
    }

    private void strike() {
        float offset = Math.abs(markerPos - bandCentre);
        // The score falls linearly from 1 at the centre to 0 at the edge: with bandHalf 0.1, an
        // offset of 0.02 scores 0.8 and costs an attempt, while 0.01 scores 0.9 and ends the
        // trial.
        float score = offset >= bandHalf ? 0 : 1 - offset / bandHalf;
        best = Math.max(best, score);
        if (score <= 0) { feedback = "You feel nothing there."; feedbackTicks = 40; }
        else if (score > 0.85f) {
            feedback = "The river answers exactly."; feedbackTicks = 40;
            // Submits best rather than score, although the two are equal here, since this score
            // exceeds all earlier ones.
            submit(best);
            onClose();
            return;
        } else {
            feedback = String.format("You brush the edge of it. (%.0f%%)", score * 100); feedbackTicks = 40;
        }
        // Missed strikes also spend an attempt, and the final submission carries the best earlier
        // hit, not this strike's result.
        if (--attemptsLeft <= 0) { submit(best); onClose(); }
    }

    @Override
    protected void renderTrial(GuiGraphics g) {
        int x = panelX + 30, y = panelY + 90, w = panelW - 60, h = 22;
        // The channel.
        g.fill(x - 2, y - 2, x + w + 2, y + h + 2, 0xFF1A1C28);
        g.fill(x, y, x + w, y + h, 0xFF0C0E18);
        // The true river, brightest at its centre.
        int bandPx = (int) (bandHalf * w);
        int centrePx = x + (int) (bandCentre * w);
        for (int i = -bandPx; i <= bandPx; i++) {
            // Brightness falls from alpha 190 at the centre to 40 at the edge, and the max guards
            // against a zero-pixel band.
            float t = 1 - Math.abs(i) / (float) Math.max(1, bandPx);
            int alpha = (int) (40 + 150 * t);
            // The computed alpha is packed into the top byte above the fixed RGB.
            g.fill(centrePx + i, y, centrePx + i + 1, y + h, (alpha << 24) | 0x4FA8D8);
        }
        g.fill(centrePx, y, centrePx + 1, y + h, 0xFFDCF4FF);
        // The mote.
        int mpx = x + (int) (markerPos * w);
        g.fill(mpx - 1, y - 6, mpx + 2, y + h + 6, 0xFFC9A227);

        g.drawCenteredString(font, "Stop the mote inside the river", width / 2, panelY + 46, 0xFFBFD6E6);
        g.drawCenteredString(font,
            "reaching for the " + ordinal(layer) + "   ·   " + attemptsLeft + " left"
                + (best > 0 ? String.format("   ·   best %.0f%%", best * 100) : ""),
            width / 2, panelY + 62, 0xFF8FA4B4);
        g.drawCenteredString(font, "click or press space", width / 2, y + h + 22, 0xFF6E7E8E);
    }

    private static String ordinal(int n) {
        String[] names = {"first", "second", "third", "fourth", "fifth", "sixth", "seventh", "eighth", "ninth", "tenth"};
        // Layers above ten fall through to "sky"; the constructor keeps layer at 1 or more, so the
        // lower branch only protects other callers.
        return n >= 1 && n <= 10 ? names[n - 1] + " river" : "sky";
    }
}
