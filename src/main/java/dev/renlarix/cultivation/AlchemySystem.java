/*
 * Runs the pill-refining minigame on the server in two steps. begin checks the player's alchemy
 * profession, that they are at a furnace, that the formula exists, their level, and their
 * ingredients. It then spends the ingredients, records the pill id under the player's UUID in
 * PENDING and sends the client a minigame payload. resolve takes that entry back with the client's
 * accuracy, turns accuracy plus level into a yield of zero to three graded pills, awards
 * profession XP and syncs. The parsers read "id xN" entries and split them into registry items,
 * spirit plants and prerequisite pills.
 */
package dev.renlarix.cultivation;

import dev.renlarix.ModConfigs;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.PillDefinition;
import dev.renlarix.data.PillManager;
import dev.renlarix.data.ProfessionType;
import dev.renlarix.network.CultivationSync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The pill-refining minigame. A cultivator with the alchemy profession refines a known pill formula at a
 * Pill Furnace. The ingredients are spent when the minigame opens; accuracy plus alchemy level decide the
 * yield: up to three pills, or none at all.
 */
public final class AlchemySystem {
    private AlchemySystem() {}

    /**
     * Holds at most one pending pill id per player. begin overwrites any earlier entry, resolve
     * removes it, and clear empties the whole map.
     */
    private static final Map<UUID, String> PENDING = new HashMap<>();

    /** Try to start craft of a pill at a Pill Furnace. Returns null if a minigame was sent, else a reason. */
    public static String begin(ServerPlayer player, String pillId) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        if (!data.hasProfession(ProfessionType.ALCHEMY.name())) {
            return "You are no alchemist. Choose the path first.";
        }
        if (!dev.renlarix.block.CraftStationBlock.isNear(player, ProfessionType.ALCHEMY)) {
            return "Pills are refined at a Pill Furnace, not in your hands.";
        }
        PillDefinition def = PillManager.get(pillId);
        if (def == null) return "No such formula.";
        int level = data.professionLevel(ProfessionType.ALCHEMY.name());
        // A level equal to the formula's minimum passes; only a strictly higher requirement
        // refuses.
        if (def.minProfessionLevel() > level) {
            return "That formula is beyond you. It needs alchemy level " + def.minProfessionLevel() + ".";
        }
        // Checking everything first means a refusal never removes any items from the inventory.
        List<String> missing = missing(player, def);
        if (!missing.isEmpty()) {
            return "Missing: " + String.join(", ", missing);
        }
        // Ingredients are spent before the minigame is played, so a failed, abandoned or
        // mismatched result leaves them gone.
        consume(player, def);
        PENDING.put(player.getUUID(), pillId);
        // The pill id travels as the payload's context string, and resolve only accepts a result
        // whose context matches it.
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                new dev.renlarix.network.OpenMinigamePayload("alchemy", (float) def.difficulty(), pillId));
        return null;
    }

    public static void resolve(ServerPlayer player, float accuracy, String context) {
        // The entry is removed before it is checked, so one begin can pay out at most once. A
        // resolve with the wrong context also discards the pending craft.
        String pillId = PENDING.remove(player.getUUID());
        if (pillId == null || !pillId.equals(context)) return;
        PillDefinition def = PillManager.get(pillId);
        if (def == null) return;

        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        ServerLevel level = player.serverLevel();
        // Clamps accuracy into 0 to 1, so an out-of-range value from the client cannot push
        // quality past its ceiling.
        double acc = Math.max(0.0f, Math.min(1.0f, accuracy));
        int plevel = data.professionLevel(ProfessionType.ALCHEMY.name());
        // Accuracy supplies up to 0.80 and alchemy level up to 0.20; the level bonus is capped
        // from level 50 on (50 × 0.004). Example: accuracy 0.9 at level 25 gives 0.72 + 0.10 =
        // 0.82.
        double quality = acc * (0.80D) + Math.min(0.20D, plevel * 0.004D);
        // The thresholds are strict, so 0.82 yields 2 pills and exactly 0.85 still yields 2. At
        // level 0, accuracy must exceed 0.40 to get anything; at level 50, above 0.15 is enough.
        int yield = quality > 0.85D ? 3 : (quality > 0.60D ? 2 : (quality > 0.32D ? 1 : 0));

        if (yield > 0) {
            // The grade roll is told whether the break was near-perfect.
            PillQuality.Grade madeGrade = PillQuality.roll(player, def, acc > 0.90D);

            ItemStack pills = dev.renlarix.item.PillItem.of(
                    dev.renlarix.core.ModItems.PILL.get(), pillId);
            // The rolled grade is written onto the stack as its enum name. All pills from one
            // refinement therefore share a single grade.
            pills.set(dev.renlarix.core.ModDataComponents.PILL_GRADE.get(), madeGrade.name());
            pills.setCount(yield);
            // If the inventory cannot take the stack, it is dropped at the player instead of being
            // lost.
            if (!player.getInventory().add(pills)) {
                player.drop(pills, false);
            }
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, player.getX(), player.getY() + 1.0,
                    player.getZ(), 40, 0.4, 0.5, 0.4, 0.03);
            level.playSound(null, player.blockPosition(), SoundEvents.BREWING_STAND_BREW,
                    SoundSource.PLAYERS, 1.0F, 1.2F);
            player.sendSystemMessage(Component.literal(String.format("The furnace opens: %d x %s.", yield, def.name()))
                    .withStyle(def.gradeColor()));

            // Announce the grade of the brew.
            PillQuality.announce(player, def, madeGrade);
        } else {
            level.sendParticles(ParticleTypes.LARGE_SMOKE, player.getX(), player.getY() + 1.0,
                    player.getZ(), 50, 0.4, 0.6, 0.4, 0.02);
            level.playSound(null, player.blockPosition(), SoundEvents.FIRE_EXTINGUISH,
                    SoundSource.PLAYERS, 1.0F, 0.6F);
            player.sendSystemMessage(Component.literal(
                    "The mixture scorches and seizes. Nothing usable comes out.").withStyle(ChatFormatting.RED));
        }

        // A success gives 1 plus the formula's grade. A failure gives 1 XP half the time,
        // otherwise nothing.
        int baseXp = yield > 0 ? (1 + def.grade()) : (level.random.nextDouble() < 0.5 ? 1 : 0);
        // Example: base 3 with a multiplier of 1.5 is 4.5, which Math.round makes 5. A small
        // multiplier can round the base down to 0, and then no XP is added at all.
        int xp = (int) Math.round(baseXp * ModConfigs.PROFESSION_XP_MULTIPLIER.get());
        // The level-up message is sent only when addProfessionXp returns true.
        if (xp > 0 && data.addProfessionXp(ProfessionType.ALCHEMY.name(), xp)) {
            int lv = data.professionLevel(ProfessionType.ALCHEMY.name());
            player.sendSystemMessage(Component.literal("Alchemy deepens: " + ProfessionType.tierName(lv))
                    .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));
        }
        // Runs on every resolve that got past the pending check, success or failure, so the client
        // sees the new XP.
        CultivationSync.sync(player);
    }

    // === Spirit plants ===

    private static boolean isPlant(ItemStack stack, String plantId) {
        // A stack matches only if it is the spirit-plant item and carries this exact plant id.
        return stack.is(dev.renlarix.core.ModItems.SPIRIT_PLANT.get())
                && dev.renlarix.item.SpiritPlantItem.plantIdOf(stack).equals(plantId);
    }

    private static int countPlant(ServerPlayer player, String plantId) {
        int total = 0;
        // Scans only the main inventory list, so plants in the offhand or armour slots are neither
        // counted nor consumed.
        for (ItemStack s : player.getInventory().items) {
            if (isPlant(s, plantId)) total += s.getCount();
        }
        return total;
    }

    private static boolean consumePlant(ServerPlayer player, String plantId, int amount) {
        // Creative players pay nothing, and the call reports success.
        if (player.isCreative()) return true;
        // Counting first ensures nothing is removed when the total falls short, so a partial
        // removal cannot happen.
        if (countPlant(player, plantId) < amount) return false;
        int left = amount;
        for (ItemStack s : player.getInventory().items) {
            if (left <= 0) break;
            if (!isPlant(s, plantId)) continue;
            int take = Math.min(left, s.getCount());
            s.shrink(take);
            left -= take;
        }
        return true;
    }

    /** Parses "plant_id x2" entries into plant id -> count, keeping only ids of loaded spirit plants. */
    private static Map<String, Integer> parsePlants(List<String> entries) {
        Map<String, Integer> out = new LinkedHashMap<>();
        for (String entry : entries) {
            // The lookahead splits only on an "x" followed by digits at the end of the entry.
            // "spirit_grass x3" becomes ["spirit_grass", "3"], while an "x" inside an id such as
            // "oxeye" stays put.
            String[] parts = entry.split("\\s*x\\s*(?=\\d+\\s*$)");
            String id = parts[0].trim();
            // A spirit plant is recognised by its id being a loaded plant id.
            if (dev.renlarix.data.SpiritPlantManager.get(id) == null) continue;
            // Repeated ids add up: "a x2" and "a x1" together mean 3.
            out.merge(id, parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 1, Integer::sum);
        }
        return out;
    }

    // === Pill-as-ingredient ===

    /** Parses "pill_id x2" entries from a formula's required pills into pill id -> count. */
    private static Map<String, Integer> parsePills(List<String> entries) {
        Map<String, Integer> out = new LinkedHashMap<>();
        for (String entry : entries) {
            String[] parts = entry.split("\\s*x\\s*(?=\\d+\\s*$)");
            // Pill ids are not checked against loaded formulas. missing falls back to printing the
            // raw id when one is unknown.
            out.merge(parts[0].trim(), parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 1,
                    Integer::sum);
        }
        return out;
    }

    private static int countPill(ServerPlayer player, String pillId) {
        int found = 0;
        for (ItemStack stack : player.getInventory().items) {
            if (!stack.is(dev.renlarix.core.ModItems.PILL.get())) continue;
            String id = stack.get(dev.renlarix.core.ModDataComponents.PILL_ID.get());
            if (pillId.equals(id)) found += stack.getCount();
        }
        return found;
    }

    /**
     * No count check is done here; callers rely on missing having already confirmed enough pills.
     */
    private static void consumePill(ServerPlayer player, String pillId, int count) {
        for (ItemStack stack : player.getInventory().items) {
            if (count <= 0) break;
            if (!stack.is(dev.renlarix.core.ModItems.PILL.get())) continue;
            if (!pillId.equals(stack.get(dev.renlarix.core.ModDataComponents.PILL_ID.get()))) continue;
            // Takes from stacks in inventory order until the requested count is covered.
            int take = Math.min(count, stack.getCount());
            stack.shrink(take);
            count -= take;
        }
    }

    /** Parse simple entries like "minecraft:diamond x2" or "minecraft:stick". */
    private static Map<Item, Integer> parse(List<String> entries) {
        Map<Item, Integer> out = new LinkedHashMap<>();
        for (String entry : entries) {
            String[] parts = entry.split("\\s*x\\s*(?=\\d+\\s*$)");
            String id = parts[0].trim();
            // Spirit-plant ingredients are handled separately via parsePlants(); skip them here.
            if (dev.renlarix.data.SpiritPlantManager.get(id) != null) continue;
            // Ids that are not valid resource locations are skipped without any error.
            var rl = ResourceLocation.tryParse(id);
            if (rl == null) continue;
            Item item = BuiltInRegistries.ITEM.get(rl);
            if (item == null) continue;
            out.merge(item, parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 1, Integer::sum);
        }
        return out;
    }

    /**
     * Builds the readable shortfall list, such as "2x Stick", in three passes: registry items,
     * spirit plants, then prerequisite pills.
     */
    private static List<String> missing(ServerPlayer player, PillDefinition def) {
        List<String> missing = new ArrayList<>();
        parse(def.ingredients()).forEach((item, need) -> {
            int have = 0;
            for (ItemStack s : player.getInventory().items) {
                // Counts every matching stack in the main inventory, regardless of its data
                // components.
                if (s.is(item)) have += s.getCount();
            }
            if (have < need) missing.add(need + "x " + item.getDescription().getString());
        });
        parsePlants(def.ingredients()).forEach((plantId, need) -> {
            if (countPlant(player, plantId) < need) {
                var plant = dev.renlarix.data.SpiritPlantManager.get(plantId);
                missing.add(need + "x " + (plant == null ? plantId : plant.name()));
            }
        });
        parsePills(def.requiresPills()).forEach((pillId, need) -> {
            if (countPill(player, pillId) < need) {
                var lower = dev.renlarix.data.PillManager.get(pillId);
                missing.add(need + "x " + (lower == null ? pillId : lower.name()));
            }
        });
        return missing;
    }

    private static void consume(ServerPlayer player, PillDefinition def) {
        // Creative players keep everything, matching consumePlant's own creative check.
        if (player.isCreative()) return;
        // Plants, pills and registry items come from disjoint entry sets, so no requirement is
        // taken twice.
        parsePlants(def.ingredients()).forEach((plantId, need) -> consumePlant(player, plantId, need));
        // A pill PREREQUISITE is an ingredient too: it is consumed, and only that many.
        parsePills(def.requiresPills()).forEach((pillId, need) -> consumePill(player, pillId, need));
        parse(def.ingredients()).forEach((item, need) -> {
            int left = need;
            for (ItemStack s : player.getInventory().items) {
                if (left <= 0) break;
                if (!s.is(item)) continue;
                int take = Math.min(left, s.getCount());
                s.shrink(take);
                left -= take;
            }
        });
    }

    /**
     * Discards every pending craft without refunding, because the ingredients were already spent
     * in begin.
     */
    public static void clear() {
        PENDING.clear();
    }
}
