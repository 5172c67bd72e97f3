/*
 * Runs a three-ring timing trial. Each tick, step() turns every unlocked ring by its own signed
 * speed, while only the ring at index current can be locked. A key or click calls lock(), which
 * measures the wrapped angular distance of that ring's mark from the top gate, turns it into a
 * 0..1 score and moves on to the next ring. After the third lock, the mean of the three scores is
 * submitted. Rendering draws the rings at growing radii, the gate arc on the active ring and each
 * mark at its current angle.
 */
package dev.renlarix.client.screen;

import dev.renlarix.data.GuDefinition;
import dev.renlarix.data.GuManager;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Gu Refinement: three concentric rings spin at different rates, one after another to be seated.
 * Click/space to seat a ring - accuracy is how close its mark is to the gate at the top.
 */
public class GuRefinementScreen extends MinigameScreen {
    private static final int RINGS = 3;

    /**
     * Mark angles are in radians in screen coordinates, where y grows downward, so -pi/2 is
     * straight up.
     */
    private final double[] angle = new double[RINGS];
    private final double[] speed = new double[RINGS];
    private final boolean[] locked = new boolean[RINGS];
    private final float[] score = new float[RINGS];
    private int current = 0;
    private final double gateHalf; // half-width of the gate, as a fraction of pi
    private final String guName;
    private final int rank;

    public GuRefinementScreen(float difficulty, String context) {
        super("gu_refine", difficulty, context, Component.literal("GU REFINEMENT"));
        GuDefinition def = GuManager.get(context);
        this.guName = def == null ? "an unknown Gu" : def.name();
        this.rank = def == null ? 1 : def.rank();
        // The gate is 0.34 wide at difficulty 0, 0.23 at 0.5 and 0.12 at 1; the 0.10 floor applies
        // only beyond that.
        this.gateHalf = Math.max(0.10, 0.34 - difficulty * 0.22); // tighter with difficulty
        for (int i = 0; i < RINGS; i++) {
            angle[i] = rng.nextDouble() * Math.PI * 2;
            // Speed in rad per tick is 0.045 for ring 0 at difficulty 0. Each outer ring is 45%
            // faster, so ring 2 is 1.9x, and each ring gets a random direction.
            speed[i] = (0.045 + difficulty * 0.05) * (1 + i * 0.45) * (rng.nextBoolean() ? 1 : -1);
        }
    }

    @Override
    protected void step() {
        // Unlocked rings that are not yet active keep turning too, so their marks can be anywhere
        // when they become current.
        for (int i = 0; i < RINGS; i++) if (!locked[i]) angle[i] += speed[i];
    }

    private void lock() {
        // Extra inputs after the last ring do nothing.
        if (current >= RINGS) return;
        // The gate centre is at the top (-pi/2). Score by angular distance to it, either way round.
        double a = (angle[current] % (Math.PI * 2) + Math.PI * 2) % (Math.PI * 2);
        // In that range the gate sits at 3pi/2. Comparing with both 3pi/2 and -pi/2 covers a mark
        // on either side of the wrap; for example, a = 0 gives min(3pi/2, pi/2) = pi/2.
        double dist = Math.min(Math.abs(a - (-Math.PI / 2 + Math.PI * 2)),
                Math.abs(a - (-Math.PI / 2)));
        dist = Math.min(dist, Math.abs(a - (3 * Math.PI / 2)));
        // distance is now the angular offset from the gate centre [0, pi]
        double norm = dist / Math.PI;
        // Inside the gate the score falls linearly from 1.0 at the centre to 0.6 at the edge;
        // outside it is 0.35 - norm, floored at 0. For example, gateHalf 0.34 and norm 0.17 give
        // 0.8. A PERFECT seat needs norm under 0.375 * gateHalf.
        float s = norm <= gateHalf ? (float) (1.0 - norm / gateHalf * 0.4) : (float) Math.max(0, 0.35 - norm);
        score[current] = s;
        locked[current] = true;
        say(s > 0.85f ? "PERFECT seat" : s > 0.5f ? "material binds" : "the ring slips");
        current++;
        if (current >= RINGS) {
            float total = 0;
            for (float v : score) total += v;
            // Mean of the three ring scores; for example, 0.9, 0.8 and 0.4 give 0.7.
            submit(total / RINGS);
        }
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        if (key == GLFW.GLFW_KEY_SPACE || key == GLFW.GLFW_KEY_ENTER) {
            lock();
            return true;
        }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int b) { lock(); return true; }

    @Override
    protected void renderTrial(GuiGraphics g) {
        int cx = width / 2, cy = panelY + panelH / 2 - 2;
        g.drawCenteredString(font, "Refining " + guName + "  -  rank " + rank, cx, panelY + 28, 0xFF8B94A5);
        g.drawCenteredString(font, "Lock each ring as its mark reaches the gate", cx, panelY + 40, 0xFF8B94A5);

        // Top gate indicator.
        g.fill(cx - 2, cy - 74, cx + 2, cy - 58, 0xFFC9A227);

        for (int i = 0; i < RINGS; i++) {
            // Radii are 30, 46 and 62 px, with ring 0 innermost.
            int r = 30 + i * 16;
            // A locked ring shows its score band, the active ring is gold and the others are
            // faint.
            int ringColor = locked[i] ? (score[i] > 0.85f ? 0xFF7CE0C0 : score[i] > 0.5f ? 0xFFC9A227 : 0xFFD4453C)
                    : (i == current ? 0x80C9A227 : 0x30FFFFFF);
            SfStyle.ring(g, cx, cy, r, ringColor);
            // Gate arc on the active ring.
            if (i == current && !locked[i]) {
                // Dots are placed every 0.05 rad across ±gateHalf*pi, the same band that scores at
                // least 0.6.
                for (double d = -gateHalf * Math.PI; d <= gateHalf * Math.PI; d += 0.05) {
                    double a = -Math.PI / 2 + d;
                    int x = cx + (int) (Math.cos(a) * r), y = cy + (int) (Math.sin(a) * r);
                    g.fill(x, y, x + 1, y + 1, SfStyle.fade(0xFF7CE0C0, 0.5f));
                }
            }
            // The mark uses the raw angle, since cos and sin need no wrapping.
            int mx2 = cx + (int) (Math.cos(angle[i]) * r), my2 = cy + (int) (Math.sin(angle[i]) * r);
            SfStyle.disc(g, mx2, my2, i == current ? 5 : 3, locked[i] ? ringColor : (i == current ? 0xFFFFFFFF : 0x80FFFFFF));
        }

        // Clamped so it reads 3 / 3 once current passes the last ring.
        g.drawString(font, "ring " + Math.min(current + 1, RINGS) + " / " + RINGS,
                panelX + 24, panelY + panelH - 40, 0xFF8B94A5, false);
        g.drawString(font, "space / click", panelX + panelW - 90, panelY + panelH - 40, 0xFF8B94A5, false);
    }
}
