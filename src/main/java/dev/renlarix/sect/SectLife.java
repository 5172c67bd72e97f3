package dev.renlarix.sect;

import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * A sect is not a banner. It is an organisation with a
 * treasury, and the treasury is spent. A disciple does not merely stand in the hall: he
 * spends his standing on pills, stones, beast cores and manuals from the hall's store.
 *
 * Merit is the currency. Every sect pays its own a monthly stipend by rank, and the
 * hall's store takes it in exchange for goods, some kept for the higher ranks.
 */
public final class SectLife {
    private SectLife() {}

    /** A sect month, in ticks. One real hour. */
    public static final long MONTH = 72000L;

    /** The stipend a rank is paid each month. */
    public static int stipend(Sect.Rank r) {
        return switch (r) {
            case OUTER -> 120;
            case INNER -> 400;
            case CORE -> 1000;
            case ELDER -> 2400;
            case FOUNDER -> 4000;
        };
    }

    // ---- the hall's store ----------------------------------------------------

    /** What a sect will trade for its disciples' merit. */
    public record Offer(String id, String label, int cost, Sect.Rank minRank) {}

    public static final java.util.List<Offer> CATALOGUE = java.util.List.of(
            new Offer("sundered_firmament:pill", "Qi Gathering Pill", 150, Sect.Rank.OUTER),
            new Offer("sundered_firmament:spirit_stone", "Spirit Stone", 90, Sect.Rank.OUTER),
            new Offer("sundered_firmament:beast_core_lesser", "Lesser Beast Core", 260, Sect.Rank.OUTER),
            new Offer("sundered_firmament:cultivation_manual", "Cultivation Manual", 900, Sect.Rank.INNER),
            new Offer("sundered_firmament:beast_core_greater", "Greater Beast Core", 1200, Sect.Rank.INNER),
            new Offer("sundered_firmament:technique_scroll", "Technique Scroll", 2200, Sect.Rank.CORE),
            new Offer("sundered_firmament:beast_king_core", "Beast King Core", 6000, Sect.Rank.CORE));

    /**
     * The monthly tithe. Each member's sect pays him by rank, and re-examines his rank
     * against his cultivation — a man who has broken through is promoted as it happens,
     * not at the year's end.
     */
    public static void monthly(MinecraftServer server) {
        SectData data = SectData.get(server);
        for (Sect s : data.all()) {
            // The member map is copied before the loop because a promotion below puts a new rank
            // into it; iterating the live entry set while writing to it is avoided this way.
            for (Map.Entry<UUID, Sect.Rank> m : java.util.List.copyOf(s.members().entrySet())) {
                UUID who = m.getKey();
                Sect.Rank rank = m.getValue();
                // The stipend is paid at the rank held when the month begins, so a man promoted
                // this month is paid at his old rank and sees the new one only next month.
                s.addMerit(who, stipend(rank));

                ServerPlayer p = server.getPlayerList().getPlayer(who);
                // Offline members are paid but never promoted here, because their realm is read
                // from the online player's attachment.
                if (p == null) continue;                 // paid either way; only those online are told

                // A man promoted by his cultivation is promoted by his hall.
                int realm = p.getData(dev.renlarix.core.ModAttachments.CULTIVATOR).getRealm();
                Sect.Rank earned = Sect.Rank.earnedBy(realm);
                // A rank whose promoteAt is negative is treated as appointed, and is never changed
                // by cultivation; promotion only ever raises authority, never lowers it.
                boolean appointed = rank.promoteAt < 0;
                if (!appointed && earned.authority > rank.authority) {
                    s.members().put(who, earned);
                    rank = earned;
                    p.sendSystemMessage(Component.literal(
                            "Your cultivation has carried you to " + rank.display + " of the " + s.name() + ".")
                            .withStyle(ChatFormatting.GOLD));
                }
                p.sendSystemMessage(Component.literal(String.format(
                        "The %s pays its %s their stipend: %d merit. (%d held)",
                        s.name(), rank.display, stipend(rank), s.merit(who)))
                        .withStyle(ChatFormatting.GRAY));
            }
        }
        // Marked dirty once after all sects are paid, since every member's merit may have changed.
        data.setDirty();
    }

    /** Spend merit at the hall's store. Returns a message for the player, whether or not it succeeded. */
    public static String buy(ServerPlayer player, Sect sect, String offerId) {
        Sect.Rank rank = sect.members().get(player.getUUID());
        if (rank == null) return "You are not a disciple of the " + sect.name() + ".";
        // The match is by suffix of the id, so "pill" finds the first offer ending in it;
        // catalogue order decides which offer wins when several ids share an ending.
        Offer o = CATALOGUE.stream().filter(x -> x.id().endsWith(offerId)).findFirst().orElse(null);
        if (o == null) return "The catalogue lists no such thing.";
        // Rank is compared by authority, so any rank at or above the offer's minimum may buy.
        if (rank.authority < o.minRank().authority)
            return o.label() + " is kept for " + o.minRank().display + "s and above.";
        // Merit is spent before the item is made, and a failed spend leaves merit untouched and
        // reports the balance.
        if (!sect.spendMerit(player.getUUID(), o.cost()))
            return String.format("%s costs %d merit. You hold %d.", o.label(), o.cost(),
                    sect.merit(player.getUUID()));

        net.minecraft.world.item.Item item = net.minecraft.core.registries.BuiltInRegistries.ITEM
                .get(net.minecraft.resources.ResourceLocation.parse(o.id()));
        // The item goes to the inventory after merit is already spent; whatever the full
        // inventory cannot hold is dropped at the player's feet.
        net.minecraft.world.item.ItemStack stack = new net.minecraft.world.item.ItemStack(item);
        if (!player.getInventory().add(stack)) player.drop(stack, false);
        return String.format("Exchanged %d merit for %s. %d remains.",
                o.cost(), o.label(), sect.merit(player.getUUID()));
    }
}
