/*
 * Runs a three-lane pouring trial in which lanes fill from key presses 1 to 3 or clicks, and each
 * pour compares the spread between the fullest and emptiest lane with the tolerance. The spread
 * beyond tolerance accumulates as instability. Running out of material, ruin, or stopping early
 * sets the settle countdown, which step() runs down to zero before finish() scores and submits.
 */
package dev.renlarix.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * "Refining the Treasure".
 *
 * The cultivator pours a pool of material into three lanes, one unit at a time. Letting the lanes
 * drift further apart than the tolerance builds instability; when the instability gauge fills, the
 * treasure is ruined. The pour can be stopped early to keep what has been poured.
 *
 * <p>Score formula: {@code (pourEfficiency * 0.55) + (balanceScore * 0.45) - (instability * 0.30)}
 */
public class RefinementScreen extends MinigameScreen {

    /**
     * Also the denominator of efficiency in finish().
     */
    private static final int POOL = 30;
    private final int[] poured = new int[3];
    private int remaining = POOL;
    private double instability = 0;
    private final double tolerance;
    private boolean ruined = false;
    private int settle = 0;

    /**
     * Difficulty 0.5 gives a tolerance of 4.2 − 1.3 = 2.9; from about 1.08 upward it stays at the
     * 1.4 floor.
     */
    public RefinementScreen(float difficulty, String context) {
        super("refinement", difficulty, context, Component.literal("REFINING THE TREASURE"));
        // Higher difficulty narrows the safe band, demanding tighter control.
        tolerance = Math.max(1.4, 4.2 - difficulty * 2.6);
    }

    @Override
    protected void step() {
        // finish() fires only on the tick that takes settle from 1 to 0, so it runs once per
        // countdown.
        if (settle > 0 && --settle == 0) finish();
    }

    private void pour(int lane) {
        // Once settle is non-zero, pours are ignored, whether the trial is ruined, emptied or
        // stopped early.
        if (remaining <= 0 || ruined || settle > 0) return;
        poured[lane]++;
        remaining--;
        int max = Math.max(poured[0], Math.max(poured[1], poured[2]));
        int min = Math.min(poured[0], Math.min(poured[1], poured[2]));
        double imbalance = max - min;
        // With tolerance 2.9, lanes 5, 2, 2 give an imbalance of 3 and add 0.009; every strained
        // pour adds again.
        if (imbalance > tolerance) instability += (imbalance - tolerance) * 0.09;

        if (instability >= 1.0) {
            ruined = true;
            say("the treasure tears itself apart");
            settle = 30;
            return;
        }
        say(imbalance > tolerance ? "it strains" : "it holds");
        if (remaining <= 0) settle = 25;
    }

    private void finish() {
        // A ruined treasure gets a fixed 0.10 whatever was poured.
        if (ruined) { submit(0.10f); return; }
        int total = poured[0] + poured[1] + poured[2];
        int max = Math.max(poured[0], Math.max(poured[1], poured[2]));
        int min = Math.min(poured[0], Math.min(poured[1], poured[2]));
        float efficiency = total / (float) POOL;
        // Lanes 10, 5, 10 give a balance of 0.5. With nothing poured, max(1, max) avoids dividing
        // by zero, so an immediate stop scores 0.45.
        float balance = 1f - (float)(max - min) / Math.max(1, max);
        submit(Math.max(0f, efficiency * 0.55f + balance * 0.45f - (float) instability * 0.3f));
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // These bounds must match the lane layout in renderTrial, or clicks land on the wrong
        // lane.
        int bw = 96, gap = 18;
        int totalW = 3 * bw + 2 * gap;
        int ox = width / 2 - totalW / 2;
        int oy = panelY + 96;
        for (int i = 0; i < 3; i++) {
            int bx = ox + i * (bw + gap);
            if (mx >= bx && mx <= bx + bw && my >= oy && my <= oy + 46) { pour(i); return true; }
        }
        // Clicks outside the lanes are still consumed.
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        if (key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_3) { pour(key - GLFW.GLFW_KEY_1); return true; }
        // The settle == 0 guard stops ENTER from restarting a countdown already running; a value
        // of 1 finishes on the next step.
        if ((key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_SPACE) && settle == 0) { settle = 1; return true; }
        return super.keyPressed(key, scan, mods);
    }

    private static final String[] LABELS = {"Substance", "Edge", "Spirit"};

    @Override
    protected void renderTrial(GuiGraphics g) {
        g.drawCenteredString(font, "Pour the material. Keep the three in balance.", width / 2, panelY + 28, 0xFF8B94A5);
        g.drawCenteredString(font, "Material remaining: " + remaining, width / 2, panelY + 42, 0xFFC9A227);
        g.drawCenteredString(font, "1 / 2 / 3 or click   -   ENTER to stop early and keep what you have",
            width / 2, panelY + 56, 0xFF8B94A5);

        int bw = 96, gap = 18;
        int totalW = 3 * bw + 2 * gap;
        int ox = width / 2 - totalW / 2;
        int oy = panelY + 96;
        int max = Math.max(1, Math.max(poured[0], Math.max(poured[1], poured[2])));

        for (int i = 0; i < 3; i++) {
            int bx = ox + i * (bw + gap);
            g.fill(bx, oy, bx + bw, oy + 46, 0x33000000);
            g.fill(bx, oy, bx + bw, oy + 1, 0x80C9A227);
            // Bars scale to the fullest lane, so that lane always shows the full 38 pixels.
            int fill = (int)((poured[i] / (double) max) * 38);
            g.fill(bx + 4, oy + 42 - fill, bx + bw - 4, oy + 42, SfStyle.fade(0xFF7CE0C0, 0.55f));
            g.drawCenteredString(font, LABELS[i], bx + bw / 2, oy + 8, 0xFFE8E2D4);
            g.drawCenteredString(font, String.valueOf(poured[i]), bx + bw / 2, oy + 24, 0xFFC9A227);
        }

        g.drawString(font, "instability", panelX + 24, panelY + panelH - 42, 0xFF8B94A5, false);
        // The bar turns gold above a third and red above two thirds.
        SfStyle.bar(g, panelX + 24, panelY + panelH - 31, panelW - 48, 7, instability,
            instability > 0.66 ? 0xFFD4453C : instability > 0.33 ? 0xFFC9A227 : 0xFF7CE0C0);

        if (ruined) {
            g.drawCenteredString(font, "RUINED", width / 2, panelY + panelH - 52, 0xFFD4453C);
        }
    }
}
