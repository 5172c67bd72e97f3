/*
 * Builds the chat lines of a player's guide from their CultivatorData attachment: a gold header,
 * then advice chosen by state. A closed aperture gets only the awakening steps and returns early.
 * Otherwise a status line is followed by steps for the realm band (below 2, 2 to 3, 4 and up),
 * plus an auction step from realm 3 on. line and step append indented, coloured components to the
 * shared output list.
 */
package dev.renlarix.command;

import dev.renlarix.core.ModAttachments;
import dev.renlarix.data.CultivatorData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Builds the player's guide text: a short list of next steps chosen from
 * their current cultivation state.
 */
public final class GuideText {

    private GuideText() {}

    public static List<Component> forPlayer(ServerPlayer player) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        List<Component> out = new ArrayList<>();

        out.add(Component.literal("— The road from here —").withStyle(ChatFormatting.GOLD));

        if (!data.isApertureOpened()) {
            line(out, "You are mortal. Nothing else begins until that changes.");
            step(out, "Find thick qi",
                "/cultivation qi tells you how rich the ground is. Richer ground gives a better foundation, and your foundation is permanent.");
            step(out, "Build an Awakening Altar",
                "Stone bricks in the corners and bottom row, gold ingots at top-centre and both sides, lapis lazuli in the middle. Use it where the qi is thickest you can find.");
            return out;
        }

        line(out, String.format("%s, realm %d-%d. Foundation: %s.",
            data.isApertureOpened() ? "Aperture open" : "Mortal",
            data.getRealm(), data.getRealmLevel(), data.getFoundation().getSerializedName()));

        // The bands do not overlap: realms 0–1, then 2–3, then 4 and above.
        if (data.getRealm() < 2) {
            step(out, "Cultivate",
                "Sit still where the qi is thick. Essence gathers faster in richer ground, and barely at all on thin ground.");
            step(out, "Watch your deviation",
                "/cultivation info. Pushing too hard raises it, and high deviation is how cultivators die.");
        } else if (data.getRealm() < 4) {
            step(out, "Find a technique",
                "Scrolls and manuals drop from spirit beasts and sect grounds. The Codex's Arts tab (K) lists what you know.");
            step(out, "Beware what the ground breeds",
                "Thicker qi breeds stronger beasts. A name plate reading Deadly or worse means leave.");
        } else {
            step(out, "Join or found a sect",
                "/cultivation sect survey finds those near you, with their strength and bearing. Realm 4 is enough to found your own.");
            step(out, "Earn merit",
                "A sect pays a stipend each month by rank, and pays far more for deeds — slaying desolate beasts. /cultivation sect merit.");
            step(out, "Spend it",
                "/cultivation sect catalogue. Rank gates what you may buy, so cultivating opens the shelf as well as the stipend.");
        }

        // Checked apart from the bands, so realm 3 sees technique advice plus auctions, and realm
        // 4 and above see sect advice plus auctions.
        if (data.getRealm() >= 3) {
            step(out, "Auctions come round every nine days",
                "/cultivation auction. Paid in spirit stones, not merit — a different road to the same goods, open to anyone.");
        }
        return out;
    }

    private static void line(List<Component> out, String s) {
        out.add(Component.literal("  " + s).withStyle(ChatFormatting.GRAY));
    }

    /**
     * Each step adds two components: an aqua bullet title, then the body indented further in
     * white.
     */
    private static void step(List<Component> out, String title, String body) {
        out.add(Component.literal("  • " + title).withStyle(ChatFormatting.AQUA));
        out.add(Component.literal("      " + body).withStyle(ChatFormatting.WHITE));
    }
}
