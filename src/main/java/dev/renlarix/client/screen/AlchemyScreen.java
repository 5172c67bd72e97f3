/*
 * Runs a four-stage heat-holding trial: each call to step nudges a heat value up while the player
 * holds input and down otherwise, and counts the steps it sits inside a target band. After every
 * 100 steps the stage is scored, the band moves and the counters reset. After the fourth stage the
 * mean of the stage scores is submitted. The input handlers only set the feeding flag that step
 * reads, and renderTrial only draws the current state.
 */
package dev.renlarix.client.screen;

import dev.renlarix.data.PillDefinition;
import dev.renlarix.data.PillManager;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Pill Refinement. Flame intensity rises while you hold the key or mouse and settles otherwise, with
 * a small random drift. A band marks the correct heat and is placed anew each stage. Each stage is
 * scored by the share of its ticks spent inside the band.
 */
public class AlchemyScreen extends MinigameScreen {
    /**
     * The final score divides the sum of stageScores by this, so each stage weighs equally.
     */
    private static final int STAGES = 4;
    private static final int STAGE_TICKS = 100;

    /**
     * Heat is kept in 0..1; the gauge draws 1 at the top.
     */
    private double heat = 0.25;
    /**
     * Bounded to ±0.006, which is less than either the feed or the cool rate, so drift can slow
     * the heat but never reverse what the player asked for.
     */
    private double drift = 0;
    private boolean feeding = false;

    private int stage = 0;
    private int stageTimer = STAGE_TICKS;
    private double bandCenter;
    /**
     * Half-width of the band: difficulty 0.5 gives 0.16 - 0.04 = 0.12, and from difficulty 1.3125
     * up it stays at the 0.055 floor.
     */
    private final double bandHalf;
    private int insideThisStage = 0;
    private final float[] stageScores = new float[STAGES];
    private final String pillName;
    private int flash = 0;

    public AlchemyScreen(float difficulty, String context) {
        super("alchemy", difficulty, context, Component.literal("PILL REFINEMENT"));
        PillDefinition def = PillManager.get(context);
        this.pillName = def == null ? "an unknown formula" : def.name();
        this.bandHalf = Math.max(0.055, 0.16 - difficulty * 0.08);
        // Runs after bandHalf is set and relies on rng already existing from the superclass
        // constructor.
        newBand();
    }

    private void newBand() {
        // Centres land in 0.28..0.78, so with the widest band, 0.16, the band still spans only
        // 0.12..0.94.
        this.bandCenter = 0.28 + rng.nextDouble() * 0.50;
    }

    @Override
    protected void step() {
        if (flash > 0) flash--;
        // Gentle random wander of the heat, on top of feeding or cooling.
        drift += (rng.nextDouble() - 0.5) * 0.0022;
        drift = Math.max(-0.006, Math.min(0.006, drift));

        heat += (feeding ? 0.0125 : -0.0085) + drift;
        heat = Math.max(0, Math.min(1, heat));

        // The same test colours the band and the heat marker in renderTrial, so what is shown
        // matches what is counted.
        if (Math.abs(heat - bandCenter) <= bandHalf) insideThisStage++;

        if (--stageTimer <= 0) {
            // Exactly STAGE_TICKS steps are counted per stage, so the score stays in 0..1; 85
            // steps inside gives 0.85, which is reported as PERFECT.
            stageScores[stage] = insideThisStage / (float) STAGE_TICKS;
            say(stageScores[stage] > 0.8f ? "PERFECT stage" : stageScores[stage] > 0.5f ? "stage holds" : "the mixture spoils");
            flash = 6;
            insideThisStage = 0;
            stageTimer = STAGE_TICKS;
            stage++;
            // Returning here skips newBand, because there is no fifth stage to place a band for.
            if (stage >= STAGES) {
                float total = 0;
                for (float s : stageScores) total += s;
                submit(total / STAGES);
                return;
            }
            newBand();
        }
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        if (key == 32 || key == 340) { feeding = true; return true; }
        return super.keyPressed(key, scan, mods);
    }
    @Override
    public boolean keyReleased(int key, int scan, int mods) {
        if (key == 32 || key == 340) { feeding = false; return true; }
        return super.keyReleased(key, scan, mods);
    }
    @Override
    public boolean mouseClicked(double mx, double my, int b) { feeding = true; return true; }
    @Override
    public boolean mouseReleased(double mx, double my, int b) { feeding = false; return true; }

    @Override
    protected void renderTrial(GuiGraphics g) {
        int cx = width / 2;
        g.drawCenteredString(font, "Refining " + pillName, cx, panelY + 28, 0xFF8B94A5);
        g.drawCenteredString(font, "HOLD space to feed the flame. Release to cool.", cx, panelY + 40, 0xFF8B94A5);
        // Stage reaches STAGES after the last stage, so the display is capped at 4 of 4.
        g.drawCenteredString(font, "Stage " + Math.min(stage + 1, STAGES) + " of " + STAGES,
            cx, panelY + 52, 0xFFC9A227);

        if (flash > 0) g.fill(panelX + 2, panelY + 2, panelX + panelW - 2, panelY + panelH - 2,
            SfStyle.fade(0xFFC9A227, flash / 20f));

        // Vertical heat gauge with the ideal band highlighted.
        int gx = cx - 26, gy = panelY + 66, gw = 52, gh = 92;
        g.fill(gx, gy, gx + gw, gy + gh, 0x88000000);
        g.fill(gx, gy, gx + gw, gy + 1, 0x80C9A227);
        g.fill(gx, gy + gh - 1, gx + gw, gy + gh, 0x80C9A227);

        // Screen y grows downward, so values are flipped: centre 0.5 with half 0.12 and a gauge 92
        // high gives rows 34 to 57 below gy.
        int bandTop = gy + (int) ((1 - (bandCenter + bandHalf)) * gh);
        int bandBot = gy + (int) ((1 - (bandCenter - bandHalf)) * gh);
        boolean ok = Math.abs(heat - bandCenter) <= bandHalf;
        g.fill(gx, bandTop, gx + gw, bandBot, SfStyle.fade(ok ? 0xFF7CE0C0 : 0xFFC9A227, 0.30f));

        int hy = gy + (int) ((1 - heat) * gh);
        int heatColor = heat > 0.80 ? 0xFFD4453C : (ok ? 0xFF7CE0C0 : 0xFFC9A227);
        g.fill(gx - 6, hy - 1, gx + gw + 6, hy + 2, heatColor);

        // Fill only up to the heat, so it reads as intensity, not a bar.
        g.fill(gx + 4, gy + gh - (int) (heat * gh), gx + gw - 4, gy + gh, SfStyle.fade(heat > 0.80 ? 0xFFD4453C : 0xFFC9A227, 0.22f));

        g.drawString(font, feeding ? "feeding" : "cooling", gx + gw + 14, gy + gh / 2 - 4,
            feeding ? 0xFFD4453C : 0xFF8B94A5, false);

        if (heat > 0.86) g.drawString(font, "TOO HOT", gx - 66, gy + 8, 0xFFD4453C, false);

        // Stage ledger.
        for (int i = 0; i < STAGES; i++) {
            int dx = cx - 30 + i * 20;
            // Only finished stages are coloured, with the same thresholds used for the spoken
            // verdict.
            int col = i < stage ? (stageScores[i] > 0.8f ? 0xFF7CE0C0 : stageScores[i] > 0.5f ? 0xFFC9A227 : 0xFFD4453C) : 0x40FFFFFF;
            SfStyle.disc(g, dx, panelY + panelH - 40, 5, col);
        }

        // Shows how far the current stage has run, from 0 when stageTimer is 100 to 1 as it
        // reaches zero.
        SfStyle.bar(g, panelX + 24, panelY + panelH - 27, panelW - 48, 5,
            1.0 - stageTimer / (double) STAGE_TICKS, 0x80C9A227);
    }
}
