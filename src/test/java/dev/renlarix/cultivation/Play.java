package dev.renlarix.cultivation;

import java.util.ArrayList;
import java.util.List;

import dev.renlarix.GameRun;
import dev.renlarix.data.ArtifactManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

/** What a player does at the open screen: looks at what it draws, steps a cycler, pours a refinement. */
final class Play {
    private Play() {}

    static Screen screen() {
        return Minecraft.getInstance().screen;
    }

    /** What the open screen draws this frame. */
    static GuiGraphics frame() {
        var mc = Minecraft.getInstance();
        GuiGraphics g = new GuiGraphics(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
        // Rendered with the mouse at (-1, -1), off the screen, at partial tick 0.
        mc.screen.render(g, -1, -1, 0);
        return g;
    }

    /** The rectangles the open screen draws this frame. */
    static List<GuiGraphics.Fill> look() {
        return frame().fills();
    }

    /** The x of the first fill of this colour and size, or -1. */
    static int xOf(int colour, int width, int height) {
        for (GuiGraphics.Fill f : look())
            if (f.colour() == colour && f.x2() - f.x1() == width && f.y2() - f.y1() == height) return f.x1();
        return -1;
    }

    /** Lets ticks pass until the two marks (fills of the given colour and size) meet, then presses space. */
    static String strikeWhenAligned(GameRun g, int movingColour, int movingWidth, int movingHeight,
            int targetColour, int targetWidth, int targetHeight) {
        for (int i = 0; i < 400; i++) {
            int a = xOf(movingColour, movingWidth, movingHeight), b = xOf(targetColour, targetWidth, targetHeight);
            // Compares the two centres with integer halving (width 3 gives 1) and strikes within 2
            // pixels; gives up after 400 ticks.
            if (a >= 0 && b >= 0 && Math.abs(a + movingWidth / 2 - b - targetWidth / 2) <= 2) return g.run("press space");
            g.run("tick");
        }
        throw new AssertionError("the marks never met");
    }

    /** Stops the mote of the astral reach inside the river. */
    static String reachRiver(GameRun g) {
        // The extra tick lets the result of the strike come through.
        return strikeWhenAligned(g, 0xFFC9A227, 3, 34, 0xFFDCF4FF, 1, 22) + g.run("tick");
    }

    /** Keeps the furnace heat on the marked band: holds space while the heat mark sits below the band's middle. */
    static String tendFurnace(GameRun g) {
        StringBuilder out = new StringBuilder();
        boolean feeding = false;
        while (screen() instanceof dev.renlarix.client.screen.AlchemyScreen) {
            int heat = -1, bandMid = -1;
            for (GuiGraphics.Fill f : look()) {
                int rgb = f.colour() & 0xFFFFFF;
                // The heat mark is the 64 × 3 fill; y1 + 1 is its middle row.
                if (f.x2() - f.x1() == 64 && f.y2() - f.y1() == 3) heat = f.y1() + 1;
                // The band is a 52-wide translucent fill (alpha below 0x80) in either of two
                // colours; its middle is halfway between its edges.
                if (f.x2() - f.x1() == 52 && f.y2() - f.y1() > 1 && (f.colour() >>> 24) < 0x80
                        && (rgb == 0x7CE0C0 || rgb == 0xC9A227)) bandMid = (f.y1() + f.y2()) / 2;
            }
            // Screen y grows downwards, so a larger y means the heat sits below the band's middle.
            // If either mark is missing it stays -1 and the comparison uses that.
            boolean want = heat > bandMid;
            // Hold and release are sent only when the wanted state changes.
            if (want != feeding) out.append(g.run((want ? "hold" : "release") + " space"));
            feeding = want;
            out.append(g.run("tick"));
        }
        return out.append(g.run("tick")).toString();
    }

    /** Links every node of the array in turn round the ring, so no two lines cross. */
    static String layArray(GameRun g) {
        List<int[]> nodes = new ArrayList<>();
        for (GuiGraphics.Fill f : look())
            if (f.colour() == 0x80C9A227 && f.x2() - f.x1() == 11 && f.y2() - f.y1() == 1
                    && nodes.stream().noneMatch(n -> n[0] == f.x1() + 5 && Math.abs(n[1] - f.y1()) <= 5)) nodes.add(new int[] { f.x1() + 5, f.y1() + 2 });
        double cx = nodes.stream().mapToInt(n -> n[0]).average().orElseThrow();
        double cy = nodes.stream().mapToInt(n -> n[1]).average().orElseThrow();
        // Ordered by angle around the nodes' average point, the links go round the ring. Throws if
        // no node was seen.
        nodes.sort(java.util.Comparator.comparingDouble(n -> Math.atan2(n[1] - cy, n[0] - cx)));
        StringBuilder out = new StringBuilder();
        for (int[] n : nodes) out.append(g.run("click " + n[0] + " " + n[1]));
        return out.append(g.run("tick 30")).toString();
    }

    /** Follows the groove with the mouse: where its centre line crosses the stylus's rail, the mouse goes. */
    static String cutInscription(GameRun g) {
        StringBuilder out = new StringBuilder();
        while (screen() instanceof dev.renlarix.client.screen.InscriptionScreen) {
            List<GuiGraphics.Fill> seen = look();
            int rail = seen.stream().filter(f -> f.x2() - f.x1() > 300 && f.y2() - f.y1() == 2)
                    .findFirst().orElseThrow().y1() + 1;
            int x = seen.stream().filter(f -> f.x2() - f.x1() == 2 && f.y2() - f.y1() == 2 && f.y1() == rail)
                    .findFirst().orElseThrow().x1() + 1;
            // The 2 × 2 groove marker sitting on the rail gives the x to click.
            out.append(g.run("click " + x + " " + rail, "tick"));
        }
        return out.append(g.run("tick")).toString();
    }

    /** In the open Codex CRAFT tab, steps the cycler of the {@code action} button on to the artifact {@code id}. */
    static void choose(GameRun g, String kind, String id, String action) {
        var avail = ArtifactManager.available(kind, 1);
        int n = 0;
        while (!avail.get(n).getKey().toString().equals(id)) n++;
        AbstractWidget next = null;
        for (AbstractWidget w : screen().widgets()) {
            String label = w.getMessage().getString();
            // The last ">" before the action's button is kept, so it is the cycler belonging to
            // that action.
            if (label.equals(">")) next = w;
            if (label.equals(action)) break;
        }
        // Clicks n steps from the first entry, inside the ">" button's bounds.
        for (int i = 0; i < n; i++) g.run("click " + (next.getX() + 8) + " " + (next.getY() + 9));
    }

    /** Awakened at Foundation Establishment 3 with Refinement and Inscription, beside a forge and a table. */
    static GameRun crafter() {
        GameRun g = new GameRun();
        g.run("/cultivation awaken", "/cultivation set 2 3",
                "/setblock 2 64 0 sundered_firmament:refinement_forge",
                "/setblock -2 64 0 sundered_firmament:inscription_table",
                "key codex", "click Craft", "click Take Refinement", "click Take Inscription", "press escape");
        return g;
    }

    /** Forges the named treasure with an even pour; returns what was printed. */
    static String forge(GameRun g, String id) {
        List<String> lines = new ArrayList<>();
        for (String in : ArtifactManager.get(id).ingredients()) {
            // Each ingredient reads "item xCount".
            String[] p = in.split(" x");
            lines.add("/give " + p[0] + " " + p[1]);
        }
        g.run(lines.toArray(String[]::new));
        g.run("key codex", "click Craft");
        choose(g, "treasure", id, "Forge");
        return g.run("click Forge") + pour(g, 10, 10, 10);
    }

    /** Pours the three lanes of a refinement, then lets it settle. */
    static String pour(GameRun g, int a, int b, int c) {
        List<String> lines = new ArrayList<>();
        // Presses are interleaved lane by lane, e.g. (10, 10, 10) gives 1, 2, 3 repeated ten
        // times.
        for (int i = 0; i < Math.max(a, Math.max(b, c)); i++) {
            if (i < a) lines.add("press 1");
            if (i < b) lines.add("press 2");
            if (i < c) lines.add("press 3");
        }
        lines.add("press enter");
        lines.add("tick 40");
        return g.run(lines.toArray(String[]::new));
    }
}
