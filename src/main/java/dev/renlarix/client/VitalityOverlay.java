package dev.renlarix.client;

import dev.renlarix.cultivation.LifeEssence;
import dev.renlarix.cultivation.QiPurity;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.world.HazardRegion;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * <p>The vitality readouts, drawn as one contiguous frame stack:
 * one window, stacked bars, single borders — no floating frames. From the
 * top: <b>CLOAK</b> (only while cloak time remains), <b>AGE</b>,
 * <b>QI</b>, and <b>BODY</b> at the foot.</p>
 *
 * <p>{@link #drawStack} is anchored to the bottom so other elements can be
 * placed above it.</p>
 */
@EventBusSubscriber(modid = "sundered_firmament", value = Dist.CLIENT)
public final class VitalityOverlay {

    private static final int INK        = 0xC0_0B0E14;
    private static final int GOLD       = 0xFF_C9A227;
    private static final int GOLD_DIM   = 0x60_C9A227;
    private static final int JADE       = 0xFF_7C_E0_C0;
    private static final int CRIMSON    = 0xFF_D4_45_3C;

    /** The whole overlay is one scale, so every bar and frame grows together. */
    public static final float SCALE = 1.0F;

    private static final int W = 118, H = 14;
    public static final int PLATE_W = (int) (W * SCALE);
    /** Vertical distance from one bar's top to the next. */
    private static final int PITCH = 16;

    /** The footprint when only {@code drawStack} is in play, for anything anchoring above it. */
    public static final int STACK_H = H + PITCH + PITCH;

    private VitalityOverlay() {}

    /** Hide the vanilla health hearts once the aperture is open — the bars replace them. */
    @SubscribeEvent
    public static void hideVanillaBars(RenderGuiLayerEvent.Pre event) {
        // Only the health layer is touched; every other vanilla layer renders as normal.
        if (!event.getName().equals(VanillaGuiLayers.PLAYER_HEALTH)) return;
        // Before the aperture opens we have nothing else, so leave them alone.
        if (ClientCultivationState.get().isApertureOpened()) event.setCanceled(true);
    }

    /**
     * Draws the stack with its bottom bar above {@code bottom}. {@code x} is the
     * bottom bar's left edge; the stack grows upward from there.
     */
    public static void drawStack(GuiGraphics g, int x, int bottom, CultivatorData d) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // y is the BODY bar's top; each bar above it sits one PITCH higher.
        int y = bottom - H;

        // 0 — BODY. Health against max health, crimson when low.
        float hp = mc.player.getHealth(), max = Math.max(1, mc.player.getMaxHealth());
        // Max health is floored at 1 so the division can't be by zero; bar() clamps the fraction
        // anyway. BODY turns crimson at or under a quarter of max.
        bar(g, x, y, hp / max, hp <= max * 0.25F ? CRIMSON : 0xFF_C0_39_2B,
                "BODY", format(hp) + " / " + format(max));

        // 1 — QI. Essence against its ceiling.
        double qi = d.getEssence(), qiMax = Math.max(1, d.getMaxEssence());
        bar(g, x, y - PITCH, qi / qiMax, JADE, "QI",
                format((float) qi) + " / " + format((float) qiMax));

        // 2 — AGE. Age against lifespan, crimson while withering.
        double age = d.getAge(), lifespan = Math.max(1, d.maxLifespan());
        bar(g, x, y - PITCH * 2, age / lifespan, d.isWithering() ? CRIMSON : 0xFF_8F_B8_D8,
                "AGE", LifeEssence.format(age) + " / " + LifeEssence.format(lifespan));

        // 3 — CLOAK. Shown only while cloak seconds remain.
        long now = mc.player.level().getGameTime();
        int cloak = HazardRegion.secondsRemaining(d, now);
        if (cloak > 0) {
            // Placed at y - PITCH * 3, one PITCH above AGE, like the bars below it. The
            // cloak fill is full at 90 seconds or more and turns crimson at 15 or fewer.
            bar(g, x, y - PITCH * 3, Math.min(1.0, cloak / 90.0), cloak <= 15 ? CRIMSON : 0xFF_7F_D0_7F,
                    "CLOAK", cloak + "s");
        }

        // Purity sits as a hairline, not a bar: it is a quality, not a stock.
        int pw = (int) (PLATE_W * Math.max(0, Math.min(1, d.getQiPurity())));
        Integer pc = QiPurity.colour(d.getQiPurity()).getColor();
        // A null colour falls back to jade; otherwise the alpha is forced to opaque so a bare RGB
        // value still shows.
        g.fill(x, y - 2, x + pw, y - 1, pc == null ? JADE : 0xFF_000000 | pc);
    }

    /**
     * One bar: a single discipline (ink field, gilt border, no nested frames),
     * a fill drawn over a dim trough, the bar's top rendered as a brighter
     * leading edge, and the text inset rather than floating outside.
     */
    private static void bar(GuiGraphics g, int x, int y, double frac, int colour, String label, String figure) {
        var mc = Minecraft.getInstance();
        frac = Math.max(0, Math.min(1, frac));

        // Ink field with a darkened inner panel.
        g.fill(x, y, x + PLATE_W, y + H, INK);
        g.fill(x + 1, y + 1, x + PLATE_W - 1, y + H - 1, 0x40_00_00_00);

        // Counts only the inner width, so the fill stays inside the one-pixel border; at frac 0.5
        // with PLATE_W 118 it is 58 pixels.
        int filled = (int) ((PLATE_W - 2) * frac);
        // Trough first, fill on top — so an empty bar is still legible as capacity.
        g.fill(x + 1, y + 1, x + PLATE_W - 1, y + H - 1, (colour & 0x00_FF_FF_FF) | 0x18_00_00_00);
        // Both trough and fill keep the bar's RGB but replace its alpha, 0x18 for the trough and
        // 0x66 for the fill, so the fill reads denser over the same hue.
        g.fill(x + 1, y + 1, x + 1 + filled, y + H - 1, (colour & 0x00_FF_FF_FF) | 0x66_00_00_00);

        // A brighter cap on the top rows so the bar reads as a meter and not a swatch,
        // and a highlight at the fill end so it reads as a *level*.
        g.fill(x + 1, y + 1, x + 1 + filled, y + 3, colour);
        // The level highlight is skipped on a bar that is full or nearly so (frac at or above
        // 0.999), where the fill end meets the right border, and when the fill is two pixels or
        // less.
        if (filled > 2 && frac < 0.999) {
            // OR-ing in 0x40 on each colour channel lightens the bar colour and forces full alpha.
            g.fill(x + filled - 1, y + 1, x + 1 + filled, y + H - 1, colour | 0xFF_40_40_40);
        }

        // Dim gilt rules top and bottom, then gold corner cleats.
        g.fill(x, y, x + PLATE_W, y + 1, GOLD_DIM);
        g.fill(x, y + H - 1, x + PLATE_W, y + H, GOLD_DIM);
        int cleat = 5;
        for (int[] c : new int[][]{{x, y}, {x + PLATE_W - cleat, y},
                {x, y + H - 1}, {x + PLATE_W - cleat, y + H - 1}}) {
            g.fill(c[0], c[1], c[0] + cleat, c[1] + 1, GOLD);
        }
        g.fill(x, y, x + 1, y + 3, GOLD);
        g.fill(x + PLATE_W - 1, y, x + PLATE_W, y + 3, GOLD);
        g.fill(x, y + H - 3, x + 1, y + H, GOLD);
        g.fill(x + PLATE_W - 1, y + H - 3, x + PLATE_W, y + H, GOLD);

        // The label sits ON the bar, left-inset; the figure is right-aligned
        // inside the bar.
        g.drawString(mc.font, label, x + 3, y + 2, GOLD, false);
        int fw = mc.font.width(figure);
        g.drawString(mc.font, figure, x + PLATE_W - fw - 3, y + 2, 0xFF_E8_E2_D4, false);
    }

    /**
     * Keeps the figures short enough to fit right-aligned on the plate.
     */
    private static String format(float v) {
        if (v >= 1_000_000_000f) return String.format("%.1fB", v / 1_000_000_000f);
        if (v >= 1_000_000f) return String.format("%.1fM", v / 1_000_000f);
        // From 10,000 up, a decimal would add width for no real gain, so 12,345 shows as "12k",
        // while 1,234 shows as "1.2k".
        if (v >= 10_000) return String.format("%.0fk", v / 1_000f);
        if (v >= 1_000) return String.format("%.1fk", v / 1_000f);
        return String.format("%.0f", v);
    }
}
