/*
 * Runs a path-drawing trial. The constructor scatters a difficulty-scaled number of nodes roughly
 * evenly around a ring. Each click on a node either starts the path or extends it from the current
 * node, and every new segment is tested against the segments already laid with a signed-area
 * intersection test. A crossing marks the run failed, while binding the last node finishes it.
 * Either outcome starts a settle countdown during which clicks are ignored, and step() then
 * submits the bound fraction, cut to 60% on failure.
 */
package dev.renlarix.client.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Formation: link all the nodes with a single drawn path without any two segments crossing.
 */
public class FormationScreen extends MinigameScreen {
    /**
     * Node count is 6 at difficulty 0 and rises by one per 0.2 of difficulty; for example,
     * difficulty 0.5 gives 6 + (int) 2.5 = 8.
     */
    private final int nodes;
    private final int[] nx, ny;        // node positions, relative to centre
    /**
     * Each entry is {x1, y1, x2, y2} in the same centre-relative coordinates. The segment that
     * caused a failure is also added so it gets drawn.
     */
    private final List<int[]> edges = new ArrayList<>();
    private final boolean[] used;
    /**
     * Index of the path's last node, or -1 before the first click. Only the first node may be any
     * node; every later one must connect from here.
     */
    private int current = -1;
    private int linked = 0;
    private boolean failed = false;
    /**
     * Ticks left before submitting. While it is nonzero the trial is over and clicks are
     * swallowed.
     */
    private int settleTimer = 0;

    public FormationScreen(float difficulty, String context) {
        super("formation", difficulty, context, Component.literal("LAYING THE ARRAY"));
        this.nodes = 6 + (int) (difficulty * 5);
        this.nx = new int[nodes];
        this.ny = new int[nodes];
        this.used = new boolean[nodes];
        for (int i = 0; i < nodes; i++) {
            // Angles are evenly spaced plus up to 0.3 rad of jitter, so nodes stay in ring order.
            // The radius varies from 52 to 78 px.
            double a = (double) i / nodes * Math.PI * 2 + rng.nextDouble() * 0.3;
            double r = 52 + rng.nextDouble() * 26;
            nx[i] = (int) (Math.cos(a) * r);
            ny[i] = (int) (Math.sin(a) * r);
        }
    }

    @Override
    protected void step() {
        if (settleTimer > 0) {
            settleTimer--;
            // The score is linked / nodes; for example, 5 of 8 gives 0.625, or 0.375 after the 0.6
            // penalty for a crossing.
            if (settleTimer == 0) submit(failed ? ((float) linked / nodes) * 0.6f : (float) linked / nodes);
        }
    }

    private boolean crosses(int ax, int ay, int bx, int by) {
        for (int[] e : edges) {
            // Skips any segment with an endpoint on the new segment's start point, such as the
            // previous edge that ends at the current node.
            if ((e[0] == ax && e[1] == ay) || (e[2] == ax && e[3] == ay)) continue;
            if (segmentsIntersect(ax, ay, bx, by, e[0], e[1], e[2], e[3])) return true;
        }
        return false;
    }

    /**
     * Counts only a proper intersection: each segment's endpoints must lie strictly on opposite
     * sides of the other's line. Touching or collinear contact, which gives a zero cross product,
     * is not a crossing.
     */
    private static boolean segmentsIntersect(int p1x, int p1y, int p2x, int p2y, int p3x, int p3y, int p4x, int p4y) {
        long d1 = cross(p3x, p3y, p4x, p4y, p1x, p1y);
        long d2 = cross(p3x, p3y, p4x, p4y, p2x, p2y);
        long d3 = cross(p1x, p1y, p2x, p2y, p3x, p3y);
        long d4 = cross(p1x, p1y, p2x, p2y, p4x, p4y);
        return ((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0));
    }

    /**
     * Z component of (b - a) x (c - a), positive when c is left of a->b and negative when it is
     * right. The long casts keep the products from overflowing int.
     */
    private static long cross(int ax, int ay, int bx, int by, int cx, int cy) {
        return (long) (bx - ax) * (cy - ay) - (long) (by - ay) * (cx - ax);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int b) {
        // A finished trial ignores clicks until it submits.
        if (settleTimer > 0) return true;
        int ox = width / 2, oy = panelY + panelH / 2 - 4;
        for (int i = 0; i < nodes; i++) {
            // Uses a 12 px hit radius around each node, with the same centre offset that
            // renderTrial uses.
            if (Math.hypot(mx - (ox + nx[i]), my - (oy + ny[i])) <= 12) {
                if (used[i]) { say("that node is already bound"); return true; }
                if (current == -1) {
                    current = i;
                    used[i] = true;
                    linked = 1;
                    say("the array begins");
                    return true;
                }
                // The first click only selects a start node. From the second click on, each click
                // tries to lay a segment from current.
                if (crosses(nx[current], ny[current], nx[i], ny[i])) {
                    failed = true;
                    edges.add(new int[]{nx[current], ny[current], nx[i], ny[i]});
                    say("the lines cross - the array is void");
                    settleTimer = 30;
                    return true;
                }
                edges.add(new int[]{nx[current], ny[current], nx[i], ny[i]});
                current = i;
                used[i] = true;
                linked++;
                say(linked >= nodes ? "the array closes" : "line drawn");
                // Completing the path waits 25 ticks before step() submits; the failure path waits
                // 30.
                if (linked >= nodes) settleTimer = 25;
                return true;
            }
        }
        return true;
    }

    @Override
    protected void renderTrial(GuiGraphics g) {
        int ox = width / 2, oy = panelY + panelH / 2 - 4;
        g.drawCenteredString(font, "Link every node without crossing a line", width / 2, panelY + 28, 0xFF8B94A5);
        g.drawCenteredString(font, linked + " / " + nodes + " bound", width / 2, panelY + 40,
                failed ? 0xFFD4453C : 0xFFC9A227);
        for (int[] e : edges) drawLine(g, ox + e[0], oy + e[1], ox + e[2], oy + e[3],
                failed ? 0xFFD4453C : 0xFF7CE0C0);
        for (int i = 0; i < nodes; i++) {
            int color = used[i] ? 0xFF7CE0C0 : 0x80C9A227;
            if (i == current) color = 0xFFC9A227;
            SfStyle.disc(g, ox + nx[i], oy + ny[i], used[i] ? 4 : 5, color);
            if (i == current) SfStyle.ring(g, ox + nx[i], oy + ny[i], 9, 0xFFC9A227);
        }
    }

    private void drawLine(GuiGraphics g, int x1, int y1, int x2, int y2, int color) {
        // Drawing one pixel per unit of the longer axis gives a gap-free line. The zero check
        // avoids dividing by zero for a degenerate segment.
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        if (steps == 0) return;
        for (int s = 0; s <= steps; s++) {
            int x = x1 + (x2 - x1) * s / steps, y = y1 + (y2 - y1) * s / steps;
            g.fill(x, y, x + 1, y + 1, color);
        }
    }
}
