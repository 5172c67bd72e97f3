/*
 * Gathers a cultivator's whole state into one client screen: a rail of tab chips, the open tab's
 * facts and actions in the middle, and a status card on the right. `init` centres a fixed 540 by
 * 290 panel and derives every column from it, then adds the rail and the open tab's buttons. Those
 * buttons read the client copy of the cultivation state only when they are built. `render` reads
 * that copy again on every frame, so text stays current while button labels go stale until
 * `rebuild` runs. Buttons send `SimpleActionPayload` requests to the server and then close the
 * screen, rebuild the widgets or do neither. Fields for the tab, the art being slotted, the list
 * scroll and the cycle positions survive rebuilds, which is what lets a rebuilt screen keep its
 * place.
 */
package dev.renlarix.client.screen;

import dev.renlarix.client.ClientCultivationState;
import dev.renlarix.client.ClientSect;
import dev.renlarix.core.ModEffects;
import dev.renlarix.cultivation.ArtRefinement;
import dev.renlarix.cultivation.AstralAscent;
import dev.renlarix.cultivation.AstralBinding;
import dev.renlarix.cultivation.AstralGate;
import dev.renlarix.cultivation.BattleIntent;
import dev.renlarix.cultivation.Dantian;
import dev.renlarix.cultivation.DaoMarks;
import dev.renlarix.cultivation.DivineSense;
import dev.renlarix.cultivation.FusionRisk;
import dev.renlarix.cultivation.GuCondensation;
import dev.renlarix.cultivation.GuSystem;
import dev.renlarix.cultivation.KillerMove;
import dev.renlarix.cultivation.LifeEssence;
import dev.renlarix.cultivation.Madness;
import dev.renlarix.cultivation.PuppetSystem;
import dev.renlarix.cultivation.QiPurity;
import dev.renlarix.cultivation.RealmScaling;
import dev.renlarix.cultivation.WisdomPath;
import dev.renlarix.data.ArtifactDefinition;
import dev.renlarix.data.ArtifactManager;
import dev.renlarix.data.AstralStarDefinition;
import dev.renlarix.data.AstralStarManager;
import dev.renlarix.data.BloodlineDefinition;
import dev.renlarix.data.BloodlineManager;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.FormationDefinition;
import dev.renlarix.data.FormationManager;
import dev.renlarix.data.FusionDefinition;
import dev.renlarix.data.FusionManager;
import dev.renlarix.data.GuDefinition;
import dev.renlarix.data.GuManager;
import dev.renlarix.data.PathAdvisor;
import dev.renlarix.data.PhysiqueDefinition;
import dev.renlarix.data.PhysiqueManager;
import dev.renlarix.data.PillDefinition;
import dev.renlarix.data.PillManager;
import dev.renlarix.data.ProfessionType;
import dev.renlarix.data.RealmManager;
import dev.renlarix.data.ScriptureDefinition;
import dev.renlarix.data.ScriptureManager;
import dev.renlarix.data.TechniqueDefinition;
import dev.renlarix.data.TechniqueManager;
import dev.renlarix.item.ArtifactItem;
import dev.renlarix.network.SimpleActionPayload;
import dev.renlarix.sect.SectBuilding;
import dev.renlarix.world.HeavenlyPhenomena;
import dev.renlarix.world.QiAspect;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * One screen for everything a cultivator is and does: a rail of tabs on the left, the open tab
 * in the middle and a live status card on the right.
 */
public class CultivationCodexScreen extends Screen {

    /**
     * Panel size in scaled GUI pixels. Every column in `init` is derived from these, so changing
     * them moves the whole layout; at 540 the middle column comes out 320 wide.
     */
    private static final int W = 540;
    private static final int H = 290;

    /** Rows of the known-arts list shown at once. */
    private static final int ART_ROWS = 9;

    /** Tab chips on the left. */
    private static final int RAIL = 80;
    /** Live status card on the right. */
    private static final int INFO = 120;
    /**
     * PAD is the gap kept inside the panel edges and between columns; HEADER is the band at the
     * top that holds the title and its rule.
     */
    private static final int PAD = 10;
    private static final int HEADER = 30;

    /**
     * Layout positions recomputed by every `init`, which runs on open, on resize and on each
     * `rebuild`. Render, the input handlers and the tab builders all read them, so they only hold
     * real values once `init` has run.
     */
    private int left;
    private int top;
    private int railX;
    private int contentX;
    private int contentW;
    private int infoX;
    private int infoW;
    private int bodyY;
    private int bodyH;

    /**
     * Declaration order is the order of the chips down the rail, and each chip's label is built
     * from the constant's name, so renaming or reordering a constant changes what the player sees.
     */
    private enum Tab {
        PATH, SELF, CORE, DANTIAN, METHOD, ARTS, ASTRAL, PRACTICE, GU, BLOOD, CRAFT, SECT
    }

    /**
     * Survives rebuilds, which is how a rebuilt screen stays on the same tab.
     */
    private Tab tab = Tab.SELF;
    /**
     * Advanced by `tick` and passed to the astral starfield.
     */
    private float time = 0f;
    /** The art being slotted, or empty when nothing is being assigned. */
    private String pendingTechnique = "";
    /** Drives the core's turning. */
    private float globeTime = 0f;

    /**
     * Positions of the various cyclers. They are never clamped when changed: each use wraps them
     * with `floorMod`, so stepping back from 0 through a list of 3 lands on 2, and stepping
     * forward from 2 lands on 0.
     */
    private int recipeIndex = 0;
    private int formationIndex = 0;
    private int talismanIndex = 0;
    private int treasureIndex = 0;
    private int pillIndex = 0;
    private int fusionIndex = 0;
    private int buildIndex = 0;
    /**
     * Index of the first known art shown. `rebuild` and the input handlers keep it between 0 and
     * the art count minus ART_ROWS, so the last page is always full.
     */
    private int techScroll = 0;

    /** Opens on the named tab, or on SELF when the name is not a tab. */
    public CultivationCodexScreen(String openTab) {
        super(Component.literal("Cultivation Codex"));
        // `valueOf` needs the exact constant name, so "ARTS" opens the arts tab while "arts" or
        // "Arts" falls back to SELF.
        try { this.tab = Tab.valueOf(openTab); } catch (IllegalArgumentException ignored) { /* SELF */ }
    }

    /**
     * Opens on SELF, the same tab the field defaults to.
     */
    public CultivationCodexScreen() { this("SELF"); }

    @Override
    protected void init() {
        // Centres the panel, then splits it into rail, middle column and status card. With a
        // 854-wide screen, left is (854 - 540) / 2 = 157 and the middle column starts at 157 + 90
        // = 247. That column is 540 - 80 - 120 - 20 = 320 wide, and the body is 290 - 12 - 38 =
        // 240 tall.
        left = (width - W) / 2;
        top = (height - H) / 2;
        railX = left + PAD;
        contentX = left + RAIL + PAD;
        contentW = W - RAIL - INFO - PAD * 2;
        infoX = left + W - INFO;
        infoW = INFO - PAD;
        bodyY = top + HEADER + 8;
        bodyH = (top + H - 12) - bodyY;

        // The rail, one chip per tab, squeezed to fit the body height
        Tab[] all = Tab.values();
        // Gives each chip an equal share of the body height, capped at 21. With twelve tabs and a
        // 240-high body the pitch is min(21, 20) = 20 and the chips are max(12, 17) = 17 high,
        // which leaves a 3-pixel gap between them.
        int pitch = Math.min(21, bodyH / all.length);
        int chipH = Math.max(12, pitch - 3);
        for (int i = 0; i < all.length; i++) {
            Tab t = all[i];
            // Keeps the first letter of the constant and lowercases the rest, so DANTIAN reads
            // "Dantian".
            String label = t.name().charAt(0) + t.name().substring(1).toLowerCase();
            addRenderableWidget(new SfButton(railX, bodyY + i * pitch, RAIL - 10, chipH,
                    Component.literal(label), () -> switchTab(t)).selected(tab == t));
        }

        // Only the tabs listed here carry buttons; PATH, SELF, CORE and METHOD just print. Every
        // label these builders make is fixed from this one read of the state.
        CultivatorData d = ClientCultivationState.get();
        switch (tab) {
            case DANTIAN -> initDantian(d);
            case ARTS -> initArts(d);
            case ASTRAL -> initAstral();
            case PRACTICE -> initPractice();
            case GU -> initGu(d);
            case BLOOD -> initBlood(d);
            case SECT -> initSect();
            case CRAFT -> initCraft(d);
            default -> { /* read-only tabs */ }
        }
    }

    /**
     * Any change of tab drops the scroll position and the art waiting for a slot. Without this,
     * leaving ARTS mid-choice and coming back would still show the slot buttons.
     */
    private void switchTab(Tab t) {
        tab = t;
        techScroll = 0;
        pendingTechnique = "";
        rebuild();
    }

    private void rebuild() {
        CultivatorData d = ClientCultivationState.get();
        // Clamps the scroll before rebuilding, because the art list may have shrunk since the last
        // build. With 10 arts the largest scroll is 10 - 9 = 1, so a stored scroll of 3 becomes 1.
        // With 9 or fewer arts the scroll is forced to 0.
        techScroll = Math.max(0, Math.min(Math.max(0, d.getTechniqueUses().size() - ART_ROWS), techScroll));
        clearWidgets();
        init();
    }

    private void initAstral() {
        CultivatorData d = ClientCultivationState.get();
        int reached = d.getReachedLayer();
        // Each of the two reach buttons takes half the column, capped at 104; at a width of 320
        // that is min(104, 156) = 104. Both send the same action, and the number 0 or 1 tells the
        // server whether the reach is ordinary or greedy.
        int half = Math.min(104, contentW / 2 - 4);
        addRenderableWidget(new SfButton(contentX, actionRow(0), half, 18,
                Component.literal(reached == 0 ? "Sense the rivers" : "Reach higher"),
                () -> PacketDistributor.sendToServer(new SimpleActionPayload("reach", 0, ""))));
        addRenderableWidget(new SfButton(contentX + half + 4, actionRow(0), half, 18,
                Component.literal("Reach greedily"),
                () -> PacketDistributor.sendToServer(new SimpleActionPayload("reach", 1, "")))
                .subtle(true));
        // Picks the binding button's label. When `tooMighty` returns anything for the reached
        // layer, it names the deepest layer the body bears; otherwise it asks
        // `bindingBlockedBecause`. The button sends its request either way, and a non-null reason
        // only changes its label and its subtle look.
        if (reached > 0) {
            // Say why a binding would fail before the player tries it
            String gate = AstralAscent.tooMighty(d, reached) != null
                    ? "the " + AstralAscent.ordinal(AstralAscent.bearableLayer(d)) + " is your limit"
                    : bindingBlockedBecause(d);
            addRenderableWidget(new SfButton(contentX, actionRow(1), Math.min(180, contentW), 18,
                    Component.literal(gate == null
                    ? "Take a star from the " + AstralAscent.ordinal(reached)
                    : "Cannot bind — " + gate),
                    () -> PacketDistributor.sendToServer(new SimpleActionPayload("stargaze", 0, "")))
                    .subtle(gate != null));
        } else {
            // Before any river is reached, the second row holds a label-only button whose action
            // does nothing.
            addRenderableWidget(new SfButton(contentX, actionRow(1), Math.min(180, contentW), 18,
                    Component.literal("Reach a river before you can take a star"), () -> { }).subtle(true));
        }
    }

    /** Why a binding cannot happen right now, or null when it can. */
    private String bindingBlockedBecause(CultivatorData d) {
        // Checks run in a fixed order and the first one that fails is the reason given: aperture,
        // free slot, world present, night, open sky, then essence. When there is no world loaded,
        // null is returned before the sky and essence checks, so the button reads as available.
        Minecraft mc = Minecraft.getInstance();
        if (!d.isApertureOpened()) return "no aperture";
        if (!d.hasFreeStarSlot()) return "every slot filled";
        if (mc.level == null) return null;   // no world to check against
        if (mc.level.isDay()) return "wait for night";
        if (mc.player != null && !mc.level.canSeeSky(mc.player.blockPosition()))
            return "step into the open";
        // The attempt costs a fixed fraction of maximum essence and is compared against current
        // essence; the message rounds the cost to a whole number.
        double cost = d.getMaxEssence() * AstralBinding.ATTEMPT_ESSENCE_FRACTION;
        if (d.getEssence() < cost) return String.format("needs %.0f essence", cost);
        return null;
    }

    // -- core ----------------------------------------------------------------

    private void renderCore(GuiGraphics g, CultivatorData d) {
        // Draws the core tab around a large globe with radius 60, centred on the middle column at
        // bodyY + 92. The inner state is listed to its left, the ground's qi to its right, the
        // qi's character is centred below it, and an essence bar runs across at bodyY + 200.
        int cx = contentX + contentW / 2;
        int cy = bodyY + 92;
        int r = 60;
        QiGlobe.render(g, d, cx, cy, r, globeTime);

        // What is held within, on the left
        int lx = contentX;
        int y = bodyY + 4;
        g.drawString(font, "WITHIN", lx, y, 0xFFC9A227, false);
        y += 14;
        g.drawString(font, compact(d.getEssence()) + " / " + compact(d.getMaxEssence()), lx, y, 0xFFE8E2D4, false);
        y += 12;
        // Purity is stored as a fraction and shown as a percentage; anything below 0.6 takes the
        // warning colour.
        g.drawString(font, String.format("purity %.0f%%", d.getQiPurity() * 100), lx, y,
                d.getQiPurity() < 0.6 ? 0xFFC98C3C : 0xFF8B94A5, false);
        y += 12;
        // Deviation below 0.05 reads "settled", and above 0.3 it turns red; values in between show
        // as a percentage in the quiet colour.
        g.drawString(font, d.getDeviation() < 0.05 ? "settled"
                : String.format("deviation %.0f%%", d.getDeviation() * 100), lx, y,
                d.getDeviation() > 0.3 ? 0xFFD4453C : 0xFF8B94A5, false);
        y += 12;
        // The blockage fraction reads "meridians clear" below 0.02 and turns red above 0.4.
        double block = d.meridianBlockage();
        g.drawString(font, block < 0.02 ? "meridians clear"
                : String.format("meridians %.0f%% clogged", block * 100), lx, y,
                block > 0.4 ? 0xFFD4453C : 0xFF8B94A5, false);

        // What the ground offers, on the right
        int rx = contentX + contentW - 96;
        y = bodyY + 4;
        g.drawString(font, "WITHOUT", rx, y, 0xFFC9A227, false);
        y += 14;
        // The colour and the word use different cut-offs: the colour is bright above 0.75 and
        // warns below 0.3, while the word is "rich" only above 0.85. A ground value of 0.8
        // therefore prints "workable" in the bright colour.
        float local = d.getLocalQi();
        g.drawString(font, String.format("ground %.2f", local), rx, y,
                local > 0.75f ? 0xFF7CE0C0 : local < 0.3f ? 0xFFC98C3C : 0xFFE8E2D4, false);
        y += 12;
        g.drawString(font, local > 0.85f ? "rich" : local > 0.55f ? "workable" : local > 0.3f ? "thin" : "drawn out",
                rx, y, 0xFF8B94A5, false);
        y += 12;
        float vein = d.getVeinBonus();
        // The vein line appears only above 1%, and when it does it pushes the gathering line down
        // a row.
        if (vein > 0.01f) {
            g.drawString(font, String.format("vein +%.0f%%", vein * 100), rx, y, 0xFF7CE0C0, false);
            y += 12;
        }
        g.drawString(font, d.isMeditating() ? "gathering" : "idle", rx, y,
                d.isMeditating() ? 0xFF7CE0C0 : 0xFF8B94A5, false);

        // Under the globe: the character of the qi, and what lingers of an older method
        int uy = cy + r + 10;
        String character = QiCharacter.describe(d);
        // Centres the text under the globe by measuring the already-trimmed string, so a long
        // description shrinks to the column width rather than spilling off both sides.
        g.drawString(font, trim(character, contentW), cx - font.width(trim(character, contentW)) / 2, uy,
                0xFFE8E2D4, false);
        double mem = QiCharacter.blend(d);
        // The older method's share is only mentioned above 5%, and it sits one line under the
        // character text.
        if (mem > 0.05) {
            String old = String.format("%.0f%% of the old method still moves in it", mem * 100);
            g.drawString(font, old, cx - font.width(old) / 2, uy + 12, 0xFF8A6EC8, false);
        }
        // When maximum essence is zero or less the bar shows empty instead of dividing by zero.
        SfStyle.slider(g, contentX, bodyY + 200, contentW,
                d.getMaxEssence() <= 0 ? 0.0 : d.getEssence() / d.getMaxEssence(), 0xFF7CE0C0);
    }

    // -- astral --------------------------------------------------------------

    private void renderAstral(GuiGraphics g, CultivatorData d) {
        // A starfield behind everything, with the chrome drawn again over it
        SfStyle.starfield(g, width, height, 991127L, time);
        // The starfield above covers the whole screen, including the panel, header and status card
        // that `render` has just drawn. This repeats that chrome over the stars before drawing the
        // astral column. Widgets are still drawn afterwards by `super.render`, so the buttons stay
        // on top.
        SfStyle.panel(g, left, top, W, H);
        g.drawString(font, "CULTIVATION CODEX", left + PAD, top + 12, 0xFFC9A227, false);
        g.fill(left + PAD, top + HEADER - 6, left + W - PAD, top + HEADER - 5, 0x28C9A227);
        SfStyle.vRule(g, contentX - 6, bodyY, bodyH);
        SfStyle.vRule(g, infoX - 6, bodyY, bodyH);
        renderInfo(g, d);

        int y = SfStyle.sectionWith(g, contentX, bodyY, contentW,
                "BOUND SOULS  " + d.getBoundStars().size() + " / " + d.starSlots(),
                "Constellations linked to you. Forcing a gate opens another.");
        // The ladder of ten layers is hidden only when no layer is reached while stars are already
        // bound. Layer 10 is drawn first at the top and layer 1 last, 9 pixels apart, so layer 1
        // sits 81 pixels down; y then skips 94 to clear it.
        int reached = d.getReachedLayer();
        if (reached > 0 || d.getBoundStars().isEmpty()) {
            for (int layer = 10; layer >= 1; layer--) {
                int ly = y + (10 - layer) * 9;
                boolean held = layer <= reached;
                // Layers above the highest the cultivator can reach are drawn faint, held layers
                // are drawn in gold, and those in between in grey.
                boolean beyond = layer > d.maxReachableLayer();
                int colour = held ? 0xFFC9A227 : beyond ? 0x40FFFFFF : 0xFF8B94A5;
                g.drawString(font, (held ? "✦ " : "· ") + AstralAscent.ordinal(layer)
                        + (layer == reached ? "   <- you are here" : ""), contentX + 4, ly, colour, false);
            }
            y += 94;
        }
        for (String id : d.getBoundStars()) {
            // Stops listing bound stars before a row would run into the action buttons at the
            // bottom. Ids with no definition are skipped and take no space.
            if (y > actionRow(0) - 26) break;
            AstralStarDefinition star = AstralStarManager.get(id);
            if (star == null) continue;
            SfStyle.disc(g, contentX + 5, y + 4, 4, star.tint());
            g.drawString(font, trim(star.name(), contentW - 16), contentX + 14, y, star.tint(), false);
            StringBuilder sb = new StringBuilder();
            // Every attribute is appended as "+value name " with one decimal, so a star granting
            // 1.5 of one attribute and 2 of another reads "+1.5 a +2.0 b ". The line is then
            // trimmed to the column.
            star.attributes().forEach((k, v) -> sb.append(String.format("+%.1f %s ", v, k)));
            g.drawString(font, trim("L" + star.layer() + "  " + sb, contentW - 16), contentX + 14, y + 10,
                    0xFF8B94A5, false);
            y += 24;
        }
        // Free slots are shown only when there is room left above the buttons.
        int free = d.starSlots() - d.getBoundStars().size();
        if (free > 0 && y < actionRow(0) - 14)
            g.drawString(font, free + " slot(s) unclaimed", contentX + 2, y, 0xFF8B94A5, false);
        // The bearable-layer warning is drawn one line under wherever the list stopped, even when
        // the free-slot line above it was skipped.
        int bear = AstralAscent.bearableLayer(d);
        if (bear < 10)
            g.drawString(font, "your body bears the " + AstralAscent.ordinal(bear) + " — deeper stars would kill you",
                    contentX + 2, y + 11, 0xFFC98C3C, false);
    }

    // -- arts ----------------------------------------------------------------

    private void initArts(CultivatorData d) {
        // An art is chosen: offer the four cast slots to put it in
        if (!pendingTechnique.isEmpty()) {
            // Slot mode: four equal buttons fill the column, (320 - 12) / 4 = 77 each with 4-pixel
            // gaps, and their x positions match the slot boxes drawn by `renderArts`. Each button
            // sends the chosen art with its slot number, clears the choice and rebuilds. The
            // method returns early, so the fusion cycler never shows while a slot is being chosen.
            int sw = (contentW - 12) / 4;
            for (int i = 0; i < 4; i++) {
                final int slot = i;
                addRenderableWidget(new SfButton(contentX + i * (sw + 4), actionRow(0), sw, 18,
                        Component.literal("Z X C V".split(" ")[i]), () -> {
                            PacketDistributor.sendToServer(new SimpleActionPayload("equip", slot, pendingTechnique));
                            pendingTechnique = "";
                            rebuild();
                        }));
            }
            return;
        }
        // Cycle through the fusions this cultivator knows and merge the one showing
        List<Map.Entry<ResourceLocation, FusionDefinition>> fusions = FusionManager.knownTo(d);
        // Wraps the fusion index into the list and captures that fusion's id at build time. Merge
        // therefore sends whichever fusion was showing at the last rebuild, and both arrows
        // rebuild so that it stays in step with the preview text.
        if (!fusions.isEmpty()) {
            fusionIndex = Math.floorMod(fusionIndex, fusions.size());
            String fuseId = fusions.get(fusionIndex).getKey().toString();
            cycler(contentX, actionRow(0), () -> { fusionIndex--; rebuild(); }, () -> { fusionIndex++; rebuild(); },
                    "Merge", () -> PacketDistributor.sendToServer(
                            new SimpleActionPayload("fuse", 0, fuseId)));
        }
    }

    /** Rebuilds the widgets, which read the cultivation state only when they are built. */
    public void refresh() {
        // Also re-clamps the art scroll, because it goes through `rebuild`.
        rebuild();
    }

    /**
     * Client ticks run 20 times a second, so `time` grows by 1.0 per second while the screen is
     * open.
     */
    @Override
    public void tick() {
        time += 0.05f;
    }

    /** No vanilla blur; render draws its own backdrop. */
    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float partial) { }

    /**
     * Draws in layers: a full-screen dim fill, the panel, the title and rule, then either the
     * mortal notice or the status card and the open tab. The widgets come last.
     */
    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        // Adds the frame's partial-tick value on every frame; the globes on every tab are drawn
        // with this value.
        globeTime += partial;
        g.fill(0, 0, width, height, 0xC0060810);
        SfStyle.panel(g, left, top, W, H);

        // Read fresh on each frame, so text here reflects the latest sync even when button labels,
        // fixed at build time, do not.
        CultivatorData d = ClientCultivationState.get();

        // -- chrome: header, rail, status card ----------------------------------
        g.drawString(font, "CULTIVATION CODEX", left + PAD, top + 12, 0xFFC9A227, false);
        g.fill(left + PAD, top + HEADER - 6, left + W - PAD, top + HEADER - 5, 0x28C9A227);
        SfStyle.vRule(g, contentX - 6, bodyY, bodyH);

        // Not awakened: there is nothing to show, and the altar is the whole answer
        if (!d.isApertureOpened()) {
            // Before awakening the status card is never drawn, so the notice runs across the
            // middle column and the card's space together: 320 + 120 - 10 = 430 pixels. The rail
            // and any buttons the tab built are still drawn.
            wrap(g, contentX, bodyY + 20, contentW + INFO - PAD,
                    "You are mortal. Craft an Awakening Altar and use it. The qi of the ground "
                    + "you awaken on fixes your aptitude permanently, so check /cultivation qi first.", 0xFF8B94A5);
            super.render(g, mx, my, partial);
            return;
        }

        SfStyle.vRule(g, infoX - 6, bodyY, bodyH);
        renderInfo(g, d);

        // The switch covers every constant, so each tab has exactly one drawing method.
        switch (tab) {
            case PATH -> renderPath(g, d);
            case SELF -> renderSelf(g, d);
            case CORE -> renderCore(g, d);
            case DANTIAN -> renderDantian(g, d);
            case METHOD -> renderMethod(g, d);
            case ARTS -> renderArts(g, d, mx, my);
            case ASTRAL -> renderAstral(g, d);
            case PRACTICE -> renderPractice(g, d);
            case GU -> renderGu(g, d);
            case BLOOD -> renderBlood(g, d);
            case SECT -> renderSect(g, d);
            case CRAFT -> renderCraft(g, d);
        }

        // Drawn after the tab so buttons sit above the tab's text and fills.
        super.render(g, mx, my, partial);
    }

    /**
     * The status card on the right: realm, aptitude, essence, the ground underfoot and the
     * conditions currently in effect.
     */
    private void renderInfo(GuiGraphics g, CultivatorData d) {
        // The card stacks from bodyY downwards: realm and level, aptitude chips, essence, then
        // deviation, the ground's aspect and any phenomenon when they apply. A small globe and the
        // STATE tags follow. Each optional block adds its own height only when it is drawn, so
        // everything below shifts up when one is absent.
        int x = infoX, y = bodyY;
        SfStyle.section(g, x, y, infoW, "SELF");
        y += 13;
        g.drawString(font, RealmManager.displayName(d.getRealm()), x, y, 0xFFE8E2D4, false);
        g.drawString(font, "level " + d.getRealmLevel(), x, y + 10, 0xFF8B94A5, false);
        y += 25;

        // Aptitude as a row of grade chips, the held one lit
        String apt = d.getAptitude().getSerializedName().toUpperCase(Locale.ROOT);
        // Grades are laid out lowest first, and the chip whose letter matches the uppercased
        // aptitude name is lit.
        int cx = x;
        for (String g2 : new String[] { "D", "C", "B", "A", "S" }) {
            int cw = SfStyle.chipWidth(g2);
            if (cx + cw > x + infoW) break;   // size to the text, then stop: don't poke past the housing
            SfStyle.chip(g, cx, y, g2, g2.equals(apt), 0xFFC9A227);
            cx += cw + 2;
        }
        y += 20;

        g.drawString(font, "essence", x, y, 0xFF8B94A5, false);
        // Dividing by at least 1 keeps the bar from dividing by zero when maximum essence is 0.
        SfStyle.slider(g, x, y + 10, infoW, d.getEssence() / Math.max(1, d.getMaxEssence()), 0xFF7CE0C0);
        g.drawString(font, compact(d.getEssence()) + " / " + compact(d.getMaxEssence()), x, y + 19, 0xFFE8E2D4, false);
        y += 33;

        // Deviation gets a bar only above 0.001, so a settled cultivator's card is one block
        // shorter.
        if (d.getDeviation() > 0.001) {
            g.drawString(font, "deviation", x, y, 0xFF8B94A5, false);
            SfStyle.slider(g, x, y + 10, infoW, d.getDeviation(), 0xFFD4453C);
            y += 22;
        }

        // The aspect of the ground underfoot, only when it is not neutral
        if (minecraft.player != null && minecraft.level != null) {
            // The aspect is read from the world at the player's block position each frame; the
            // literal "neutral" is the value that suppresses the line.
            String prevailing = QiAspect.at(minecraft.level, minecraft.player.blockPosition());
            if (!prevailing.equals("neutral")) {
                g.drawString(font, "ground", x, y, 0xFF8B94A5, false);
                // Drawn in the aspect's own tint
                g.drawString(font, trim(QiAspect.displayName(prevailing), infoW),
                        x, y + 10, QiAspect.tint(prevailing) | 0xFF000000, false);
                y += 24;
            }
        }

        // A heavenly phenomenon, when one is underway
        var phenomenon = HeavenlyPhenomena.active();
        // The phenomenon's colour comes from a chat formatting value, whose colour may be null;
        // gold is used then.
        if (phenomenon != null) {
            Integer colour = phenomenon.colour.getColor();
            g.drawString(font, trim(phenomenon.display, infoW), x, y,
                    colour == null ? 0xFFC9A227 : colour, false);
            y += 14;
        }

        // A small Qi Globe on the status card
        QiGlobe.render(g, d, x + infoW / 2, y + 22, 16, globeTime);
        // Reserves 46 pixels for a radius-16 globe centred 22 below the current y.
        y += 46;

        // live conditions, only the ones that are real
        SfStyle.section(g, x, y, infoW, "STATE");
        y += 13;
        int shown = 0;
        // Fits as many 15-pixel tags as remain above top + H - 16; if 100 pixels are left, 6 tags
        // fit. A negative remainder gives 0 rows.
        int maxRows = Math.max(0, (top + H - 16) - y) / 15;
        // Tags rather than a run of caption lines, so they can be seen at a glance
        for (Condition c : conditions()) {
            // Tags appear in the order `conditions` lists them. The count covers only effects
            // actually on the player, so inactive ones use no rows; with no player every one is
            // skipped and "settled" is shown.
            if (shown >= maxRows) break;
            if (minecraft.player == null || !minecraft.player.hasEffect(c.effect())) continue;
            SfStyle.chip(g, x, y, c.label(), true, c.colour());
            y += 15;
            shown++;
        }
        if (shown == 0) {
            g.drawString(font, "settled", x, y, 0xFF8B94A5, false);
        }
    }

    private record Condition(Holder<MobEffect> effect, String label, int colour) { }

    /** The conditions the status card looks for, in the order it shows them. */
    private List<Condition> conditions() {
        // Builds a new list on each call, which happens once per frame from `renderInfo`.
        return List.of(
            new Condition(ModEffects.MERIDIAN_SEAL, "Sealed", 0xFFD4453C),
            new Condition(ModEffects.APERTURE_BIND, "Bound", 0xFFD4453C),
            new Condition(ModEffects.QI_BACKLASH, "Backlash", 0xFFD4453C),
            new Condition(ModEffects.SOUL_FRACTURE, "Fractured", 0xFFD4453C),
            new Condition(ModEffects.MARROW_FREEZE, "Frozen", 0xFF8FD6E8),
            new Condition(ModEffects.BLOOD_BOIL, "Boiling", 0xFFD4453C),
            new Condition(ModEffects.PILL_TOXICITY, "Poisoned", 0xFF9AA83E),
            new Condition(ModEffects.DAO_INSIGHT, "Insight", 0xFFC9A227),
            new Condition(ModEffects.SPIRIT_NOURISHMENT, "Nourished", 0xFF7CE0C0),
            new Condition(ModEffects.ATAVISM, "Atavism", 0xFFC9A227));
    }

    // -- self ----------------------------------------------------------------

    private void renderPath(GuiGraphics g, CultivatorData d) {
        // Advice comes from `PathAdvisor.advise` with arguments 1 and 3. Each step is drawn with a
        // mark and colour chosen by its priority: "!" for urgent, ">" for important, "-" for
        // anything else. Its text wraps beside the mark, and drawing stops once y passes top + H -
        // 30.
        int y = SfStyle.sectionWith(g, contentX, bodyY, contentW, "WHAT STANDS IN YOUR WAY",
                "Fix these before attempting a breakthrough.");
        for (PathAdvisor.Step s : PathAdvisor.advise(d, 1, 3)) {
            if (y > top + H - 30) break;
            int colour = switch (s.priority()) {
                case URGENT -> 0xFFD4453C;
                case IMPORTANT -> 0xFFC9A227;
                default -> 0xFF8B94A5;
            };
            String mark = switch (s.priority()) {
                case URGENT -> "!";
                case IMPORTANT -> ">";
                default -> "-";
            };
            g.drawString(font, mark, contentX, y, colour, false);
            // `wrap` returns the y after its last line, and 5 more pixels separate one step from
            // the next.
            y = wrap(g, contentX + 10, y, contentW - 10, s.text(), colour) + 5;
        }
    }

    /**
     * Two blocks. The STANDING rows fill a right-hand column that starts 150 pixels in and is 170
     * wide, using the column overload of `row`. A second block starts at a fixed bodyY + 104 and
     * uses the full-width overload at contentX.
     */
    private void renderSelf(GuiGraphics g, CultivatorData d) {
        int col = contentX + 150;   // a second column, because this tab would not fit in one
        int colW = contentW - 150;
        SfStyle.section(g, col, bodyY, colW, "STANDING");
        int y = bodyY + 16;

        ScriptureDefinition sc = ScriptureManager.get(d.getScriptureId());
        TechniqueDefinition stance = TechniqueManager.get(d.getStance());
        BloodlineDefinition bl = BloodlineManager.get(d.getBloodlineId());

        // Each row returns the next y, and a row past the floor returns y unchanged, so the chain
        // of rows needs no checks of its own.
        y = row(g, col, colW, y, "Foundation", d.getFoundation().getSerializedName().toUpperCase(Locale.ROOT));
        y = row(g, col, colW, y, "Method", sc == null ? "crude cultivation" : sc.name());
        y = row(g, col, colW, y, "Stance", stance == null ? "none" : stance.name());
        y = row(g, col, colW, y, "Body", d.bodyStageName());
        y = row(g, col, colW, y, "Soul", d.soulStageName());
        y = row(g, col, colW, y, "Bloodline", bl == null ? "none" : bl.name());
        y = row(g, col, colW, y, "Astral", d.getBoundStars().size() + " / " + d.starSlots());
        y = row(g, col, colW, y, "Arts", d.getTechniqueUses().size() + " known");

        PhysiqueDefinition physique = PhysiqueManager.get(d.getPhysiqueId());
        if (physique != null) {
            Integer c = physique.colour().getColor();
            g.drawString(font, "Physique", col, y, 0xFF8B94A5, false);
            g.drawString(font, trim(physique.name(), colW - 80), col + 76, y,
                    c == null ? 0xFFC9A227 : c, false);
            y += 11;
            y = wrap(g, col, y, colW, physique.description(), 0xFF8B94A5) + 4;
        }

        // Qi purity: the word for it, then the number behind the word as a bar
        double purity = d.getQiPurity();
        // The purity colour may be null; every use falls back to the same teal.
        Integer qiColour = QiPurity.colour(purity).getColor();
        g.drawString(font, "Qi", col, y, 0xFF8B94A5, false);
        g.drawString(font, trim(QiPurity.describe(purity),
                colW - 80), col + 76, y, qiColour == null ? 0xFF7CE0C0 : qiColour, false);
        y += 11;
        SfStyle.slider(g, col + 76, y, colW - 80, purity,
                qiColour == null ? 0xFF7CE0C0 : qiColour);
        y += 13;

        // The shape line needs both a non-empty id and a known definition; an unknown id prints
        // nothing.
        if (!d.getTransformation().isEmpty()) {
            TechniqueDefinition tdef = TechniqueManager.get(d.getTransformation());
            if (tdef != null) {
                g.drawString(font, "Shape", col, y, 0xFF8B94A5, false);
                g.drawString(font, trim(tdef.name(), colW - 80),
                        col + 76, y, 0xFFC9A227, false);
                y += 11;
            }
        }

        // Demonic taint only where there is some: a clean body has nothing to report
        if (d.getDemonicQi() > 0) {
            g.drawString(font, "Demonic", col, y, 0xFF8B94A5, false);
            g.drawString(font, String.format("%.0f", d.getDemonicQi()),
                    col + 76, y, 0xFF8858A8, false);
            y += 11;
        }

        // What practice has made of this cultivator's gathering rate
        double refine = ArtRefinement.gatheringMultiplier(d);
        // The multiplier is shown to two places, for example "x1.35 gathering", and its
        // description wraps under it.
        y = row(g, col, colW, y, "Practice", String.format("x%.2f gathering", refine));
        y = wrap(g, col, y, colW, ArtRefinement.describe(d), 0xFF7CE0C0) + 4;

        // The "%," format groups thousands by locale, so 12500 shows as "x12,500" in an English
        // locale.
        y = row(g, col, colW, y, "Arts at",
                String.format("x%,.0f", RealmScaling.techniqueMultiplier(d)));
        y = wrap(g, col, y, colW, RealmScaling.describe(d), 0xFFC9A227) + 4;

        if (!d.getVitalArt().isEmpty()) {
            TechniqueDefinition vdef = TechniqueManager.get(d.getVitalArt());
            if (vdef != null)
                y = row(g, col, colW, y, "Vital art", vdef.name());
        }

        // The constellation this body is woven to, and the wisdom path once it is far enough along
        String woven = AstralGate.dominantConstellation(d);
        // An empty constellation name means nothing is woven and the row is skipped.
        if (!woven.isEmpty())
            y = row(g, col, colW, y, "Woven", woven);
        // The wisdom path's description appears once that dao holds 25 marks or more.
        if (d.daoMarksIn("wisdom") >= 25)
            y = wrap(g, col, y, colW, WisdomPath.describe(d), 0xFF7CE0C0) + 4;

        // The dao with the most marks engraved, and how many
        String marked = DaoMarks.dominant(d);
        // The dominant dao's name is printed with its mark count as a whole number.
        if (!marked.isEmpty())
            y = row(g, col, colW, y, "Engraved",
                    String.format("%s  %.0f", marked, d.daoMarksIn(marked)));

        // The second block starts at a fixed height regardless of how far the column above has
        // run, and its rows use a 13-pixel step.
        y = bodyY + 104;
        y = row(g, y, "Karma", d.karmaName());
        y = row(g, y, "Lifespan", String.format("%s  (%s / %s yrs)",
                d.lifespanName(), LifeEssence.format(d.getLifeEssence()),
                LifeEssence.format(d.maxLifespan())));
        // The strongest battle intent, said as a tier rather than a number
        String intentPath = d.dominantIntent();
        // An empty dominant intent means none has been built; otherwise its amount is turned into
        // a tier and then a tier name.
        if (!intentPath.isEmpty()) {
            int tier = BattleIntent.tier(d.intentIn(intentPath));
            y = row(g, y, "Intent", String.format("%s %s", intentPath, BattleIntent.tierName(tier)));
        }
        double sense = DivineSense.range(d);
        // A range of zero or less reads "dormant"; otherwise it is shown in whole blocks.
        y = row(g, y, "Divine sense",
                sense <= 0 ? "dormant" : String.format("%.0f blocks", sense));
        // Body stage gives 0.045 per stage, realm 0.012 per realm, and a bloodline up to 0.06 at
        // full purity. Deviation then scales the total down by up to half, and the result is
        // capped at 90%. For body stage 4, realm 5 and purity 50: 0.18 + 0.06 + 0.03 = 0.27. With
        // deviation 0.2 that becomes 0.27 × 0.9 = 0.243, shown as "24%".
        double mit = d.getBodyStage() * 0.045 + d.getRealm() * 0.012
                + (d.hasBloodline() ? d.getBloodlinePurity() / 100.0 * 0.06 : 0);
        mit = Math.min(0.90, mit * (1.0 - Math.min(0.5, d.getDeviation() * 0.5)));
        y = row(g, y, "Mitigation", String.format("%.0f%%", mit * 100));

        // Residue appears from toxicity 10 upward. It is the last row, so its returned y is not
        // needed.
        if (d.getPillToxicity() >= 10) {
            row(g, y, "Residue", String.format("%s (%.0f%%)",
                    d.toxicityName(), d.pillPotency() * 100));
        }
    }

    /**
     * Without a scripture the tab explains crude cultivation and stops. Otherwise it prints the
     * method's grade, path, realm ceiling and regen rate, then each stage with the arts it grants.
     * A stage is marked reached once the cultivator's realm is at least the stage's realm.
     */
    private void renderMethod(GuiGraphics g, CultivatorData d) {
        ScriptureDefinition sc = ScriptureManager.get(d.getScriptureId());
        if (sc == null) {
            int y0 = SfStyle.sectionWith(g, contentX, bodyY, contentW, "CRUDE CULTIVATION",
                    "You follow no method. Find one to go further.");
            wrap(g, contentX, y0, contentW,
                    "You gather qi by instinct alone, at half rate, and stall at Qi Gathering 3. "
                    + "Find a Cultivation Manual: a method raises your ceiling and teaches arts no scroll will.",
                    0xFF8B94A5);
            return;
        }

        SfStyle.section(g, contentX, bodyY, contentW, sc.name().toUpperCase(Locale.ROOT));
        g.drawString(font, trim(sc.grade() + " grade  -  " + sc.path() + " path", contentW),
                contentX, bodyY + 15, 0xFF8B94A5, false);
        g.drawString(font, trim(String.format("ceiling %s  -  regen x%.1f",
                RealmManager.displayName(sc.maxRealm()), sc.regenMultiplier()), contentW),
                contentX, bodyY + 26, 0xFFE8E2D4, false);

        // A method with no stages gets a single note instead of an empty list.
        if (sc.stages().isEmpty()) {
            wrap(g, contentX, bodyY + 44, contentW,
                    "This method teaches nothing beyond its own pace. Older manuals often do not.",
                    0xFF8B94A5);
            return;
        }

        // Stages stop at top + H - 26 and their granted arts at top + H - 22. The last stage that
        // fits may therefore still list a couple of arts just below where a new stage would be
        // refused.
        int y = bodyY + 42;
        for (ScriptureDefinition.Stage st : sc.stages()) {
            if (y > top + H - 26) break;
            boolean reached = d.getRealm() >= st.realm();
            // Reached stages are marked and lit; the rest stay dim
            int colour = reached ? 0xFFC9A227 : 0xFF8B94A5;
            g.drawString(font, reached ? "*" : "-", contentX, y, colour, false);
            g.drawString(font, trim(st.name(), contentW - 66), contentX + 9, y, colour, false);
            g.drawString(font, RealmManager.displayName(st.realm()),
                    contentX + contentW - 62, y, reached ? 0xFF7CE0C0 : 0xFF8B94A5, false);
            y += 11;
            for (String id : st.grants()) {
                if (y > top + H - 22) break;
                TechniqueDefinition t = TechniqueManager.get(id);
                // Granted ids with no definition are skipped. Known arts take their grade colour,
                // unknown ones stay grey.
                if (t == null) continue;
                boolean known = d.knows(id);
                Integer c = t.gradeColor().getColor();
                g.drawString(font, trim("   " + t.name(), contentW - 8), contentX + 9, y,
                        known ? (c == null ? 0xFFE8E2D4 : c) : 0xFF8B94A5, false);
                y += 10;
            }
            y += 3;
        }
    }

    /** Where the known-arts list begins. */
    private int knownArtsTop() { return bodyY + 24; }

    /**
     * The art list is copied from the map's entry set in iteration order, and `mouseClicked`
     * copies it the same way. A row's position on screen therefore maps to the same art in both
     * places. With 12 arts and a scroll of 3, rows = min(9, 9) = 9, showing entries 3 to 11.
     */
    private void renderArts(GuiGraphics g, CultivatorData d, int mx, int my) {
        int knownTop = knownArtsTop();
        SfStyle.sectionWith(g, contentX, bodyY, contentW, "KNOWN ARTS", "Everything you can cast. Scroll for more.");
        List<Map.Entry<String, Integer>> known = new ArrayList<>(d.getTechniqueUses().entrySet());
        int rows = Math.min(ART_ROWS, Math.max(0, known.size() - techScroll));
        if (known.isEmpty())
            g.drawString(font, "None yet. Study a scroll, or bind a star.", contentX, knownTop, 0xFF8B94A5, false);
        // The scrollbar is given the total count, the visible row count and the current scroll.
        SfStyle.scrollbar(g, contentX + contentW - 4, knownTop - 1, 119, known.size(), ART_ROWS, techScroll);
        // The range label appears only above 7 arts. With 12 arts and a scroll of 3 it reads "4-12
        // of 12".
        if (known.size() > 7)
            g.drawString(font, techScroll + 1 + "-" + Math.min(known.size(), techScroll + ART_ROWS) + " of " + known.size(),
                    contentX + contentW - 66, bodyY + 4, 0xFF8B94A5, false);

        for (int i = 0; i < rows; i++) {
            Map.Entry<String, Integer> e = known.get(i + techScroll);
            TechniqueDefinition def = TechniqueManager.get(e.getKey());
            // An art with no definition is skipped but keeps its row slot, because the row's y
            // comes from i; it shows as a gap that can still be clicked.
            if (def == null) continue;
            int ry = knownTop + i * 17;
            // The highlight box uses the same bounds as the hit test in `mouseClicked`, from 3
            // above the row's y to 12 below it. A picked art keeps its gold highlight even when
            // the mouse is elsewhere.
            boolean hover = mx >= contentX && mx <= contentX + contentW && my >= ry - 3 && my <= ry + 12;
            boolean picked = e.getKey().equals(pendingTechnique);
            if (hover || picked)
                g.fill(contentX - 2, ry - 3, contentX + contentW, ry + 13, picked ? 0x40C9A227 : 0x24FFFFFF);
            // The mastery tier comes from the art's use count; from tier 3 the rung name is gold
            // and from tier 1 teal.
            int tier = TechniqueDefinition.masteryTier(e.getValue());
            Integer c = def.gradeColor().getColor();
            g.drawString(font, trim(def.name(), contentW - 74), contentX + 2, ry,
                    c == null ? 0xFFE8E2D4 : c, false);
            g.drawString(font, trim(def.rungName(tier), 62), contentX + contentW - 70, ry,
                    tier >= 3 ? 0xFFC9A227 : tier >= 1 ? 0xFF7CE0C0 : 0xFF8B94A5, false);
            // Progress toward the next mastery rung
            int toNext = TechniqueDefinition.usesToNext(e.getValue());
            // A bar is drawn only while uses remain to the next rung. It fills by the share of the
            // current rung already covered: if the rung spans 20 uses and 5 are still needed, it
            // is 1 - 5/20 = 0.75 full.
            if (toNext > 0) {
                int span = TechniqueDefinition.MASTERY_THRESHOLDS[tier + 1]
                        - TechniqueDefinition.MASTERY_THRESHOLDS[tier];
                SfStyle.slider(g, contentX + 2, ry + 9, contentW - 76, 1.0 - (double) toNext / Math.max(1, span),
                        0x80C9A227);
            }
        }

        // The four cast slots
        int sy = actionRow(1) - 4;
        // The slot boxes sit just above action row 1 and use the same width and x positions as the
        // slot buttons `initArts` places at row 0, so each button lines up under its box.
        String[] keys = { "Z", "X", "C", "V" };
        int sw = (contentW - 12) / 4;
        for (int i = 0; i < 4; i++) {
            int sx = contentX + i * (sw + 4);
            g.fill(sx, sy, sx + sw, sy + 15, 0x33000000);
            // Each slot shows the equipped art's name, or "-" when the id has no definition.
            TechniqueDefinition def = TechniqueManager.get(d.equippedAt(i));
            g.drawString(font, keys[i], sx + 3, sy + 4, 0xFFC9A227, false);
            g.drawString(font, def == null ? "-" : trim(def.name(), sw - 18), sx + 13, sy + 4,
                    def == null ? 0xFF8B94A5 : 0xFFE8E2D4, false);
        }

        // While a slot is being chosen only the prompt is shown; returning here keeps the fusion
        // preview away, just as `initArts` leaves out its cycler.
        if (!pendingTechnique.isEmpty()) {
            g.drawString(font, "Choose a slot:", contentX, actionRow(0) - 11, 0xFFC9A227, false);
            return;
        }

        // The fusion under the cycler: what it makes, and whether the inputs are mastered enough
        List<Map.Entry<ResourceLocation, FusionDefinition>> fusions = FusionManager.knownTo(d);
        // Uses the same `floorMod` index as the cycler, so the preview names the fusion Merge
        // would send. A fusion is ready when every input's mastery tier reaches the fusion's
        // minimum. The risk line is shown only when it is ready and its result is a known art.
        if (!fusions.isEmpty()) {
            FusionDefinition fu = fusions.get(Math.floorMod(fusionIndex, fusions.size())).getValue();
            TechniqueDefinition res = TechniqueManager.get(fu.result());
            boolean ready = fu.inputs().stream()
                    .allMatch(in -> TechniqueDefinition.masteryTier(d.usesOf(in)) >= fu.minMastery());
            g.drawString(font, trim("-> " + (res == null ? fu.result() : res.name())
                            + (ready ? "" : " (needs " + TechniqueDefinition.masteryName(fu.minMastery()) + ")"), contentW),
                    contentX, actionRow(1) - 13, ready ? 0xFFC9A227 : 0xFF8B94A5, false);
            if (res != null && ready) {
                Component risk = FusionRisk.odds(d, fu, res);
                g.drawString(font, trim(risk.getString(), contentW), contentX, actionRow(0) - 22, 0xFF8B94A5, false);
            }
        }
    }

    // -- dantian -------------------------------------------------------------

    private void renderDantian(GuiGraphics g, CultivatorData d) {
        // The dantian's standing supplies the section blurb, the label and the label's colour: red
        // when crippled, amber when sealed, grey when mortal, violet when ascendant and teal
        // otherwise.
        var standing = Dantian.standingOf(d);
        String blurb = standing.blurb;
        int y = SfStyle.sectionWith(g, contentX, bodyY, contentW, "THE DANTIAN", blurb);

        // A mid-sized globe with radius 28 sits at the column's right edge beside the facts.
        QiGlobe.render(g, d, contentX + contentW - 34, bodyY + 60, 28, globeTime);

        int colour = switch (standing) {
            case CRIPPLED -> 0xFFD4453C;
            case SEALED -> 0xFFC98C3C;
            case MORTAL -> 0xFF8B94A5;
            case ASCENDANT -> 0xFFB08AE0;
            default -> 0xFF7CE0C0;
        };

        g.drawString(font, standing.label, contentX, y, colour, false);
        g.drawString(font, RealmManager.displayName(d.getRealm()) + "  level " + d.getRealmLevel(),
                contentX + 110, y, 0xFFE8E2D4, false);
        y += 16;

        g.drawString(font, "Talent", contentX, y, 0xFFC9A227, false);
        // Unlike the status card, this uses the raw enum names, so the aptitude prints in capitals
        // and the foundation in lowercase.
        g.drawString(font, d.getAptitude().name() + " aptitude  ·  "
                + d.getFoundation().name().toLowerCase() + " foundation", contentX + 84, y, 0xFFE8E2D4, false);
        y += 15;

        // Meridians, and what their clogging costs in gathering
        double block = d.meridianBlockage();
        // The clogged text also shows the gathering rate that `Dantian` derives from the blockage.
        g.drawString(font, "Meridians", contentX, y, 0xFFC9A227, false);
        g.drawString(font, block < 0.02 ? "clear" : String.format("%.0f%% clogged  —  gathering at %.0f%%",
                block * 100, Dantian.gatheringMultiplier(d) * 100),
                contentX + 84, y, block > 0.4 ? 0xFFD4453C : 0xFFE8E2D4, false);
        // The bar shows how open the meridians are, not how blocked: 30% clogged draws a 0.7 bar.
        // It turns red above 40%.
        SfStyle.slider(g, contentX, y + 11, contentW, 1.0 - block, block > 0.4 ? 0xFFD4453C : 0xFF7CE0C0);
        y += 28;

        g.drawString(font, "Qi purity", contentX, y, 0xFFC9A227, false);
        g.drawString(font, String.format("%.0f%%", d.getQiPurity() * 100),
                contentX + 84, y, 0xFFE8E2D4, false);
        y += 15;
        g.drawString(font, "Deviation", contentX, y, 0xFFC9A227, false);
        g.drawString(font, d.getDeviation() < 0.05 ? "settled" : String.format("%.0f%%", d.getDeviation() * 100),
                contentX + 84, y, d.getDeviation() > 0.3 ? 0xFFD4453C : 0xFFE8E2D4, false);
        y += 20;

        // The character of the qi this core makes
        g.drawString(font, "Character", contentX, y, 0xFFC9A227, false);
        g.drawString(font, trim(QiCharacter.describe(d),
                contentW - 84), contentX + 84, y, 0xFFE8E2D4, false);
        y += 15;

        // How much of a previous method still lingers, when any does
        double blend = QiCharacter.blend(d);
        // The older method's share gets a label and a bar only above 5%.
        if (blend > 0.05) {
            g.drawString(font, "Old method", contentX, y, 0xFFC9A227, false);
            g.drawString(font, String.format("%.0f%% of it is still in you", blend * 100),
                    contentX + 84, y, 0xFF8B94A5, false);
            SfStyle.slider(g, contentX, y + 11, contentW, blend, 0xFF8A6EC8);
            y += 26;
        }

        // Madness, shown only when there is some
        double mad = d.getMadness();
        // Madness appears only above 0.001. Its colour steps at 0.5 and 0.8, so 0.6 takes the
        // middle violet. Below the bar come the grip's blurb and the gathering and control effects
        // it has.
        if (mad > 0.001) {
            var grip = Madness.gripOf(d);
            int mc = mad >= 0.8 ? 0xFFD4453C : mad >= 0.5 ? 0xFF9A3ADC : 0xFF8A6EC8;
            g.drawString(font, "Madness", contentX, y, 0xFFC9A227, false);
            g.drawString(font, String.format("%s  —  %.0f%%", grip.label, mad * 100),
                    contentX + 84, y, mc, false);
            SfStyle.slider(g, contentX, y + 11, contentW, mad, mc);
            y += 26;
            g.drawString(font, trim(grip.blurb, contentW), contentX, y, 0xFF8B94A5, false);
            y += 13;
            g.drawString(font, String.format("gathering x%.2f, control -%.0f%%",
                    Madness.gatheringBonus(d),
                    Madness.controlPenalty(d) * 100),
                    contentX, y, 0xFF8B94A5, false);
            y += 18;
        }

        // Injuries always show, reading "none" at zero.
        int hurt = d.injuredArtCount();
        g.drawString(font, "Injuries", contentX, y, 0xFFC9A227, false);
        g.drawString(font, hurt == 0 ? "none" : hurt + " art(s) cannot be cast",
                contentX + 84, y, hurt > 0 ? 0xFFC98C3C : 0xFF8B94A5, false);
    }

    // -- practice ------------------------------------------------------------

    private void initPractice() {
        // The practice buttons. Three soul buttons on the right need a soul stage above 0. Four
        // trial buttons on the left are always present, each sending "trial" with its kind and
        // closing the screen. Divine Sense and Read Fate also close the screen; Refine Qi leaves
        // it open.
        CultivatorData d = ClientCultivationState.get();
        // Soul faculties, once the soul has a stage
        if (d.getSoulStage() > 0) {
            // The right-hand buttons sit at bodyY + 20, + 42 and + 64. They are created out of
            // screen order, so Divine Sense is on top, Read Fate in the middle and Refine Qi at
            // the bottom.
            addRenderableWidget(new SfButton(contentX + contentW - 92, bodyY + 20, 92, 18,
                    Component.literal("Divine Sense"), () -> {
                        PacketDistributor.sendToServer(new SimpleActionPayload("divine_sense", 0, ""));
                        onClose();
                    }).subtle(true));
            addRenderableWidget(new SfButton(contentX + contentW - 92, bodyY + 64, 92, 18,
                    Component.literal("Refine Qi"), () -> PacketDistributor.sendToServer(
                    new SimpleActionPayload("refine_qi", 0, ""))).subtle(true));
            addRenderableWidget(new SfButton(contentX + contentW - 92, bodyY + 42, 92, 18,
                    Component.literal("Read Fate"), () -> {
                        PacketDistributor.sendToServer(new SimpleActionPayload("divine", 0, "OPPORTUNITY"));
                        onClose();
                    }).subtle(true));
        }
        // Each pair is the kind sent to the server and the button label. `renderPractice` keeps a
        // blurb array in the same order, so adding a trial means adding a blurb at the same index.
        String[][] trials = {
                { "circulation", "Circulate Qi" },
                { "tempering", "Temper Body" },
                { "soul_focus", "Focus Soul" },
                { "comprehension", "Contemplate" }
        };
        // Trial buttons stack 22 pixels apart from bodyY + 20, at most 118 wide.
        for (int i = 0; i < trials.length; i++) {
            final String kind = trials[i][0];
            addRenderableWidget(new SfButton(contentX, bodyY + 20 + i * 22, Math.min(118, contentW), 18,
                    Component.literal(trials[i][1]), () -> {
                        PacketDistributor.sendToServer(new SimpleActionPayload("trial", 0, kind));
                        onClose();
                    }));
        }
    }

    /**
     * Each trial's blurb is printed at the y offset its button uses, between the left buttons and
     * the right soul buttons. A line of soul reach follows, then bars for body and soul progress.
     */
    private void renderPractice(GuiGraphics g, CultivatorData d) {
        int y0 = SfStyle.sectionWith(g, contentX, bodyY, contentW, "CULTIVATION TRIALS",
                "What heaven will ask of you at the next step.");

        // Each trial's blurb sits between its button on the left and the soul buttons on the right
        int leftW = 118, rightW = 92;
        // The blurbs get what is left between the two button columns: 320 - 118 - 92 - 20 = 90
        // pixels, so longer blurbs are trimmed.
        int blurbX = contentX + leftW + 8;
        int blurbW = contentW - leftW - rightW - 20;

        String[] blurbs = { "essence, purges deviation", "body forging", "divine sense", "technique mastery" };
        for (int i = 0; i < blurbs.length; i++) {
            g.drawString(font, trim(blurbs[i], blurbW), blurbX, y0 + 9 + i * 22, 0xFF8B94A5, false);
        }

        // The soul's reach, its voice and its puppet strings share one line
        double reach = DivineSense.range(d);
        // The fact line sits 6 pixels below the fourth blurb row.
        int fact = y0 + 9 + blurbs.length * 22 + 6;
        if (reach > 0) {
            int strings = PuppetSystem.capacity(d);
            // Voice reach is four times divine sense: 30 blocks of sense gives 120 of voice.
            // Puppet strings are added only when there is capacity for at least one.
            String line = String.format("divine sense %.0f blocks  ·  voice %.0f blocks", reach, reach * 4);
            if (strings > 0) line += "  ·  " + strings + " strings";
            g.drawString(font, trim(line, contentW), contentX, fact, 0xFF8B94A5, false);
        } else {
            g.drawString(font, "soul dormant — nothing reaches past your skin", contentX, fact, 0xFF8B94A5, false);
        }

        int y = fact + 18;
        g.drawString(font, "Body  " + d.bodyStageName(), contentX, y, 0xFFC9A227, false);
        // Body and soul progress are both out of 100.
        SfStyle.slider(g, contentX, y + 11, contentW, d.getBodyProgress() / 100.0, 0xFFC9A227);
        g.drawString(font, "Soul  " + d.soulStageName(), contentX, y + 26, 0xFF7CE0C0, false);
        SfStyle.slider(g, contentX, y + 37, contentW, d.getSoulProgress() / 100.0, 0xFF7CE0C0);

        g.drawString(font, "Breakthroughs open their own trial.", contentX, top + H - 20, 0xFF8B94A5, false);
    }

    // -- gu ------------------------------------------------------------------

    /** The Gu a player owns, in the manager's sorted order. */
    private List<Map.Entry<ResourceLocation, GuDefinition>> ownedGu(CultivatorData d) {
        // Owned Gu kept in the manager's sorted order. `initGu` and `renderGu` both call this, so
        // index i names the same Gu in a button row and the drawn row beside it.
        var out = new ArrayList<Map.Entry<ResourceLocation, GuDefinition>>();
        for (var e : GuManager.sorted())
            if (d.ownsGu(e.getKey().toString())) out.add(e);
        return out;
    }

    /**
     * Adds Gu actions: pair and hunt at row 0, one Use button per intact killer move, a refine
     * cycler at row 1, a condense button at row 2, and Seat or Withdraw and Feed beside the first
     * four owned Gu.
     */
    private void initGu(CultivatorData d) {
        Map<String, KillerMove.Move> moves = d.getKillerMoves();
        // Pairing needs at least two seated Gu, and the button is placed 108 pixels in so it
        // clears the 104-wide hunt button.
        if (d.getEquippedGu().size() >= 2) {
            // Beside "Hunt wild Gu", which holds the start of the same row.
            addRenderableWidget(new SfButton(contentX + 108, actionRow(0), Math.min(120, contentW - 108), 18,
                    Component.literal("Pair what is seated"),
                    () -> PacketDistributor.sendToServer(new SimpleActionPayload("killer_pair", 0, ""))));
        }

        // A "Use" button beside each killer move whose Gu are all seated, lined up with its row
        int mi = 0;
        // Only the first three killer moves are considered. The counter advances for a move that
        // has come apart too, so each Use button lines up with the row `renderGu` draws for that
        // same move. Five moves give a base of actionRow(1) - 12 - 33, and the third move sits 22
        // below it.
        for (KillerMove.Move mv : moves.values()) {
            if (mi >= 3) break;
            if (!d.getEquippedGu().containsAll(mv.gu())) {
                mi++;
                continue;
            }
            // The same formula `renderGu` uses for its row y; the button is raised by 3 to centre
            // it on the text.
            int my = actionRow(1) - 12 - Math.min(3, moves.size()) * 11 + mi * 11;
            String name = mv.name();
            addRenderableWidget(new SfButton(contentX + contentW - 40, my - 3, 40, 12,
                    Component.literal("Use"), () -> {
                        PacketDistributor.sendToServer(new SimpleActionPayload("killer_use", 0, name));
                        onClose();
                    }).subtle(true));
            mi++;
        }

        // Condense the first Gu on offer, showing how far along it is
        List<String> condensable = GuCondensation.available(d);
        // Only the first Gu on offer for condensing gets a button. Its percentage is progress over
        // max(1, max essence × pool cost): with 2000 essence and a cost of 0.25 the total is 500,
        // so 125 done reads 25%. The label is fixed until the next rebuild.
        if (!condensable.isEmpty()) {
            String target = condensable.get(0);
            GuDefinition gdef = GuManager.get(target);
            if (gdef != null) {
                double cost = GuCondensation.poolCost(gdef.rank());
                double done = d.getGuCondensation(target);
                double total = Math.max(1.0, d.getMaxEssence() * cost);
                addRenderableWidget(new SfButton(contentX, actionRow(2), Math.min(150, contentW), 18,
                        Component.literal(String.format("Condense %s  (%.0f%%)", gdef.name(), done / total * 100)),
                        () -> PacketDistributor.sendToServer(new SimpleActionPayload("gu_condense", 0, target))));
            }
        }

        // Seat or withdraw, and feed, for the first four owned Gu
        List<Map.Entry<ResourceLocation, GuDefinition>> owned = ownedGu(d);
        // Owned-Gu buttons sit at bodyY + 26 + i × 20, the same rows `renderGu` draws. Seating and
        // feeding rebuild the widgets immediately from whatever the client state holds at that
        // moment.
        int rows = Math.min(4, owned.size());
        for (int i = 0; i < rows; i++) {
            String id = owned.get(i).getKey().toString();
            boolean seated = d.isGuEquipped(id);
            int ry = bodyY + 26 + i * 20;
            addRenderableWidget(new SfButton(contentX + contentW - 96, ry, 54, 16,
                    Component.literal(seated ? "Withdraw" : "Seat"), () -> {
                        PacketDistributor.sendToServer(new SimpleActionPayload("gu_seat", 0, id));
                        rebuild();
                    }).subtle(true));
            addRenderableWidget(new SfButton(contentX + contentW - 40, ry, 40, 16,
                    Component.literal("Feed"), () -> {
                        PacketDistributor.sendToServer(new SimpleActionPayload("gu_feed", 0, id));
                        rebuild();
                    }).subtle(true));
        }

        // The hunt button holds the left end of row 0, beside the pair button.
        addRenderableWidget(new SfButton(contentX, actionRow(0), Math.min(104, contentW), 18,
                Component.literal("Hunt wild Gu"),
                () -> PacketDistributor.sendToServer(new SimpleActionPayload("gu_hunt", 0, ""))));

        // The refine list is asked for with the realm raised to at least 1, so a realm of 0 sees
        // the same recipes as realm 1.
        List<Map.Entry<ResourceLocation, GuDefinition>> refinable = GuManager.refinable(Math.max(1, d.getRealm()));
        if (!refinable.isEmpty()) {
            recipeIndex = Math.floorMod(recipeIndex, refinable.size());
            String recipeId = refinable.get(recipeIndex).getKey().toString();
            cycler(contentX, actionRow(1), () -> { recipeIndex--; rebuild(); }, () -> { recipeIndex++; rebuild(); },
                    "Refine", () -> PacketDistributor.sendToServer(new SimpleActionPayload("gu_refine", 0, recipeId)));
        }
    }

    private void renderGu(GuiGraphics g, CultivatorData d) {
        // The used count is computed by passing each Gu's capacity function into the data, and it
        // is shown against the aperture's total.
        int used = d.apertureUsed(GuSystem::capacityOf);
        SfStyle.section(g, contentX, bodyY, contentW, "APERTURE  "
                + used + " / " + d.apertureCapacity());
        // The essence grade shown uses the same realm floor of 1 as the refine list.
        g.drawString(font, "essence: " + GuDefinition.essenceGrade(Math.max(1, d.getRealm())),
                contentX, bodyY + 14, 0xFF8B94A5, false);

        var owned = ownedGu(d);
        if (owned.isEmpty())
            g.drawString(font, "No Gu kept. Hunt or refine one.", contentX, bodyY + 30, 0xFF8B94A5, false);

        // Killer moves: lit while every Gu in them is seated, marked as come apart otherwise
        Map<String, KillerMove.Move> moves = d.getKillerMoves();
        if (!moves.isEmpty()) {
            // The heading sits above a block of up to three rows that ends just above action row
            // 1, matching the Use buttons in `initGu`.
            int my = actionRow(1) - 12 - Math.min(3, moves.size()) * 11;
            g.drawString(font, "KILLER MOVES", contentX, my - 12, 0xFFC9A227, false);
            int shown = 0;
            for (var mv : moves.values()) {
                if (shown >= 3) break;
                boolean intact = d.getEquippedGu().containsAll(mv.gu());
                g.drawString(font, trim(mv.name(), contentW - 96),
                        contentX, my + shown * 11, intact ? 0xFFC9A227 : 0xFF8B94A5, false);
                // An intact move shows its rank and a use multiplier of 1 + uses / 400, so 100
                // uses reads "x1.25". A broken one reads "come apart" in red.
                g.drawString(font, intact
                                ? "rank " + mv.effectiveRank() + "  x" + String.format("%.2f", 1.0 + d.killerMoveUses(mv.name()) / 400.0)
                                : "come apart", contentX + contentW - 92, my + shown * 11,
                        intact ? 0xFF8B94A5 : 0xFFD4453C, false);
                shown++;
            }
        }

        for (int i = 0; i < Math.min(4, owned.size()); i++) {
            GuDefinition def = owned.get(i).getValue();
            String id = owned.get(i).getKey().toString();
            int ry = bodyY + 26 + i * 20;
            // Fullness is out of 100. The bar is teal above 50, gold above 20 and red otherwise.
            double full = d.guFullness(id);
            Integer c = def.rankColor().getColor();
            g.drawString(font, (d.isGuEquipped(id) ? "* " : "  ") + trim(def.name(), contentW - 116)
                            + " r" + def.rank(), contentX, ry, c == null ? 0xFFE8E2D4 : c, false);
            // Fullness out of a hundred
            SfStyle.slider(g, contentX, ry + 10, contentW - 102, full / 100, full > 50 ? 0xFF7CE0C0
                            : full > 20 ? 0xFFC9A227 : 0xFFD4453C);
        }

        // Refining
        List<Map.Entry<ResourceLocation, GuDefinition>> recipes
                = GuManager.refinable(Math.max(1, d.getRealm()));
        if (!recipes.isEmpty()) {
            // Uses the same wrapped recipe index as the refine cycler. The ingredient ids are
            // joined and stripped of their namespace prefixes.
            GuDefinition def = recipes.get(Math.floorMod(recipeIndex, recipes.size())).getValue();
            int ry = actionRow(1) - 22;
            g.drawString(font, trim("REFINE: " + def.name() + " (r" + def.rank() + ")", contentW),
                    contentX, ry, 0xFFC9A227, false);
            g.drawString(font, trim(strip(String.join(", ", def.refineFrom())), contentW),
                    contentX, ry + 10, 0xFF8B94A5, false);
        }
    }

    // -- blood ---------------------------------------------------------------

    private void initBlood(CultivatorData d) {
        // No buttons without a known bloodline that has forms.
        BloodlineDefinition bl = BloodlineManager.get(d.getBloodlineId());
        if (bl == null || bl.forms().isEmpty()) return;
        // The purity milestone decides which forms are unlocked. Locked forms still get a working
        // button, drawn subtle. Up to three forms fill rows 0 to 2 counting up from the bottom.
        int milestone = BloodlineDefinition.milestone(d.getBloodlinePurity());
        int row = 0;
        for (BloodlineDefinition.PartialForm form : bl.forms()) {
            if (row >= 3) break;
            boolean unlocked = milestone >= form.milestone();
            // The active form's button is selected and labelled Release; every form sends the same
            // "form" action with its id.
            boolean active = d.getActiveForm().equals(form.id());
            addRenderableWidget(new SfButton(contentX, actionRow(row), Math.min(150, contentW), 18,
                    Component.literal(active ? "Release " + form.name() : form.name()), () -> {
                        // One button both takes a form and releases it
                        PacketDistributor.sendToServer(new SimpleActionPayload("form", 0, form.id()));
                        rebuild();
                    }).selected(active).subtle(!unlocked));
            row++;
        }
    }

    private void renderBlood(GuiGraphics g, CultivatorData d) {
        BloodlineDefinition def = BloodlineManager.get(d.getBloodlineId());
        if (def == null) {
            int y0 = SfStyle.sectionWith(g, contentX, bodyY, contentW, "NO BLOODLINE",
                    "Awaken one from a Beast King's core.");
            wrap(g, contentX, y0, contentW,
                    "Kill a Desolate Beast or a Beast King for a Bloodline Essence, then right-click it. "
                    + "A body holds only one.", 0xFF8B94A5);
            return;
        }

        // Purity is out of 100 and also sets the milestone that gates each passive.
        int milestone = BloodlineDefinition.milestone(d.getBloodlinePurity());
        Integer c = def.color().getColor();
        int colour = c == null ? 0xFFC9A227 : c;

        SfStyle.section(g, contentX, bodyY, contentW, def.name().toUpperCase(Locale.ROOT));
        g.drawString(font, BloodlineDefinition.milestoneName(milestone)
                + String.format("   %.0f%%", d.getBloodlinePurity()), contentX, bodyY + 16, 0xFFE8E2D4, false);
        SfStyle.slider(g, contentX, bodyY + 28, contentW, d.getBloodlinePurity() / 100.0, colour);

        int y = bodyY + 44;
        for (var e : def.passives().entrySet()) {
            if (y > top + H - 26) break;
            // Each passive names the milestone it needs, which is shown only while that milestone
            // is not yet reached. The list stops at top + H - 26.
            int need = BloodlineDefinition.passiveMilestone(e.getKey());
            boolean on = milestone >= need;
            g.drawString(font, trim((on ? "* " : "  ") + BloodlineDefinition.passiveLabel(e.getKey())
                            + (on ? "" : " (" + BloodlineDefinition.milestoneName(need) + ")"), contentW),
                    contentX, y, on ? 0xFF7CE0C0 : 0xFF8B94A5, false);
            y += 11;
        }

        if (!def.forms().isEmpty()) {
            // The PARTIAL FORMS heading goes 12 above the highest form button: actionRow(2) - 12
            // with three or more forms, actionRow(0) - 12 with one.
            int fy = actionRow(Math.min(3, def.forms().size()) - 1) - 12;
            g.drawString(font, "PARTIAL FORMS", contentX, fy, 0xFFC9A227, false);
            // The held form's upkeep shows beside the heading only when its id resolves to one of
            // this bloodline's forms.
            String held = d.getActiveForm();
            if (!held.isEmpty()) {
                BloodlineDefinition.PartialForm f = def.form(held);
                if (f != null)
                    g.drawString(font, trim("holding " + f.name() + String.format("  (%.1f essence/s)", f.upkeep()), contentW),
                            contentX + 84, fy, 0xFF7CE0C0, false);
            }
        }

        // The bloodline's transformation art appears under the passives when it fits, marked and
        // lit from milestone 3.
        TechniqueDefinition tech = TechniqueManager.get(def.transformationTechnique());
        if (tech != null && y < top + H - 24)
            g.drawString(font, trim((milestone >= 3 ? "* " : "  ") + "Form: " + tech.name(), contentW),
                    contentX, y + 4, milestone >= 3 ? 0xFFC9A227 : 0xFF8B94A5, false);
    }

    // -- crafts --------------------------------------------------------------

    /** The distinct artifacts a player is carrying, by id, for the attunement list. */
    private List<String> carriedArtifacts() {
        // Walks the main inventory list in slot order and keeps each artifact id once, the first
        // time it is seen. A stack whose artifact id is empty is not an artifact.
        var out = new ArrayList<String>();
        if (minecraft.player == null) return out;
        for (ItemStack stack : minecraft.player.getInventory().items) {
            if (stack.isEmpty()) continue;
            String id = ArtifactItem.artifactIdOf(stack);
            if (!id.isEmpty() && !out.contains(id)) out.add(id);
        }
        return out;
    }

    /** One line saying what an attuned artifact is doing. */
    private static String summarise(ArtifactDefinition def) {
        // Joins the artifact's effects as "name value" with underscores turned to spaces. Whole
        // numbers keep their sign and drop decimals, so 3.0 gives "+3", while other values keep
        // two places, so 0.25 gives "+0.25". Once the text passes 40 characters no more effects
        // are added, though the one that crossed stays. An artifact with no effects reads
        // "active".
        StringBuilder sb = new StringBuilder();
        for (var e : def.effects().entrySet()) {
            if (sb.length() > 0) sb.append(", ");
            String key = e.getKey().replace('_', ' ');
            double v = e.getValue();
            sb.append(v == Math.floor(v) ? String.format("%s %+.0f", key, v) : String.format("%s %+.2f", key, v));
            if (sb.length() > 40) break;   // summarise, do not list
        }
        return sb.length() == 0 ? "active" : sb.toString();
    }

    /** Where the attunement list starts, below whatever the craft rows took. */
    private int attunedTop(CultivatorData d) {
        // Replays the profession loop of `renderCraft` with the same start, the same step and the
        // same break. The attunement heading and its buttons then land just under the last
        // profession line; changing one loop without the other would misplace the buttons.
        int attunedNeeds = 70;
        int y = bodyY + 16;   // section heading
        for (ProfessionType t : ProfessionType.values()) {
            // The same cut-off as `renderCraft`: profession lines stop once y passes actionRow(2)
            // - 84.
            if (y > actionRow(2) - 70 - 14) break;
            y += 13;
        }
        return y + 6;
    }

    private void initCraft(CultivatorData d) {
        int row = 0;
        // Profession buttons stack up from action row 0, one for each implemented profession not
        // yet held. The row counter carries on from them, so the release button and the craft
        // cyclers sit above however many profession buttons there are.
        if (d.canTakeProfession()) {
            int shown = 0;
            for (ProfessionType t : ProfessionType.values()) {
                if (d.hasProfession(t.name()) || !t.implemented) continue;
                addRenderableWidget(new SfButton(contentX, actionRow(shown), Math.min(150, contentW), 18,
                        Component.literal("Take " + t.displayName), () -> {
                            PacketDistributor.sendToServer(new SimpleActionPayload("profession", 0, t.name()));
                            rebuild();
                        }));
                shown++;
            }
            row = shown;
        }

        // Release whatever charge the treasure has stored
        if (d.getTreasureCharge() > 0) {
            // Release appears only while the treasure holds charge; it sends "stores" and closes
            // the screen.
            addRenderableWidget(new SfButton(contentX, actionRow(row++), Math.min(120, contentW), 18,
                    Component.literal(String.format("Release  (%.0f%%)", d.getTreasureCharge())),
                    () -> {
                        PacketDistributor.sendToServer(new SimpleActionPayload("treasure_use", 0, "stores"));
                        onClose();
                    }));
        }

        // Attune or release each carried artifact
        List<String> carried = carriedArtifacts();
        // Up to three carried artifacts get an Attune or Release button. Their rows match the ones
        // `renderCraft` draws, and they stop before reaching actionRow(2) - 12.
        for (int i = 0; i < Math.min(3, carried.size()); i++) {
            int ry = attunedTop(d) + 18 + i * 18;
            if (ry > actionRow(2) - 12) break;
            String id = carried.get(i);
            boolean on = d.isAttuned(id);
            addRenderableWidget(new SfButton(contentX + contentW - 62, ry - 1, 62, 16,
                    Component.literal(on ? "Release" : "Attune"),
                    () -> { PacketDistributor.sendToServer(new SimpleActionPayload("attune", 0, id)); rebuild(); })
                    .subtle(!on));
        }

        // Pill
        if (d.hasProfession("ALCHEMY")) {
            // The pill cycler offers what the alchemy level allows; refining leaves the screen
            // open.
            List<Map.Entry<ResourceLocation, PillDefinition>> avail
                    = PillManager.available(d.professionLevel("ALCHEMY"));
            if (!avail.isEmpty()) {
                pillIndex = Math.floorMod(pillIndex, avail.size());
                final String id = avail.get(pillIndex).getKey().toString();
                cycler(contentX, actionRow(row++),
                        () -> { pillIndex--; rebuild(); }, () -> { pillIndex++; rebuild(); },
                        "Refine pill", () -> PacketDistributor.sendToServer(
                                new SimpleActionPayload("alchemy", 0, id)));
            }
        }

        // Formation
        if (d.hasProfession("FORMATION")) {
            // Laying an array closes the screen, unlike refining a pill.
            List<Map.Entry<ResourceLocation, FormationDefinition>> avail
                    = FormationManager.available(d.professionLevel("FORMATION"));
            if (!avail.isEmpty()) {
                formationIndex = Math.floorMod(formationIndex, avail.size());
                final String id = avail.get(formationIndex).getKey().toString();
                cycler(contentX, actionRow(row++),
                        () -> { formationIndex--; rebuild(); }, () -> { formationIndex++; rebuild(); },
                        "Lay array", () -> { PacketDistributor.sendToServer(new SimpleActionPayload("formation", 0, id)); onClose(); });
            }
        }

        // Artifacts
        for (String kind : new String[] { "talisman", "treasure" }) {
            // Talismans need inscription and treasures need refinement. Each kind keeps its own
            // index, and the lambdas use the captured flag to decide which index they step.
            String prof = kind.equals("talisman") ? "INSCRIPTION" : "REFINEMENT";
            if (!d.hasProfession(prof)) continue;
            List<Map.Entry<ResourceLocation, ArtifactDefinition>> avail
                    = ArtifactManager.available(kind, d.professionLevel(prof));
            if (avail.isEmpty()) continue;
            final boolean tal = kind.equals("talisman");
            final String id = avail.get(Math.floorMod(tal ? talismanIndex : treasureIndex, avail.size()))
                    .getKey().toString();
            // The id is captured at build time from the wrapped index, so the action sends
            // whichever artifact was showing at the last rebuild.
            cycler(contentX, actionRow(row++),
                    () -> { if (tal) talismanIndex--; else treasureIndex--; rebuild(); },
                    () -> { if (tal) talismanIndex++; else treasureIndex++; rebuild(); },
                    tal ? "Inscribe" : "Forge",
                    () -> { PacketDistributor.sendToServer(new SimpleActionPayload(kind, 0, id)); onClose(); });
        }
    }

    /**
     * Lists every profession with its tier when held, then the attunement section with up to three
     * carried artifacts, then the selected pill's ingredients when alchemy is held. The header
     * compares the count held against 2.
     */
    private void renderCraft(GuiGraphics g, CultivatorData d) {
        // The crafts, then the artifacts attuned to their bearer
        SfStyle.section(g, contentX, bodyY, contentW,
                "CRAFTS  " + d.getProfessions().size() + " / 2");
        int y = bodyY + 16;
        int attunedNeeds = 70;
        for (ProfessionType t : ProfessionType.values()) {
            if (y > actionRow(2) - 70 - 14) break;   // never over the attunement list
            boolean has = d.hasProfession(t.name());
            Integer c = t.color.getColor();
            int lv = d.professionLevel(t.name());
            g.drawString(font, trim((has ? "* " : "  ") + t.displayName
                            + (has ? "  " + ProfessionType.tierName(lv) + " " + lv : ""), contentW),
                    contentX, y, has ? (c == null ? 0xFFE8E2D4 : c) : 0xFF8B94A5, false);
            // Professions that are not implemented are flagged, and `initCraft` offers no button
            // to take them.
            if (!t.implemented) g.drawString(font, "not yet taught", contentX + contentW - 68, y, 0xFFD4453C, false);
            y += 13;
        }
        y += 6;

        // Attunement: bound artifacts read differently from carried-but-unbound ones
        int attunedTop = attunedTop(d);
        // Uses the same top as the attune buttons, so the heading and its buttons stay together.
        SfStyle.section(g, contentX, attunedTop, contentW,
                "ATTUNED  " + d.getAttunedArtifacts().size() + " / " + d.attunementSlots());
        List<String> carried = carriedArtifacts();
        if (carried.isEmpty())
            g.drawString(font, "No artifacts carried.", contentX, attunedTop + 16, 0xFF8B94A5, false);
        for (int i = 0; i < Math.min(3, carried.size()); i++) {
            int ry = attunedTop + 18 + i * 18;
            if (ry > actionRow(2) - 12) break;
            ArtifactDefinition def = ArtifactManager.get(carried.get(i));
            // An artifact with no definition draws nothing, though its button from `initCraft`
            // still appears in that row.
            if (def == null) continue;
            boolean on = d.isAttuned(carried.get(i));
            // The bound one wears an accent bar rather than a tick in a corner nobody looks at
            if (on) {
                g.fill(contentX - 2, ry - 4, contentX + contentW - 66, ry + 13, 0x38C9A227);
                g.fill(contentX - 2, ry - 4, contentX + 1, ry + 13, 0xFFC9A227);
            }
            Integer c = def.gradeColor().getColor();
            g.drawString(font, trim((on ? "◆ " : "◇ ") + def.name(), contentW - 70), contentX + 3, ry,
                    on ? (c == null ? 0xFFC9A227 : c) : 0xFF8B94A5, false);
            // Attuned artifacts list their effects
            String effect = on ? summarise(def) : "not attuned";
            g.drawString(font, trim(effect, contentW - 70), contentX + 3, ry + 9,
                    on ? 0xFF8B94A5 : 0x50FFFFFF, false);
        }

        if (d.hasProfession("ALCHEMY")) {
            List<Map.Entry<ResourceLocation, PillDefinition>> avail
                    = PillManager.available(d.professionLevel("ALCHEMY"));
            if (!avail.isEmpty()) {
                PillDefinition def = avail.get(Math.floorMod(pillIndex, avail.size())).getValue();
                // The pill preview sits at action row 3, above the cyclers, and uses the same
                // wrapped index as the pill cycler.
                int ry = actionRow(3) + 2;
                g.drawString(font, trim("PILL: " + def.name() + " (g" + def.grade() + ")", contentW),
                        contentX, ry, 0xFFC9A227, false);
                g.drawString(font, trim(strip(String.join(", ", def.ingredients())), contentW),
                        contentX, ry + 10, 0xFF8B94A5, false);
            }
        }
    }

    // -- sect ----------------------------------------------------------------

    private void initSect() {
        // Outside a sect the only action is founding.
        if (!ClientSect.inSect()) {
            // Founding goes through a chat command: the button swaps this screen for the chat box
            // with the start of the command already typed, and the player completes and sends it.
            addRenderableWidget(new SfButton(contentX, actionRow(0), Math.min(160, contentW), 18,
                    Component.literal("Found a sect here"),
                    () -> minecraft.setScreen(new ChatScreen("/cultivation sect found "))));
            return;
        }
        // Inside a sect, recruiting and holding a formation take rows 0 and 1 on the left,
        // building takes row 2, and Siege and Leave sit at the right end of rows 1 and 0.
        addRenderableWidget(new SfButton(contentX, actionRow(0), Math.min(140, contentW), 18,
                Component.literal("Recruit a disciple"),
                () -> PacketDistributor.sendToServer(new SimpleActionPayload("sect_recruit", 0, ""))));
        addRenderableWidget(new SfButton(contentX, actionRow(1), Math.min(140, contentW), 18,
                Component.literal("Hold a formation"),
                () -> { PacketDistributor.sendToServer(new SimpleActionPayload("sect_formation", 0, "")); onClose(); }));

        SectBuilding[] buildings = SectBuilding.values();
        // Cycles over the building enum, and the chosen building's name is what the build action
        // sends.
        buildIndex = Math.floorMod(buildIndex, buildings.length);
        final SectBuilding chosen = buildings[buildIndex];
        cycler(contentX, actionRow(2),
                () -> { buildIndex--; rebuild(); }, () -> { buildIndex++; rebuild(); },
                "Build", () -> { PacketDistributor.sendToServer(new SimpleActionPayload("sect_build", 0, chosen.name())); onClose(); });

        addRenderableWidget(new SfButton(contentX + contentW - 60, actionRow(1), 60, 18,
                Component.literal("Siege"),
                () -> { PacketDistributor.sendToServer(new SimpleActionPayload("sect_siege", 0, "")); onClose(); })
                .subtle(true));
        addRenderableWidget(new SfButton(contentX + contentW - 60, actionRow(0), 60, 18,
                Component.literal("Leave"),
                () -> { PacketDistributor.sendToServer(new SimpleActionPayload("sect_leave", 0, "")); onClose(); })
                .subtle(true));
    }

    /**
     * Reads the sect's facts from the client sect fields. Outside a sect it explains founding
     * instead.
     */
    private void renderSect(GuiGraphics g, CultivatorData d) {
        if (!ClientSect.inSect()) {
            int y0 = SfStyle.sectionWith(g, contentX, bodyY, contentW, "NO SECT",
                    "Found one, or join another cultivator's.");
            wrap(g, contentX, y0, contentW,
                    "A sect is founded at Star Core or above, on ground nobody else holds, for "
                    + SectFoundCost() + " Spirit Stones. Its grounds widen with renown, and renown "
                    + "comes from doing the things a sect is meant to do.", 0xFF8B94A5);
            return;
        }

        SfStyle.section(g, contentX, bodyY, contentW, ClientSect.name.toUpperCase(Locale.ROOT));
        int y = bodyY + 16;
        y = row(g, y, "Your rank", ClientSect.rank);
        y = row(g, y, "Members", String.valueOf(ClientSect.members));
        y = row(g, y, "Disciples", ClientSect.disciples + " / " + ClientSect.discipleCap);
        y = row(g, y, "Renown", String.valueOf(ClientSect.renown));
        y = row(g, y, "Grounds", ClientSect.radius + " blocks");

        // A negative siege progress means no siege is underway; otherwise it is out of 100.
        if (ClientSect.siegeProgress >= 0) {
            g.drawString(font, "UNDER SIEGE", contentX, y, 0xFFD4453C, false);
            SfStyle.slider(g, contentX + 76, y + 1, contentW - 76, ClientSect.siegeProgress / 100.0, 0xFFD4453C);
            y += 13;
        }

        // The build line, pointing at what cycling would choose
        SfStyle.section(g, contentX, y + 6, contentW, "BUILD");
        SectBuilding[] buildings = SectBuilding.values();
        // Uses the same wrapped index as the build cycler, so the preview names what Build would
        // send.
        SectBuilding chosen = buildings[Math.floorMod(buildIndex, buildings.length)];
        g.drawString(font, trim(chosen.display + "  -  " + chosen.cost + " ss", contentW),
                contentX, y + 22, 0xFFC9A227, false);
        wrap(g, contentX, y + 33, contentW, chosen.effect, 0xFF8B94A5);
    }

    private static int SectFoundCost() {
        // Used only to build the founding text.
        return 64;
    }

    // -- shared row pieces ---------------------------------------------------

    /**
     * Button row {@code i} counted up from the bottom of the body, so every action sits beneath
     * whatever facts the tab prints above it. The facts grow; the buttons must not march with them.
     */
    private int actionRow(int i) {
        // Row 0 sits at top + 264, row 1 at top + 243 and row 2 at top + 222. Rows are 21 apart
        // and buttons 18 high, which leaves a 3-pixel gap between them.
        return top + H - 26 - i * 21;
    }

    /** The lowest y at which body text still prints. */
    private int contentFloor() {
        // With H at 290 the floor is top + 274, below action row 0. Text that reaches the floor
        // can therefore overlap the bottom row of buttons.
        return top + H - 16;
    }

    /** A row of {@code <}, {@code >} and an action button, for stepping through a list of choices. */
    private void cycler(int x, int y, Runnable prev, Runnable next, String label, Runnable act) {
        // Two 16-pixel arrows at x and x + 18, then the action at x + 38, up to 96 wide; at a
        // column width of 320 the whole cycler spans 134 pixels.
        addRenderableWidget(new SfButton(x, y, 16, 18, Component.literal("<"), prev).subtle(true));
        addRenderableWidget(new SfButton(x + 18, y, 16, 18, Component.literal(">"), next).subtle(true));
        addRenderableWidget(new SfButton(x + 38, y, Math.min(96, contentW - 38), 18, Component.literal(label), act));
    }

    /**
     * Column rows put the label at x and the value 76 further on, trimmed to w - 78, and step 11
     * pixels.
     */
    private int row(GuiGraphics g, int x, int w, int y, String label, String value) {
        if (y > contentFloor()) return y;   // a row past the floor never prints
        g.drawString(font, label, x, y, 0xFF8B94A5, false);
        g.drawString(font, trim(value, w - 78), x + 76, y, 0xFFE8E2D4, false);
        return y + 11;
    }

    private void initDantian(CultivatorData d) {
        // Offered only while the meridians are blocked
        if (d.meridianBlockage() > 0.01) {
            // The flush button shows only while blockage is above 1%, and its label reports the
            // percentage as it was at build time.
            addRenderableWidget(new SfButton(contentX, actionRow(0), Math.min(170, contentW), 18,
                    Component.literal(String.format("Flush the meridians  (%.0f%% blocked)",
                            d.meridianBlockage() * 100)),
                    () -> PacketDistributor.sendToServer(new SimpleActionPayload("flush_meridians", 0, ""))));
        }
    }

    /**
     * Full-width rows put the value at contentX + 72 and step 13 pixels, two more than the column
     * overload.
     */
    private int row(GuiGraphics g, int y, String label, String value) {
        if (y > contentFloor()) return y;
        g.drawString(font, label, contentX, y, 0xFF8B94A5, false);
        g.drawString(font, trim(value, contentW - 74), contentX + 72, y, 0xFFE8E2D4, false);
        return y + 13;
    }

    /**
     * Splits the text into lines no wider than maxWidth, 10 pixels apart. It stops once y passes
     * the floor and returns the y after the last line drawn, or the starting y when nothing could
     * be drawn.
     */
    private int wrap(GuiGraphics g, int x, int y, int maxWidth, String text, int colour) {
        if (y > contentFloor()) return y;
        for (FormattedCharSequence line : font.split(Component.literal(text), maxWidth)) {
            if (y > top + H - 16) break;
            g.drawString(font, line, x, y, colour, false);
            y += 10;
        }
        return y;
    }

    private String trim(String text, int maxWidth) {
        // Text that fits is returned as it is. Otherwise characters are kept while the kept text
        // plus the next character and ".." still fits, and ".." is appended. When not even one
        // character fits, the result is just "..".
        if (font.width(text) <= maxWidth) return text;
        StringBuilder sb = new StringBuilder();
        for (char ch : text.toCharArray()) {
            if (font.width(sb.toString() + ch + "..") > maxWidth) break;
            sb.append(ch);
        }
        return sb + "..";
    }

    private static String strip(String s) {
        // Removes two namespace prefixes so ingredient lists read as bare item names.
        return s.replace("sundered_firmament:", "").replace("minecraft:", "");
    }

    private static String compact(double v) {
        // 123456 becomes "123k", 12345 becomes "12.3k" and 9999 stays "9999", rounded to whole
        // numbers.
        if (v >= 100_000) return String.format("%.0fk", v / 1000);
        if (v >= 10_000) return String.format("%.1fk", v / 1000);
        return String.format("%.0f", v);
    }

    // -- input ---------------------------------------------------------------

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only the ARTS tab handles clicks itself, rebuilding the list and row geometry exactly as
        // `renderArts` does. The lowest row's hit area ends at bodyY + 172, which is top + 210,
        // above the highest button row this tab uses, so list clicks and buttons never compete.
        // The rail chips lie left of contentX and are never inside the hit area.
        if (tab == Tab.ARTS) {
            CultivatorData d = ClientCultivationState.get();
            List<Map.Entry<String, Integer>> known = new ArrayList<>(d.getTechniqueUses().entrySet());
            int rows = Math.min(ART_ROWS, Math.max(0, known.size() - techScroll));

            // Clicking an art begins its assignment to a cast slot
            for (int i = 0; i < rows; i++) {
                int ry = knownArtsTop() + i * 17;
                // A hit selects that art for slotting and consumes the click. Clicking a different
                // art simply replaces the choice.
                if (mx >= contentX && mx <= contentX + contentW && my >= ry - 3 && my <= ry + 12) {
                    pendingTechnique = known.get(i + techScroll).getKey();
                    rebuild();   // the slot buttons only exist once something is chosen
                    return true;
                }
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        // These are GLFW key codes, and on ARTS they are consumed even when the scroll is already
        // at its limit. Scrolling does not rebuild, because only `renderArts` and `mouseClicked`
        // read the scroll. Every other key, such as Escape, goes to the base handler.
        if (tab == Tab.ARTS) {
            int overflow = Math.max(0,
                    ClientCultivationState.get().getTechniqueUses().size() - ART_ROWS);
            switch (key) {
                case 264 -> { techScroll = Math.min(overflow, techScroll + 1); return true; } // down
                case 265 -> { techScroll = Math.max(0, techScroll - 1); return true; }        // up
                case 266 -> { techScroll = Math.max(0, techScroll - ART_ROWS); return true; } // page up
                case 267 -> { techScroll = Math.min(overflow, techScroll + ART_ROWS); return true; } // page down
                case 268 -> { techScroll = 0; return true; }        // home
                case 269 -> { techScroll = overflow; return true; } // end
            }
        }
        return super.keyPressed(key, scan, modifiers);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        // On ARTS the wheel is consumed anywhere on the screen. Wheel up gives a positive dy and
        // moves the list up by one row, so a dy of 3.0 still moves only one row.
        if (tab == Tab.ARTS) {
            int overflow = Math.max(0,
                    ClientCultivationState.get().getTechniqueUses().size() - ART_ROWS);
            // One row per scroll event, whatever its magnitude
            techScroll = Math.max(0, Math.min(overflow, techScroll - (int) Math.signum(dy)));
            return true;
        }
        return super.mouseScrolled(mx, my, dx, dy);
    }

    /**
     * The game keeps running behind the screen instead of pausing while it is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
