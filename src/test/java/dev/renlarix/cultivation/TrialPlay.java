package dev.renlarix.cultivation;

import java.util.ArrayList;
import java.util.List;

import dev.renlarix.GameRun;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/** Plays the open minigame screen as a player does: looks at one frame per tick and answers what it shows. */
final class TrialPlay {
    private TrialPlay() {}

    /**
     * One rendered frame, reduced to the fills and text the screen drew.
     */
    private record Frame(List<GuiGraphics.Fill> fills, List<GuiGraphics.Text> texts) {
        boolean says(String words) {
            return texts.stream().anyMatch(t -> t.text().contains(words));
        }

        /** Centres of the solid discs of radius r whose colour passes the test (one-pixel tips r above and below). */
        List<int[]> discs(int r, java.util.function.IntPredicate colour) {
            // A disc is found by its widest row: a fill exactly 2r+1 wide and one pixel tall, with
            // one-pixel tips of the same colour r rows above and below its centre. For r = 4, a
            // row from x1 = 10 to x2 = 19 gives the centre (14, y1).
            List<int[]> out = new ArrayList<>();
            for (GuiGraphics.Fill f : fills)
                if (colour.test(f.colour()) && f.x2() - f.x1() == 2 * r + 1 && f.y2() - f.y1() == 1
                        && tip(f, f.y1() - r) && tip(f, f.y1() + r))
                    out.add(new int[] { f.x1() + r, f.y1() });
            return out;
        }

        List<int[]> discs(int r, int colour) {
            return discs(r, c -> c == colour);
        }

        private boolean tip(GuiGraphics.Fill row, int y) {
            // Centre column of the row: (10 + 19 - 1) / 2 = 14, which is x1 + r.
            int cx = (row.x1() + row.x2() - 1) / 2;
            return fills.stream().anyMatch(o -> o.colour() == row.colour() && o.y1() == y && o.x1() == cx && o.x2() == cx + 1);
        }
    }

    /** Whether a minigame is on the screen. */
    static boolean open() {
        return Minecraft.getInstance().screen instanceof dev.renlarix.client.screen.MinigameScreen;
    }

    private static Frame look() {
        GuiGraphics g = Play.frame();
        return new Frame(g.fills(), g.drawnText());
    }

    private static double dist(int[] a, int[] b) {
        return Math.hypot(a[0] - b[0], a[1] - b[1]);
    }

    /** Meridian circulation: space as the white qi point reaches a lit (gold) node. */
    static String circulate(GameRun g) {
        StringBuilder out = new StringBuilder();
        while (open()) {
            Frame f = look();
            List<int[]> point = f.discs(4, 0xFFFFFFFF);
            // Space is due when the first white point found lies within 5 pixels of a gold node's
            // centre.
            boolean due = !point.isEmpty() && f.discs(5, 0xFFC9A227).stream().anyMatch(n -> dist(n, point.get(0)) <= 5);
            out.append(g.run(due ? "press space" : "tick"));
        }
        return out.toString();
    }

    /** Soul focus: watches which glyph lights (white), then presses the sequence back. */
    static String focusSoul(GameRun g, int showTicks) {
        StringBuilder out = new StringBuilder();
        List<String> seen = new ArrayList<>();
        while (open()) {
            Frame f = look();
            if (f.says("repeat the sequence")) {
                // Each glyph stays lit showTicks ticks, so a run twice as long is the same glyph twice.
                List<String> sequence = new ArrayList<>();
                // Runs of equal readings become presses. With showTicks = 20, a 40-tick run gives
                // 2 presses and a 10-tick run rounds half up to 1. Ticks with no lit digit are
                // skipped.
                for (int i = 0; i < seen.size(); ) {
                    int j = i;
                    while (j < seen.size() && seen.get(j).equals(seen.get(i))) j++;
                    if (!seen.get(i).isEmpty())
                        for (int k = 0; k < Math.max(1, Math.round((j - i) / (float) showTicks)); k++) sequence.add(seen.get(i));
                    i = j;
                }
                // Cleared so the next round's sequence is read from scratch.
                seen.clear();
                for (String glyph : sequence) out.append(g.run("press " + glyph));
                // The presses are this frame's answer, so no tick is sent.
                continue;
            }
            // One reading per tick: the first white digit 1 to 9, or empty when none is lit.
            seen.add(f.texts().stream().filter(t -> t.colour() == 0xFFFFFFFF && t.text().matches("[1-9]"))
                    .map(GuiGraphics.Text::text).findFirst().orElse(""));
            out.append(g.run("tick"));
        }
        return out.toString();
    }

    /** Gu hunt: during each tell, nets the burrow the Gu leans towards (it leans 30% of the way over tellTicks). */
    static String hunt(GameRun g, int tellTicks) {
        StringBuilder out = new StringBuilder();
        int[] at = null;
        int leaning = -1;
        while (open()) {
            Frame f = look();
            // Outside a tell, the resting Gu (teal) sets where a lean is measured from, and the
            // tell count starts over.
            if (!f.says("about to bolt")) {
                List<int[]> resting = f.discs(6, 0xFF7CE0C0);
                if (!resting.isEmpty()) at = resting.get(0);
                leaning = -1;
            } else if (++leaning == tellTicks / 2 && at != null) {
                int[] gu = f.discs(6, 0xFFC9A227).get(0);
                double lean = leaning / (double) tellTicks * 0.3;
                String best = null;
                double bestErr = Double.MAX_VALUE;
                for (GuiGraphics.Text t : f.texts()) {
                    if (!t.text().matches("[1-6]")) continue;
                    // A burrow's centre is taken 3 pixels right of and 24 pixels above its label.
                    int[] burrow = { t.x() + 3, t.y() - 24 };
                    // Where the Gu would be if leaning to this burrow, truncated to whole pixels.
                    int[] expect = { at[0] + (int) ((burrow[0] - at[0]) * lean), at[1] + (int) ((burrow[1] - at[1]) * lean) };
                    // The burrow the Gu rests on is skipped. The burrow whose expected spot lies
                    // nearest the drawn Gu wins.
                    if (dist(burrow, at) > 1 && dist(expect, gu) < bestErr) {
                        bestErr = dist(expect, gu);
                        best = t.text();
                    }
                }
                out.append(g.run("press " + best));
                continue;
            }
            out.append(g.run("tick"));
        }
        return out.toString();
    }

    /** Comprehension: clicks every steady (genuine, teal) mote it sees, leaves the grey noise alone. */
    static String comprehend(GameRun g) {
        StringBuilder out = new StringBuilder();
        while (open()) {
            Frame f = look();
            // A genuine mote is drawn teal at more than half strength; noise is grey.
            List<int[]> genuine = f.discs(5, c -> (c & 0xFFFFFF) == 0x7CE0C0 && (c >>> 24) > 0x80);
            // Every genuine mote in the frame is clicked before the single tick.
            for (int[] m : genuine) out.append(g.run("click " + m[0] + " " + m[1]));
            out.append(g.run("tick"));
        }
        return out.toString();
    }
}
