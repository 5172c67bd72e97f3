package dev.renlarix.world;

import dev.renlarix.core.ModItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The off-screen auction. A lot opens on a clock, takes bids by command from anywhere,
 * and clears whether anyone is watching or not.
 *
 * Lots are lightweight records — an item id, a display name and a write-up. When one sells,
 * the buyer's spirit stones are taken and the named item is added to their inventory.
 * All state is held in memory.
 */
public final class AuctionHouse {

    private AuctionHouse() {}

    /** One item up for auction. */
    public record Lot(String itemId, String name, int reserve, String provenance, String effect) {}

    /** A new lot opens every nine world days. */
    public static final long CYCLE = 24000L * 9;

    /** Bidding is open for this long, then it closes and clears. */
    public static final long OPEN_FOR = CYCLE / 18;

    private static final List<Lot> POOL = List.of(
            new Lot("sundered_firmament:beast_king_core", "Beast King Core", 900,
                    "cut from something that ruled a range for four hundred years",
                    "the bloodline in it is still awake"),
            new Lot("sundered_firmament:technique_scroll", "Technique Scroll", 420,
                    "copied in a hand nobody here recognises",
                    "the strokes are still legible, which for its age is the strange part"),
            new Lot("sundered_firmament:cultivation_manual", "Cultivation Manual", 260,
                    "taken from a sect that no longer stands",
                    "complete, and that is rarer than it sounds"),
            new Lot("sundered_firmament:fate_mirror", "Fate Mirror", 700,
                    "bronze, green with age, and the back is worn smooth by handling",
                    "it shows what is behind you, and occasionally what is not"),
            new Lot("sundered_firmament:jade_slip", "Jade Slip", 180,
                    "sealed, and still sealed", "nobody present knows what is written in it"),
            new Lot("sundered_firmament:bloodline_essence", "Bloodline Essence", 1100,
                    "drawn from a divine beast and kept cold ever since",
                    "one drop, and it does not thin"),
            new Lot("sundered_firmament:desolate_horn", "Desolate Horn", 340,
                    "the tip is scorched", "sound it and something answers"),
            new Lot("sundered_firmament:formation_core", "Formation Core", 520,
                    "pried out of a array that had held for nine hundred years",
                    "the diagram inside is intact"));

    // ---- Live state, in memory only ---------------------------------------------------
    // Not saved: an auction in progress at shutdown is simply lost.

    /** -1 when no auction is running. */
    private static long opensAt = -1;
    private static Lot lot;
    private static int highest;
    private static String highestBidder;
    private static int rivalBudget;
    /** True when the lot was put up without a reserve price (one time in six). */
    private static boolean noReserve;

    public static boolean isOpen(MinecraftServer server) {
        long now = server.overworld().getGameTime();
        // A lot opened at 216000 takes bids through tick 227999.
        return opensAt >= 0 && now >= opensAt && now < opensAt + OPEN_FOR;
    }

    public static void begin(MinecraftServer server) {
        RandomSource r = server.overworld().random;
        lot = POOL.get(r.nextInt(POOL.size()));
        // One chance in six.
        noReserve = r.nextInt(6) == 0;
        // The standing bid starts at the reserve, so a player must bid above it; with no reserve
        // any bid of at least 1 counts.
        highest = noReserve ? 0 : lot.reserve();
        highestBidder = null;
        // The other buyers bid too, up to a private budget rather than to the standing bid.
        // Without them every lot sells at the reserve.
        rivalBudget = (int) (lot.reserve() * (1.2 + r.nextDouble() * 1.6));
        opensAt = server.overworld().getGameTime();

        announce(server, Component.literal("— The auction opens —").withStyle(ChatFormatting.GOLD));
        announce(server, Component.literal(String.format("  %s — %s. %s.",
                lot.name(), lot.provenance(), lot.effect())).withStyle(ChatFormatting.WHITE));
        announce(server, Component.literal(noReserve
                ? "  There is no reserve price for this item."
                : String.format("  The reserve is %d spirit stones.", lot.reserve()))
                .withStyle(ChatFormatting.GRAY));
        announce(server, Component.literal("  /cultivation auction bid <spirit stones>")
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    /** @return an empty string once the bid is placed, else a chat-ready reason it was refused */
    public static String bid(ServerPlayer player, int amount) {
        MinecraftServer server = player.getServer();
        if (!isOpen(server)) return "No auction is being held.";
        // Bids equal to the standing bid are refused, including a repeat of one's own.
        if (amount <= highest) return String.format("The standing bid is %d. Yours must beat it.", highest);

        int stones = countStones(player);
        // Stones are only counted here, not held; they can be spent before close.
        if (stones < amount) return String.format("You carry %d spirit stones and have bid %d.", stones, amount);

        highest = amount;
        highestBidder = player.getGameProfile().getName();
        announce(server, Component.literal(String.format("  %s bids %d.", highestBidder, amount))
                .withStyle(ChatFormatting.WHITE));

        // The rival answers each bid once, as long as its budget allows.
        if (rivalBudget > amount) {
            // Raises 20 to 139 over the player's bid, capped at the budget.
            int counter = Math.min(rivalBudget, amount + 20 + server.overworld().random.nextInt(120));
            // Ties the budget check above once capped; a player bid just below budget gets a
            // counter equal to the budget.
            if (counter > amount) {
                highest = counter;
                // A null bidder marks the booth as winner; close relies on this.
                highestBidder = null; // the NPC: a voice from a private booth
                announce(server, Component.literal(String.format("  A voice from the private booths bids %d.", counter))
                        .withStyle(ChatFormatting.LIGHT_PURPLE));
            }
        }
        return "";
    }

    public static void close(MinecraftServer server) {
        if (lot == null) return;
        if (highestBidder == null) {
            // With no reserve the booth takes it; otherwise a booth-held lead is reported as not
            // meeting reserve.
            announce(server, Component.literal(highest > 0 && !noReserve
                    ? "  The " + lot.name() + " does not meet its reserve. Withdrawn."
                    : "  The " + lot.name() + " goes to a private booth.")
                    .withStyle(ChatFormatting.GRAY));
        } else {
            // Looked up by name, so the winner must be online at close.
            ServerPlayer buyer = server.getPlayerList().getPlayerByName(highestBidder);
            if (buyer != null && takeStones(buyer, highest)) {
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(lot.itemId()));
                ItemStack stack = new ItemStack(item);
                // If the inventory is full the item is dropped at the buyer's feet.
                if (!buyer.getInventory().add(stack)) buyer.drop(stack, false);
                announce(server, Component.literal(String.format("  Sold: %s to %s for %d.",
                        lot.name(), highestBidder, highest)).withStyle(ChatFormatting.GOLD));
            } else {
                // The winner is offline or no longer holds the stones. The lot is withdrawn
                // rather than going to the runner-up.
                announce(server, Component.literal(
                        "  The winning bid cannot be paid. The lot is withdrawn and the bidder is remembered.")
                        .withStyle(ChatFormatting.RED));
            }
        }
        // Clearing both lets the next cycle begin.
        lot = null;
        opensAt = -1;
    }

    /** Called from the tick. Opens a new lot on its cycle and closes it when bidding ends. */
    public static void tick(MinecraftServer server) {
        long now = server.overworld().getGameTime();
        // Opens only on an exact multiple of CYCLE; a tick skipped at that moment waits a full
        // cycle.
        if (lot == null && now % CYCLE == 0) begin(server);
        else if (lot != null && now >= opensAt + OPEN_FOR) close(server);
    }

    public static String status() {
        if (lot == null) return "No auction is being held. They come round every nine days.";
        return String.format("%s — %s. Standing bid %d%s.", lot.name(), lot.effect(), highest,
                highestBidder == null ? " (a private booth)" : " (" + highestBidder + ")");
    }

    // ---- Coin ------------------------------------------------------------------------
    // No custom currency: spirit stones in the main inventory are the currency.

    private static int countStones(ServerPlayer p) {
        int n = 0;
        // Only the main inventory; stones in offhand or armour slots do not count.
        for (ItemStack s : p.getInventory().items)
            if (s.is(ModItems.SPIRIT_STONE.get())) n += s.getCount();
        return n;
    }

    private static boolean takeStones(ServerPlayer p, int amount) {
        // Checked first so a short inventory is left untouched rather than partly drained.
        if (countStones(p) < amount) return false;
        int left = amount;
        for (ItemStack s : p.getInventory().items) {
            if (left <= 0) break;
            if (s.is(ModItems.SPIRIT_STONE.get())) {
                int take = Math.min(left, s.getCount());
                s.shrink(take);
                left -= take;
            }
        }
        return left <= 0;
    }

    private static void announce(MinecraftServer server, Component text) {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) p.sendSystemMessage(text);
    }
}
