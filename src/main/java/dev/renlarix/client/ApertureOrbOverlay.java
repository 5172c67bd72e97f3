package dev.renlarix.client;

import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.RealmManager;
import dev.renlarix.data.ScriptureDefinition;
import dev.renlarix.data.ScriptureManager;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * HUD presence, drawn with pure rect fills (no texture files): the essence
 * orb with an eased fill, the vitality stack below it, and a readout of
 * realm, aptitude, local qi, scripture, foundation, deviation, karma and
 * body/soul stages to its right.
 */
@EventBusSubscriber(modid = "sundered_firmament", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ApertureOrbOverlay {
    /**
     * Static holder only; not instantiated.
     */
    private ApertureOrbOverlay() {}

    // Smoothed display of the essence reserve so the orb fill eases rather
    // than snapping.
    private static float displayed = 0f;

    @SubscribeEvent
    public static void register(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.HOTBAR,
                ResourceLocation.fromNamespaceAndPath("sundered_firmament", "aperture_orb"),
                ApertureOrbOverlay::render);
    }

    // Orb and realm-line tint per realm (ARGB)
    private static final int[] GRADE_COLORS = {0xFFB87333, 0xFF9FB2C4, 0xFFE6EDF3, 0xFFFFD34D, 0xFF9BF6E4, 0xFFE7B7FF};

    private static void render(GuiGraphics gfx, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;
        CultivatorData data = ClientCultivationState.get();

        if (!data.isApertureOpened()) return;

        // Essence-normalised reserve the orb fills with (0..1), eased.
        double max = data.getMaxEssence();
        // A zero or negative maximum shows an empty orb instead of dividing by zero; overfull
        // reserves clamp to 1.
        float target = max <= 0 ? 0f : (float) Math.min(1.0, data.getEssence() / max);
        // Moves 15% of the remaining gap each frame, so the fill eases in over many frames rather
        // than jumping.
        displayed += (target - displayed) * 0.15f;

        gfx.pose().pushPose();
        gfx.pose().scale(1f, 1f, 1f);

        // Layout: the vitality stack sits at the bottom-left, the orb above
        // it and the text readout to the right.
        float orbScaleF = 1f;
        int ox = 8;
        // With orbScaleF at 1 this is the GUI height minus 20; the divide only matters if the
        // scale changes.
        int oy = (int) (gfx.guiHeight() / orbScaleF) - 20;
        int stackTop = oy - 46;
        int orbD = 34;
        // Orb centre: 17 is the radius used in drawOrb, so the orb's left edge lines up with ox;
        // it sits 8px above the stack top.
        int cx = ox + 17, cy = stackTop - orbD - 8;

        int barX = ox;
        int textX = ox + 128;
        // tint by realm, clamped to the palette
        int color = GRADE_COLORS[Math.min(GRADE_COLORS.length - 1, Math.max(0, data.getRealm() - 1))];

        VitalityOverlay.drawStack(gfx, barX, oy, data);

        drawOrb(gfx, cx, cy, displayed, color, data.isMeditating());

        String realm = RealmManager.displayName(data.getRealm()) + " " + roman(data.getRealmLevel());
        gfx.drawString(mc.font, realm, textX, cy - 27, color, true);
        String sub = data.getAptitude().getSerializedName().toUpperCase() + " APTITUDE";
        gfx.drawString(mc.font, sub, textX, cy - 16, 0xFFBFD6E6, true);
        String env = String.format("qi %.2f%s", data.getLocalQi(),
                data.getVeinBonus() > 0 ? String.format(" +vein %.0f%%", data.getVeinBonus() * 100) : "");
        if (dev.renlarix.ModConfigs.SHOW_QI_ON_HUD.get())
            gfx.drawString(mc.font, env, textX, cy - 5, data.getVeinBonus() > 0 ? 0xFF7CFFCB : 0xFF7E93A3, true);
        // scripture line: its name, or a fallback when none is set
        ScriptureDefinition sc = ScriptureManager.get(data.getScriptureId());
        gfx.drawString(mc.font, sc == null ? "crude cultivation" : sc.name(),
                textX, cy + 6, sc == null ? 0xFF8A7B6B : 0xFFD9C9FF, true);
        if (data.getFoundation() != CultivatorData.FoundationQuality.NONE)
            gfx.drawString(mc.font, data.getFoundation().getSerializedName().toUpperCase() + " FOUNDATION",
                    textX, cy + 17, 0xFFFFC98C, true);
        // deviation meter: a bar plus the percentage
        if (data.getDeviation() > 0.001) {
            // The red bar is 8px plus up to 52px, so a full deviation fills the 60px track
            // exactly.
            int dw = (int) Math.round(52 * Math.min(1.0, data.getDeviation()));
            gfx.fill(textX, cy + 29, textX + 60, cy + 32, 0x66301018);
            gfx.fill(textX, cy + 29, textX + 8 + dw, cy + 32, 0xFFD4453C);
            gfx.drawString(mc.font, String.format("deviation %.0f%%", data.getDeviation() * 100),
                    textX, cy + 34, 0xFFD4453C, true);
        }
        // karma: shown from 12 up, tinted by how high it runs
        if (data.getKarma() >= 12) {
            // Karma of 85 or more reads red, 60 to 84 orange, 12 to 59 muted.
            int kc = data.getKarma() >= 85 ? 0xFFD4453C : data.getKarma() >= 60 ? 0xFFE08A3C : 0xFFB0A08A;
            gfx.drawString(mc.font, data.karmaName(), textX, cy + 71, kc, true);
        }
        // body and soul stages, with soul defence
        if (data.getSoulStage() > 0 || data.getBodyStage() > 0) {
            gfx.drawString(mc.font, String.format("%s / %s  (soul def %.0f%%)",
                            data.bodyStageName(), data.soulStageName(), data.getSoulDefense() * 100),
                    textX, cy + 60, 0xFFB9A7FF, true);
        }
        if (data.isMeditating()) {
            gfx.drawString(mc.font, "meditating", cx - 22, cy + 17 + 6, 0xFF9BF6E4, true);
        }

        // Matches the pushPose above; an early return between them would unbalance the pose stack.
        gfx.pose().popPose();
    }

    /**
     * Draws the essence orb from 1px fill rects: an empty vessel filled from
     * the bottom up to {@code fill} in the grade colour, a bright meniscus,
     * a two-band rim (white while meditating) and eight tick marks.
     */
    private static void drawOrb(GuiGraphics gfx, int cx, int cy, float fill, int color, boolean bright) {
        final int r = 17, r2 = r * r;

        // Fill line counted from the bottom: fill 0.5 with r 17 gives cy + 17 - 17 = cy, the
        // centre row.
        int fillTop = cy + r - Math.round(2f * r * fill);
        for (int dy = -r; dy <= r; dy++) {
            // Half-width of the disc row at offset dy; the top and bottom rows have zero width and
            // are skipped.
            int half = (int) Math.sqrt(Math.max(0, r2 - dy * dy));
            if (half <= 0) continue;
            int y = cy + dy;
            gfx.fill(cx - half, y, cx + half, y + 1, 0x66101820);   // empty vessel
            // Painted over the vessel row, so rows at or below fillTop show only the grade colour.
            if (y >= fillTop)
                gfx.fill(cx - half, y, cx + half, y + 1, color);    // the qi
        }
        // rim: an outer ring in the grade colour and a fainter inner ring
        int ring = bright ? 0xFFFFFFFF : (color & 0xFFFFFF | 0xAA000000);
        int inner = color & 0xFFFFFF | 0x55000000;
        for (int a = 0; a < 360; a += 3) {
            double ang = Math.toRadians(a);
            int x = cx + (int) Math.round(Math.cos(ang) * r), y = cy + (int) Math.round(Math.sin(ang) * r);
            gfx.fill(x, y, x + 1, y + 1, ring);
            int xi = cx + (int) Math.round(Math.cos(ang) * (r - 3)), yi = cy + (int) Math.round(Math.sin(ang) * (r - 3));
            gfx.fill(xi, yi, xi + 1, yi + 1, inner);
        }
        // meniscus: the bright surface line
        if (fill > 0.02f && fill < 0.98f) {
            int half = (int) Math.sqrt(Math.max(0, r2 - (fillTop - cy) * (fillTop - cy)));
            gfx.fill(cx - half, fillTop, cx + half, fillTop + 1, 0xFFE8F4FF);
        }
        // eight tick marks around the vessel
        for (int i = 0; i < 8; i++) {
            double ang = Math.toRadians(i * 45);
            // Even indices (0, 90, 180, 270 degrees) get the long strokes.
            int len = (i % 2 == 0) ? 4 : 2;  // long strokes on cardinal sides
            int x0 = cx + (int) Math.round(Math.cos(ang) * (r + 1));
            int y0 = cy + (int) Math.round(Math.sin(ang) * (r + 1));
            int x1 = cx + (int) Math.round(Math.cos(ang) * (r + 1 + len));
            int y1 = cy + (int) Math.round(Math.sin(ang) * (r + 1 + len));
            // Min/max ordering keeps the rect valid when a tick points left or up.
            gfx.fill(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1) + 1, Math.max(y0, y1) + 1, 0xFFC9A227);
        }
    }

    private static String roman(int n) {
        String[] r = {"", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
        // 0 yields an empty numeral; values outside 0..10 fall back to plain digits.
        return (n >= 0 && n < r.length) ? r[n] : String.valueOf(n);
    }
}
