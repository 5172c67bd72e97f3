/*
 * Runs a memory trial on a 3x3 glyph grid over five rounds. Each round appends one random glyph to
 * a shared sequence and plays it back a glyph at a time through step. It then accepts mouse or
 * number-key presses until the sequence is finished or a press is wrong. A wrong press fails the
 * round, but the sequence still grows for the next one, and after the fifth round the share of
 * completed rounds goes to submit. The click handler and renderTrial each compute the same grid
 * geometry.
 */
package dev.renlarix.client.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Soul Focus: a memory minigame. A growing sequence of glyphs on a 3x3 grid is
 * shown and must be repeated, over five rounds.
 */
public class SoulFocusScreen extends MinigameScreen {
    private static final int GRID = 3;
    private static final int ROUNDS = 5;

    /**
     * Carries over between rounds, so round n plays n glyphs whether earlier rounds passed or
     * failed.
     */
    private final List<Integer> sequence = new ArrayList<>();
    private int round = 0;
    private int inputIndex = 0;
    private int correctRounds = 0;
    private int partial = 0;

    /**
     * Playback state: while showing is true, input is ignored and litGlyph steps through the
     * sequence, holding each glyph for showTicks steps.
     */
    private boolean showing = true;
    private int showIndex = 0;
    private int showTimer = 0;
    private int litGlyph = -1;
    /**
     * Steps left of the mistake flash; press sets it to 8 and step counts it down.
     */
    private int wrongFlash = 0;
    private final int showTicks;

    public SoulFocusScreen(float difficulty, String context) {
        super("soul_focus", difficulty, context, Component.literal("SOUL FOCUS"));
        // Harder = shorter exposure per glyph.
        this.showTicks = Math.max(8, (int) (22 - difficulty * 12));
        // Setting up the first round here means the screen opens already playing a one-glyph
        // sequence.
        nextRound();
    }

    private void nextRound() {
        // Appends a random glyph index below GRID * GRID, using the rng that MinigameScreen
        // provides.
        sequence.add(rng.nextInt(GRID * GRID));
        showing = true;
        showIndex = 0;
        showTimer = showTicks;
        inputIndex = 0;
        // Lighting the first glyph starts its display at once; step counts it down from showTicks.
        litGlyph = sequence.get(0);
    }

    @Override
    protected void step() {
        // The flash counts down in every phase, including input.
        if (wrongFlash > 0) wrongFlash--;
        if (!showing) return;
        // The pre-decrement holds each glyph for exactly showTicks steps: from 16 it moves on at
        // the 16th call.
        if (--showTimer > 0) return;
        showIndex++;
        // After the last glyph the grid clears and input opens.
        if (showIndex >= sequence.size()) {
            showing = false;
            litGlyph = -1;
        } else {
            litGlyph = sequence.get(showIndex);
            showTimer = showTicks;
        }
    }

    private void press(int glyph) {
        // Presses during playback are dropped, so the sequence cannot be answered before it has
        // been shown.
        if (showing) return;
        litGlyph = glyph;
        // Checks the press against the next expected glyph; the Integer from the list is unboxed
        // for the comparison.
        if (sequence.get(inputIndex) == glyph) {
            inputIndex++;
            partial++;
            if (inputIndex >= sequence.size()) {
                correctRounds++;
                say("the sequence holds");
                round++;
                if (round >= ROUNDS) {
                    // The score is the share of fully repeated rounds, so 3 of 5 gives 0.6;
                    // correct presses within a failed round add nothing to it.
                    float base = correctRounds / (float) ROUNDS;
                    submit(base); return;
                }
                nextRound();
            }
        } else {
            // A single mistake fails the whole round and moves on, with no retry of the same
            // sequence.
            wrongFlash = 8;
            say("the thread slips");
            round++;
            if (round >= ROUNDS) { submit(correctRounds / (float) ROUNDS); return; }
            nextRound();
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int b) {
        // Must match renderTrial: three 34-pixel cells with 8-pixel gaps make 118 pixels, so the
        // grid starts 59 pixels left of centre and 62 below panelY.
        int size = 34;
        int gap = 8;
        int total = GRID * size + (GRID - 1) * gap;
        int ox = width / 2 - total / 2;
        int oy = panelY + 62;
        for (int i = 0; i < GRID * GRID; i++) {
            int gx = ox + (i % GRID) * (size + gap);
            int gy = oy + (i / GRID) * (size + gap);
            // Edges are inclusive, so a click on a cell's far edge still counts, and clicks in the
            // gaps fall through to the parent handler.
            if (mx >= gx && mx <= gx + size && my >= gy && my <= gy + size) {
                press(i); return true;
            }
        }
        return super.mouseClicked(mx, my, b);
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Key codes 49 to 57 are the digit keys 1 to 9, mapped to glyphs 0 to 8 to match the
        // numbers drawn on the cells.
        if (key >= 49 && key <= 57) { press(key - 49); return true; }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    protected void renderTrial(GuiGraphics g) {
        g.drawCenteredString(font, showing ? "watch" : "repeat the sequence",
            width / 2, panelY + 30, showing ? 0xFFC9A227 : 0xFF7CE0C0);
        // Capping at ROUNDS keeps the label at "5 of 5" once round reaches 5 after the last
        // answer.
        g.drawCenteredString(font, "Round " + Math.min(round + 1, ROUNDS) + " of " + ROUNDS
            + "   -   length " + sequence.size(), width / 2, panelY + 44, 0xFF8B94A5);

        int size = 34;
        int gap = 8;
        int total = GRID * size + (GRID - 1) * gap;
        int ox = width / 2 - total / 2;
        int oy = panelY + 62;

        for (int i = 0; i < GRID * GRID; i++) {
            int gx = ox + (i % GRID) * (size + gap);
            int gy = oy + (i / GRID) * (size + gap);
            boolean lit = litGlyph == i;
            // While wrongFlash runs, whichever cell is lit takes the flash colour instead of the
            // normal lit colour.
            int color = (wrongFlash > 0 && lit) ? 0xFFD4453C
                : lit ? 0xFF7CE0C0 : 0x40FFFFFF;
            g.fill(gx, gy, gx + size, gy + size, SfStyle.fade(color, lit ? 0.55f : 0.18f));
            SfStyle.ring(g, gx + size / 2, gy + size / 2, size / 2 - 2,
                lit ? color : 0x80C9A227);
            g.drawCenteredString(font, String.valueOf(i + 1),
                gx + size / 2, gy + size / 2 - 4, lit ? 0xFFFFFFFF : 0xFF8B94A5);
        }

        g.drawString(font, "recall", panelX + 24, panelY + panelH - 40, 0xFF8B94A5, false);
        // The recall bar fills by completed rounds out of five.
        SfStyle.bar(g, panelX + 24, panelY + panelH - 29, panelW - 48, 6,
            correctRounds / (double) ROUNDS, 0xFF7CE0C0);
        g.drawString(font, "click glyphs or press 1-9", panelX + panelW - 140,
            panelY + panelH - 40, 0xFF8B94A5, false);
    }
}
