/*
 * Runs a 240-step balancing trial: step lets a core position random-walk, slides an aperture back
 * and forth between two limits, and counts the steps the core sits inside the aperture. The
 * aperture's effective half-width shrinks to 65% as pressure grows from 0 to 1. Player input only
 * nudges the core and damps its drift. At the end the fraction of steps spent inside is submitted.
 */
package dev.renlarix.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * The Bottleneck. Hold a wandering core inside a sliding aperture that narrows as pressure builds.
 * The score is the fraction of time spent inside, so a flawless passage can approach a full measure.
 */
public class BottleneckScreen extends MinigameScreen {
    private static final int DURATION = 240;

    private int ticks = 0;
    /**
     * Clamped to 0..1 wherever it changes.
     */
    private double core = 0.5;            // your position in the aperture
    private double drift;
    private double band = 0.5;            // the aperture's centre
    /**
     * Difficulty 0.5 gives 0.135 at the start, narrowing to 0.135 × 0.65 ≈ 0.088 by the last step.
     */
    private double bandHalf;
    private double bandDrift;
    private int inside = 0;
    private double pressure = 0;          // 0 at the start, 1 at the end

    public BottleneckScreen(float difficulty, String context) {
        super("bottleneck", difficulty, context, Component.literal("THE BOTTLENECK"));
        this.bandHalf = 0.17 - difficulty * 0.07;
        // Starts with a random velocity of up to ±0.005 per step.
        this.drift = (rng.nextDouble() - 0.5) * 0.010;
        this.bandDrift = 0.0035 + difficulty * 0.0030;
    }

    @Override
    protected void step() {
        ticks++;
        pressure = ticks / (double) DURATION;

        // The core wanders harder with pressure; the aperture slides and narrows.
        drift += (rng.nextDouble() - 0.5) * 0.0025 * (1 + pressure);
        drift = Math.max(-0.020, Math.min(0.020, drift));
        core = Math.max(0, Math.min(1, core + drift));

        band += bandDrift;
        // The direction flips only after the centre has crossed a limit, so it can run one drift
        // step past 0.18 or 0.82 before turning back.
        if (band > 0.82 || band < 0.18) bandDrift = -bandDrift;

        // Same narrowed half-width as renderTrial, so the drawn opening matches the scored one.
        if (Math.abs(core - band) <= bandHalf * (1 - pressure * 0.35)) inside++;

        // A perfect run scores 240/240 = 1.
        if (ticks >= DURATION) submit(inside / (float) DURATION);
    }

    private void nudge(double dir) {
        core = Math.max(0, Math.min(1, core + 0.035 * dir));
        // Damping removes 45% of the built-up wander, so repeated nudges also calm the core.
        drift *= 0.55;
        say(Math.abs(core - band) <= bandHalf ? "steady" : "off-centre");
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        if (key == 263 || key == 65) { nudge(-1); return true; }   // left / A
        if (key == 262 || key == 68) { nudge(1); return true; }    // right / D
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int b) {
        // Clicks are split at the screen's horizontal centre, not the core's position.
        nudge(mx < width / 2.0 ? -1 : 1);
        return true;
    }

    @Override
    protected void renderTrial(GuiGraphics g) {
        int bx = panelX + 30, bw = panelW - 60, by = panelY + 84, bh = 26;
        g.drawCenteredString(font, "Hold the core inside the aperture", width / 2, panelY + 30, 0xFF8B94A5);
        g.drawCenteredString(font, "A / D  or  click either side of the screen", width / 2, panelY + 44, 0xFF8B94A5);

        // The bottleneck wall (dark) and the opening between.
        g.fill(bx, by, bx + bw, by + bh, 0x88000000);
        double half = bandHalf * (1 - pressure * 0.35);
        int l = bx + (int) ((band - half) * bw);
        int r = bx + (int) ((band + half) * bw);
        boolean ok = Math.abs(core - band) <= half;
        g.fill(l, by, r, by + bh, SfStyle.fade(ok ? 0xFF7CE0C0 : 0xFFC9A227, 0.30f));
        g.fill(bx + (int) (band * bw) - 1, by, bx + (int) (band * bw) + 1, by + bh,
            SfStyle.fade(0xFF7CE0C0, 0.8f));

        int cxp = bx + (int) (core * bw);
        SfStyle.disc(g, cxp, by + bh / 2, 7, ok ? 0xFF7CE0C0 : 0xFFD4453C);
        SfStyle.ring(g, cxp, by + bh / 2, 10, SfStyle.fade(0xFFFFFFFF, 0.45f));

        g.drawString(font, "pressure", panelX + 30, by + 44, 0xFF8B94A5, false);
        SfStyle.bar(g, panelX + 30, by + 55, bw, 6, pressure, 0xFFD4453C);
        // A running share of steps inside so far, shown before the final score exists; it starts
        // at 1 to avoid dividing by zero.
        double stability = ticks == 0 ? 1 : inside / (double) ticks;
        g.drawString(font, "stability", panelX + 30, by + 70, 0xFF8B94A5, false);
        SfStyle.bar(g, panelX + 30, by + 81, bw, 6, stability, stability > 0.6 ? 0xFF7CE0C0 : 0xFFC9A227);
        g.drawString(font, String.format("%.0f%%", stability * 100), panelX + panelW - 60, by + 70, 0xFFE8E2D4, false);
    }

}
