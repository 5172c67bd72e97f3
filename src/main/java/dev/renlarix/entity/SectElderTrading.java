/*
 * Builds the offers payload for the client screen and carries out purchases against an elder's
 * live offer list. open turns each offer into an entry with a readable label and detail and sends
 * it to one player. buy checks presence, reach, index, stone count and the offer's prerequisites,
 * then takes stones, hands over an item, removes the offer and re-sends the list so the screen
 * shows it gone. Spirit stones are counted and taken only from the main inventory list, and label
 * and detail fall back to the raw id or an empty string when a manager has no entry.
 */
package dev.renlarix.entity;

import dev.renlarix.core.ModAttachments;
import dev.renlarix.core.ModDataComponents;
import dev.renlarix.core.ModItems;
import dev.renlarix.data.PillManager;
import dev.renlarix.data.RealmManager;
import dev.renlarix.data.ScriptureManager;
import dev.renlarix.data.SpiritPlantManager;
import dev.renlarix.data.TechniqueManager;
import dev.renlarix.item.PurpleGoldRockItem;
import dev.renlarix.item.SpiritPlantItem;
import dev.renlarix.network.CultivationSync;
import dev.renlarix.network.ElderOffersPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/** Buy logic for the elder's wares: scriptures, arts, plants, rocks and pills. */
public final class SectElderTrading {
    private SectElderTrading() {}

    public static void open(ServerPlayer player, SectElderEntity elder) {
        List<ElderOffersPayload.Entry> entries = new ArrayList<>();
        // Entry order follows getOffers, so the indices the client sends back match the ones buy
        // expects.
        for (var o : elder.getOffers())
            entries.add(new ElderOffersPayload.Entry(o.kind(), o.id(), o.price(),
                    label(o), detail(o)));
        PacketDistributor.sendToPlayer(player,
                new ElderOffersPayload(elder.getId(), elder.getName().getString(),
                        elder.getTier(), entries));
    }

    /** @return failure message, or null on success. */
    public static String buy(ServerPlayer player, int entityId, int index) {
        // The elder is looked up by entity id in the player's own level; each failure returns a
        // message rather than throwing, and the caller decides how to show it.
        if (!(player.level().getEntity(entityId) instanceof SectElderEntity elder))
            return "They are no longer here.";
        // 64 is a squared distance, so trading reaches 8 blocks.
        if (player.distanceToSqr(elder) > 64) return "Too far to trade.";
        // Checked against the current list, which shrinks with each purchase.
        if (index < 0 || index >= elder.getOffers().size()) return "They do not offer that.";
        var offer = elder.getOffers().get(index);

        int have = countSpiritStones(player);
        // E.g. price 84 with 60 stones returns "84 Spirit Stones needed, you carry 60." and
        // nothing is taken.
        if (have < offer.price())
            return String.format("%d Spirit Stones needed, you carry %d.", offer.price(), have);

        var data = player.getData(ModAttachments.CULTIVATOR);
        // Prerequisites are checked before any stones are taken, so a refusal here costs nothing;
        // rock, plant and pill have none.
        switch (offer.kind()) {
            case "scripture" -> {
                var s = ScriptureManager.get(offer.id());
                if (s == null) return "The method is lost after all.";
                // Only the method the player currently follows is refused; any other scripture is
                // sold.
                if (offer.id().equals(data.getScriptureId())) return "You already follow this method.";
            }
            case "technique" -> {
                if (data.knows(offer.id())) return "You already know it.";
                var t = TechniqueManager.get(offer.id());
                if (t == null) return "The art is lost after all.";
                // The player's realm must reach minRealm, e.g. realm 1 cannot buy a minRealm 2
                // art.
                if (data.getRealm() < t.minRealm()) return t.name() + " is beyond your realm.";
            }
            default -> {}
        }

        // The count above found at least the price in the same inventory list, so the full price
        // is removed.
        takeSpiritStones(player, offer.price());
        switch (offer.kind()) {
            case "scripture" -> {
                ScriptureManager.get(offer.id());
                // Scriptures and techniques are delivered as items carrying the id in a data
                // component, not learned on the spot.
                var book = new ItemStack(ModItems.CULTIVATION_MANUAL.get());
                book.set(ModDataComponents.SCRIPTURE_ID.get(), offer.id());
                give(player, book);
                player.sendSystemMessage(Component.literal(
                        "\"Take it. The hall has no one left to teach.\"").withStyle(
                        ChatFormatting.GRAY, ChatFormatting.ITALIC));
            }
            case "technique" -> {
                var scroll = new ItemStack(ModItems.TECHNIQUE_SCROLL.get());
                scroll.set(ModDataComponents.TECHNIQUE_ID.get(), offer.id());
                give(player, scroll);
            }
            case "rock" -> give(player,
                    PurpleGoldRockItem.sealed(player.getRandom()));
            case "plant" -> give(player, SpiritPlantItem.of(
                    ModItems.SPIRIT_PLANT.get(), offer.id(), 2 + player.getRandom().nextInt(3)));
            case "pill" -> {
                var pill = new ItemStack(ModItems.PILL.get());
                pill.set(ModDataComponents.PILL_ID.get(), offer.id());
                give(player, pill);
            }
            default -> {}
        }
        // Removing by index shifts later offers down, which is why the list is sent again below.
        elder.getOffers().remove(index);
        player.serverLevel().playSound(null, elder.blockPosition(),
                SoundEvents.VILLAGER_YES, SoundSource.NEUTRAL, 0.9F, 0.8F);
        CultivationSync.sync(player);
        open(player, elder); // refresh the screen
        return null;
    }

    private static void give(ServerPlayer player, ItemStack stack) {
        // Whatever the inventory cannot take is dropped at the player rather than lost.
        if (!player.getInventory().add(stack)) player.drop(stack, false);
    }

    /**
     * Scans only the main items list, the same one takeSpiritStones draws from, so both see the
     * same stones.
     */
    private static int countSpiritStones(ServerPlayer player) {
        int n = 0;
        for (var s : player.getInventory().items)
            if (s.is(ModItems.SPIRIT_STONE.get())) n += s.getCount();
        return n;
    }

    private static void takeSpiritStones(ServerPlayer player, int amount) {
        for (var s : player.getInventory().items) {
            // Stops once the price is paid, e.g. 84 from stacks of 64 and 64 takes 64 then 20,
            // leaving 44.
            if (amount <= 0) break;
            if (!s.is(ModItems.SPIRIT_STONE.get())) continue;
            int take = Math.min(amount, s.getCount());
            s.shrink(take);
            amount -= take;
        }
    }

    // ---------- Display helpers ---------- //

    static String label(SectElderEntity.Offer o) {
        // Falls back to the raw id for an unknown entry or a kind with no manager, such as rock,
        // so the screen always has a label.
        return switch (o.kind()) {
            case "scripture" -> {
                var s = ScriptureManager.get(o.id());
                yield s == null ? o.id() : s.name();
            }
            case "technique" -> {
                var t = TechniqueManager.get(o.id());
                yield t == null ? o.id() : t.name();
            }
            case "plant" -> {
                var p = SpiritPlantManager.get(o.id());
                yield p == null ? o.id() : p.name();
            }
            case "pill" -> {
                var p = PillManager.get(o.id());
                yield p == null ? o.id() : p.name();
            }
            default -> o.id();
        };
    }

    /**
     * Gives an empty string for rocks and for ids a manager does not know; scripture detail joins
     * grade, ceiling realm name and stage count.
     */
    static String detail(SectElderEntity.Offer o) {
        return switch (o.kind()) {
            case "scripture" -> {
                var s = ScriptureManager.get(o.id());
                yield s == null ? "" : s.grade() + " method  -  ceiling " +
                        RealmManager.displayName(s.maxRealm()) + "  -  " + s.stages().size() + " stages";
            }
            case "technique" -> {
                var t = TechniqueManager.get(o.id());
                yield t == null ? "" : t.grade() + " " + t.category() + "  -  realm " + t.minRealm();
            }
            case "plant" -> {
                var p = SpiritPlantManager.get(o.id());
                yield p == null ? "" : "grade " + p.grade() + " " + p.family() + " reagent";
            }
            case "pill" -> {
                var p = PillManager.get(o.id());
                yield p == null ? "" : "grade " + p.grade() + " pill";
            }
            default -> "";
        };
    }
}
