/*
 * Shows an elder's offers from an ElderOffersPayload as up to four selectable cards, each with a
 * price, a kind chip and, for the chosen one, a consequence note. When the player takes an offer,
 * it sends an ElderBuyPayload naming the elder and the selected index. init lays out the widgets
 * from the current selection, and each card click stores its index and rebuilds them so the
 * highlight and buy button follow it. Affordability is judged on the client by counting spirit
 * stones in the player's inventory, both when widgets are built and on every frame in render. The
 * game keeps running while the screen is open.
 */
package dev.renlarix.client.screen;

import dev.renlarix.client.ClientCultivationState;
import dev.renlarix.core.ModItems;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.network.ElderBuyPayload;
import dev.renlarix.network.ElderOffersPayload;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The elder's menu: a finite stock of offers that does not replenish.
 * Every offer explains what taking it changes.
 */
public class SectElderScreen extends Screen {
    /**
     * Panel size in pixels; init centres it, so on a 480-wide window left becomes (480 - 320) / 2
     * = 80.
     */
    private static final int W = 320;
    private static final int H = 214;

    /**
     * Sent back to the server in the buy payload together with the card's index into entries.
     */
    private final int entityId;
    private final String elderName;
    private final int tier;
    private final List<ElderOffersPayload.Entry> entries;

    private int left;
    private int top;
    /**
     * Index into entries of the highlighted card, or -1 for none; it survives rebuild because only
     * the widgets are cleared.
     */
    private int selected = -1;
    private static final int PAD = 10;
    private static final int HEADER = 30;
    /**
     * Each card row steps by CARD_H + 4 = 34 pixels from top + HEADER + 6, so four cards end at
     * top + 168, just above the note line at top + 170 and the buttons at top + 188.
     */
    private static final int CARD_H = 30;
    private int listX;
    private int listW;

    public SectElderScreen(ElderOffersPayload payload) {
        super(Component.literal(payload.elderName()));
        this.entityId = payload.entityId();
        this.elderName = payload.elderName();
        this.tier = payload.tier();
        this.entries = payload.entries();
    }

    @Override
    protected void init() {
        left = (width - W) / 2;
        top = (height - H) / 2;
        listX = left + PAD;
        listW = W - PAD * 2;

        // Only the first four entries get a card; render repeats the same cap and row maths, so
        // both must change together.
        for (int i = 0; i < Math.min(4, entries.size()); i++) {
            int index = i;
            addRenderableWidget(new SfButton(listX, top + HEADER + 6 + i * (CARD_H + 4), listW, CARD_H,
                Component.empty(), () -> {
                // Selecting a card rebuilds every widget so its highlight and the buy button
                // reflect the new index.
                selected = index;
                rebuild();
            }).selected(selected == index).subtle(true));
        }
        if (selected >= 0 && selected < entries.size()) {
            ElderOffersPayload.Entry e = entries.get(selected);
            // canAfford is captured when the widgets are built, so the label and the click guard
            // use the stone count at the last rebuild rather than at click time.
            boolean canAfford = countStones() >= e.price();
            addRenderableWidget(new SfButton(left + W - PAD - 96, top + H - 26, 96, 18,
                Component.literal(canAfford ? "Take it" : "Cannot afford"),
                () -> {
                    if (!canAfford) return;
                    PacketDistributor.sendToServer(new ElderBuyPayload(entityId, selected));
                    // With selected back at -1, render shows the prompt instead of a consequence
                    // note.
                    selected = -1;
                }));
        }
        addRenderableWidget(new SfButton(left + PAD, top + H - 26, 70, 18,
            Component.literal("Leave"), this::onClose).subtle(true));
    }

    /**
     * Discards all widgets and lays them out again from the current value of selected.
     */
    private void rebuild() {
        clearWidgets();
        init();
    }

    /**
     * Sums the counts of every spirit stone stack in the player's main inventory list; without a
     * client or player it reports 0, so any offer with a positive price reads as unaffordable.
     */
    private int countStones() {
        if (minecraft == null || minecraft.player == null) return 0;
        int count = 0;
        for (ItemStack s : minecraft.player.getInventory().items) {
            if (s.is(ModItems.SPIRIT_STONE.get())) count += s.getCount();
        }
        return count;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // No default dim or blur; render() draws its own backdrop.
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // Full-screen translucent backdrop, standing in for the default background that
        // renderBackground suppresses.
        g.fill(0, 0, width, height, 0xC0060810);
        SfStyle.panel(g, left, top, W, H);

        g.drawString(font, elderName.toUpperCase(Locale.ROOT), left + PAD, top + 12, 0xFFC9A227, false);
        String stones = countStones() + " Spirit Stones";
        // Right-aligns the stone count by subtracting its text width from the panel's inner right
        // edge.
        g.drawString(font, stones, left + W - PAD - font.width(stones), top + 12, 0xFF7CE0C0, false);
        g.fill(left + PAD, top + HEADER - 6, left + W - PAD, top + HEADER - 5, 0x28C9A227);

        // With no entries, only the header, a line of dialogue and the Leave button are drawn.
        if (entries.isEmpty()) {
            g.drawString(font, "\"There is nothing left of the hall to give.\"",
                left + PAD, top + HEADER + 14, 0xFF8B94A5, false);
            super.render(g, mx, my, pt);
            return;
        }

        for (int i = 0; i < Math.min(4, entries.size()); i++) {
            ElderOffersPayload.Entry e = entries.get(i);
            int y = top + HEADER + 6 + i * (CARD_H + 4);
            int accent = kindColour(e.kind());
            // Recomputed every frame, so the price colour changes as soon as stones enter or leave
            // the inventory.
            boolean affordable = countStones() >= e.price();

            g.fill(listX, y, listX + 3, y + CARD_H, accent);
            // Label and detail are trimmed to listW - 74 pixels, leaving room on the right for the
            // price and kind chip.
            g.drawString(font, trim(e.label(), listW - 74), listX + 9, y + 5,
                i == selected ? 0xFFE8E2D4 : 0xFF8B94A5, false);
            g.drawString(font, trim(e.detail(), listW - 74), listX + 9, y + 17, 0xFF8B94A5, false);

            String price = e.price() + " ss";
            g.drawString(font, price, listX + listW - 8 - font.width(price), y + 11,
                affordable ? 0xFF7CE0C0 : 0xFFD4453C, false);
            // The chip starts 54 pixels left of the price text, and its label is the kind with a
            // capital first letter, so "plant" shows as "Plant".
            SfStyle.chip(g, listX + listW - 62 - font.width(price), y + 9,
                e.kind().substring(0, 1).toUpperCase(Locale.ROOT) + e.kind().substring(1),
                i == selected, accent);
        }

        // Consequence of the selected offer, or a prompt when nothing is selected.
        int noteY = top + H - 44;
        // Only a valid selection gets a consequence line; -1 falls through to the prompt.
        if (selected >= 0 && selected < entries.size()) {
            ElderOffersPayload.Entry e = entries.get(selected);
            g.drawString(font, trim(consequence(e), W - PAD * 2), left + PAD, noteY, 0xFFC9A227, false);
        } else {
            g.drawString(font, "Choose what to take. Their stock does not replenish.",
                left + PAD, noteY, 0xFF8B94A5, false);
        }
        super.render(g, mx, my, pt);
    }

    /**
     * Maps the offer kind to a warning line; for scripture it reads the client's cached cultivator
     * data, and any unknown kind gives an empty string.
     */
    private String consequence(ElderOffersPayload.Entry e) {
        CultivatorData d = ClientCultivationState.get();
        return switch (e.kind()) {
            case "scripture" -> d.getScriptureId().isEmpty()
                ? "A method raises your ceiling and begins teaching you."
                : "Taking this method closes the arts your current one taught.";
            case "technique" -> "A scroll. Study it to learn the art.";
            case "rock" -> "Sealed. Nobody knows what is inside, including the seller.";
            case "plant" -> "Alchemy reagent. Sow it in a Spirit Field to grow more.";
            case "pill" -> "Swallowing pills too often builds residue.";
            default -> "";
        };
    }

    /**
     * Accent colour per kind, shared by the card's left stripe and its chip; unknown kinds get the
     * same colour as the secondary text.
     */
    private static int kindColour(String kind) {
        return switch (kind) {
            case "scripture" -> 0xFFC9A227;
            case "technique" -> 0xFF7CE0C0;
            case "rock" -> 0xFFA878C8;
            case "plant" -> 0xFF88C860;
            case "pill" -> 0xFFD8A8E6;
            default -> 0xFF8B94A5;
        };
    }

    /**
     * Text that already fits is returned unchanged; otherwise characters are appended while the
     * text so far plus ".." still fits, so every shortened result ends in "..".
     */
    private String trim(String text, int maxWidth) {
        if (font.width(text) <= maxWidth) return text;
        StringBuilder sb = new StringBuilder();
        for (char ch : text.toCharArray()) {
            if (font.width(sb.toString() + ch + "..") > maxWidth) break;
            sb.append(ch);
        }
        return sb + "..";
    }

    /**
     * Returning false keeps the game world running while the menu is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
