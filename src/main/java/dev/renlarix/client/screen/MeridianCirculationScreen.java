/*
 * Runs a three-lap rhythm trial. step() moves the qi point around twelve nodes at a speed that
 * grows by 28% per lap, and each lap lights three distinct nodes. A key or click calls strike(),
 * which rounds the position to the nearest node and counts a hit only if that node is lit, not yet
 * struck and within 0.34. Anything else adds leak. At each wrap every lit node left unstruck adds
 * leak, then either the next lap is lit or, after the third, the hit rate minus 0.03 per leak
 * point is submitted.
 */
package dev.renlarix.client.screen;

import java.util.Arrays;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Meridian Circulation: a point of qi circles twelve nodes; each of three laps lights three of them and
 * the circuit speeds up after every lap. Tap/space as the qi crosses each lit node.
 */
public class MeridianCirculationScreen extends MinigameScreen {
    private static final int NODES = 12;
    private static final int LAPS = 3;

    /**
     * Per-lap flags, both reset by relight().
     */
    private final boolean[] lit = new boolean[NODES];
    /**
     * Keeps a node from scoring twice in one lap.
     */
    private final boolean[] struck = new boolean[NODES];
    /**
     * Wraps just past NODES, once node 0's strike window has closed; integer values sit exactly on a node.
     */
    private double position = 0;        // 0..NODES + 0.34, the qi point's place in the circuit
    /**
     * Speed in nodes per tick: 0.055 at difficulty 0 and 0.105 at 1.
     */
    private double speed;
    private int lap = 0;
    private int hits = 0;
    /**
     * Grows by 3 per lap, reaching 9 after all three.
     */
    private int targets = 0;
    /**
     * Penalty points: 1.5 per wasted strike and 1.0 per lit node missed at the end of a lap.
     */
    private double leak = 0;

    public MeridianCirculationScreen(float difficulty, String context) {
        super("circulation", difficulty, context, Component.literal("MERIDIAN CIRCULATION"));
        this.speed = 0.055 + difficulty * 0.050;
        relight();
    }

    private void relight() {
        Arrays.fill(lit, false);
        Arrays.fill(struck, false);
        int count = 3; // lit nodes this lap
        while (count > 0) {
            // Draws again until three distinct nodes are lit.
            int i = rng.nextInt(NODES);
            if (!lit[i]) {
                lit[i] = true;
                count--;
                targets++;
            }
        }
    }

    @Override
    protected void step() {
        position += speed;
        // The extra 0.34 keeps node 0's window whole. From 11.66 to 12.34, round(position) % 12 is
        // 0, so wrapping at exactly 12 would cut that window in half.
        if (position >= NODES + 0.34) {
            // Subtracting rather than resetting keeps the overshoot, so the point moves smoothly
            // into the next lap.
            position -= NODES;
            // Lapse: any lit node that was never struck this lap is a leak.
            for (int i = 0; i < NODES; i++) if (lit[i] && !struck[i]) leak += 1.0;
            lap++;
            if (lap >= LAPS) {
                float accuracy = targets == 0 ? 0 : (float) hits / targets;
                // For example, 7 of 9 hits with two lit nodes missed (2.0) and one wasted strike
                // (1.5) gives 0.778 - 0.105 ≈ 0.67.
                submit(Math.max(0f, accuracy - (float) (leak * 0.03)));
                return;
            }
            // After two speed-ups the last lap runs at 1.28^2 ≈ 1.64 times the first.
            speed *= 1.28;
            relight();
        }
    }

    private void strike() {
        // Picks the nearest node; the modulo maps a rounded 12 back to node 0.
        int node = (int) Math.round(position) % NODES;
        double dist = Math.abs(position - Math.round(position));
        if (lit[node] && !struck[node] && dist < 0.34) {
            struck[node] = true;
            hits++;
            // A strike within 0.12 of a node counts as PERFECT.
            say(dist < 0.12 ? "PERFECT node" : "node opened");
        } else {
            // A strike on an unlit node, a repeat or one outside the window costs more than a
            // missed node does.
            leak += 1.5;
            say("qi scatters");
        }
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        if (key == GLFW.GLFW_KEY_SPACE || key == GLFW.GLFW_KEY_ENTER) {
            strike();
            return true;
        }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int b) { strike(); return true; }

    @Override
    protected void renderTrial(GuiGraphics g) {
        int cx = width / 2, cy = panelY + panelH / 2 - 4;
        int r = 62;
        g.drawCenteredString(font, "Lap " + (lap + 1) + " of " + LAPS, cx, panelY + 28, 0xFF8B94A5);

        SfStyle.ring(g, cx, cy, r, 0x80C9A227);
        for (int i = 0; i < NODES; i++) {
            // The -pi/2 offset puts node 0 at the top, and with y pointing down the nodes run
            // clockwise on screen, matching the qi point's mapping below.
            double a = (double) i / NODES * Math.PI * 2 - Math.PI / 2;
            int x = cx + (int) (Math.cos(a) * r), y = cy + (int) (Math.sin(a) * r);
            int color = struck[i] ? 0xFF7CE0C0 : (lit[i] ? 0xFFC9A227 : 0x60FFFFFF);
            SfStyle.disc(g, x, y, lit[i] ? 5 : 3, color);
            // Lit nodes still waiting get a pulsing ring whose alpha swings between 0 and 0.8 with
            // time.
            if (lit[i] && !struck[i]) SfStyle.ring(g, x, y, 8, SfStyle.fade(0xFFC9A227, 0.4f + 0.4f * (float) Math.sin(time * 4)));
        }
        // The qi point.
        double pa = position / NODES * Math.PI * 2 - Math.PI / 2;
        int px = cx + (int) (Math.cos(pa) * r), py = cy + (int) (Math.sin(pa) * r);
        SfStyle.disc(g, px, py, 4, 0xFFFFFFFF);
        SfStyle.disc(g, px, py, 7, SfStyle.fade(0xFFFFFFFF, 0.3f));

        g.drawString(font, "circuit integrity", panelX + 16, panelY + panelH - 44, 0xFF8B94A5, false);
        // Integrity drops 6% per leak point, and the bar turns red once leak exceeds 8.
        SfStyle.bar(g, panelX + 16, panelY + panelH - 33, 160, 6, Math.max(0, 1.0 - leak * 0.06),
                leak > 8 ? 0xFFD4453C : 0xFF7CE0C0);
        g.drawString(font, "space / click on a lit node", panelX + panelW - 150, panelY + panelH - 33, 0xFF8B94A5, false);
    }
}
