/*
 * Runs the server side of Gu refinement, hunting and upkeep, keeping each player's Gu state in the
 * CultivatorData attachment. Refinement and hunting work in two steps. A begin call checks the
 * player and records the chosen Gu id in PENDING_TARGET, keyed by player UUID. It then sends an
 * OpenMinigamePayload, and the matching resolve call removes that entry and acts only if the
 * returned id matches it. Feeding, the hunger tick and seating change the same data and then push
 * it to the client through CultivationSync. Technique gating checks that a matching Gu is seated
 * and still has fullness above zero.
 */
package dev.renlarix.cultivation;

import dev.renlarix.advancement.SfTriggers;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.core.ModItems;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.GuDefinition;
import dev.renlarix.data.GuManager;
import dev.renlarix.network.CultivationSync;
import dev.renlarix.network.OpenMinigamePayload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Gu refinement, hunting and upkeep. Refinement and hunting open a minigame on the
 * client; the outcome is resolved here on the server.
 */
public final class GuSystem {
    private GuSystem() {}

    /** Gu id each player's pending minigame applies to, checked against the response context. */
    private static final Map<UUID, String> PENDING_TARGET = new HashMap<>();
    /**
     * Ticks between hunger drains. tickHunger only does work when the game time is an exact
     * multiple of this.
     */
    private static final int STARVE_INTERVAL = 1200;

    // ----------------------------------------------------------------- refine

    /**
     * Start refining a Gu recipe. Returns a denial reason, or
     * {@code null} if the refinement interface opened.
     */
    public static String beginRefinement(ServerPlayer player, String guId) {
        // The checks run in order and return the first denial met. None of them consumes anything
        // or touches the pending map.
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        if (!data.isApertureOpened()) return "You have no aperture to hold a Gu.";
        GuDefinition def = GuManager.get(guId);
        if (def == null || def.refineFrom().isEmpty()) return "No such refinement recipe.";
        // Rank is capped by realm through maxRankFor, so a realm 2 cultivator can refine rank 1
        // and 2 recipes only.
        if (def.rank() > maxRankFor(data))
            return "Rank " + def.rank() + " refinement is beyond your realm. Your essence is only "
                    + GuDefinition.essenceGrade(maxRankFor(data)) + " grade.";
        if (data.ownsGu(guId)) return "You already keep a " + def.name() + ".";

        // Materials are counted before anything is taken, so a denied attempt costs nothing.
        List<String> missing = missingMaterials(player, def);
        if (!missing.isEmpty()) return "Missing materials: " + String.join(", ", missing);

        // Materials are spent as soon as the minigame opens, so a failed or abandoned refinement
        // still loses them. A second begin call overwrites the pending id.
        consumeMaterials(player, def);
        PENDING_TARGET.put(player.getUUID(), guId);
        // The eased difficulty only shapes the minigame sent to the client; resolveRefinement uses
        // the raw recipe difficulty. For example, difficulty 0.6 with aid 0.2 gives 0.4, while aid
        // 0.7 would go negative and is floored at 0.05.
        float eased = (float) Math.max(0.05, def.refineDifficulty() - data.getRefiningAid());
        // Aid is spent on every attempt that opens, whether or not it later succeeds.
        data.spendRefiningAid();
        PacketDistributor.sendToPlayer(player, new OpenMinigamePayload("gu_refine", eased, guId));
        return null;
    }

    /** Resolve a refinement attempt, on success the finished Gu enters the aperture. */
    public static void resolveRefinement(ServerPlayer player, float accuracy, String guId) {
        // The pending entry is removed before the id is compared. A duplicate response or one for
        // a different Gu therefore finds nothing, and a mismatch also discards the genuine pending
        // attempt.
        String target = PENDING_TARGET.remove(player.getUUID());
        if (target == null || !target.equals(guId)) return;
        GuDefinition def = GuManager.get(guId);
        if (def == null) return;
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        ServerLevel level = player.serverLevel();

        // Success chance blends recipe difficulty with minigame accuracy, clamped to [0.05, 0.97].
        double chance = 0.85 - def.refineDifficulty();
        // For example, difficulty 0.35 gives chance 0.5, and accuracy 0.8 then scores 0.5*0.4 +
        // 0.8*0.6 = 0.68. Difficulty 1.0 with accuracy 0 gives -0.06, which is clamped up to 0.05.
        double score = chance * 0.4 + Math.max(0f, Math.min(1f, accuracy)) * 0.6;
        score = Math.max(0.05, Math.min(0.97, score));

        // nextDouble is in [0, 1), so even a perfect score of 0.97 leaves a 3% chance of failure.
        if (player.getRandom().nextDouble() < score) {
            data.addGu(guId);
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, player.getX(), player.getY() + 1.0,
                    player.getZ(), 60, 0.5, 0.6, 0.5, 0.03);
            level.playSound(null, player.blockPosition(), SoundEvents.BEACON_POWER_SELECT,
                    SoundSource.PLAYERS, 1.0F, 1.3F);
            player.sendSystemMessage(Component.literal("Refinement succeeds. " + def.name()
                    + " crawls into your aperture.").withStyle(def.rankColor()));
            SfTriggers.fire(player, "gu_refined",
                    def.rank());
            // Refining an Immortal Gu adds karma on top of the normal success handling.
            if (def.isImmortalGu())  KarmaSystem.add(player, KarmaSystem.IMMORTAL_GU_REFINED,
                    "An Immortal Gu cannot be refined discreetly.");
            player.sendSystemMessage(Component.literal("  Seat it in your aperture to use it, and keep it fed on "
                    + prettyItem(def.appetite()) + ".").withStyle(ChatFormatting.DARK_AQUA));
        } else {
            level.sendParticles(ParticleTypes.SMOKE, player.getX(), player.getY() + 1.0,
                    player.getZ(), 50, 0.4, 0.6, 0.4, 0.02);
            level.playSound(null, player.blockPosition(), SoundEvents.FIRE_EXTINGUISH,
                    SoundSource.PLAYERS, 1.0F, 0.6F);
            player.sendSystemMessage(Component.literal("The refinement collapses. The materials "
                    + "are ash and the Gu never lived.").withStyle(ChatFormatting.RED));
        }
        // Syncs on both outcomes, because the pending attempt ended and materials were already
        // spent either way.
        CultivationSync.sync(player);
    }

    // ------------------------------------------------------------------- hunt

    /**
     * Pick a wild Gu that suits the ground nearby and open the hunt minigame. Returns a
     * denial reason, or {@code null} if the hunt opened.
     */
    public static String beginHunt(ServerPlayer player) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        if (!data.isApertureOpened()) return "You have no aperture to hold a Gu.";
        // Only Gu at or below the player's reachable rank are offered. Already-owned ones and
        // those whose habitat fails here are filtered out next.
        List<Map.Entry<ResourceLocation, GuDefinition>> candidates = GuManager.huntable(maxRankFor(data));
        candidates.removeIf(e -> data.ownsGu(e.getKey().toString()));
        candidates.removeIf(e -> !habitatMatches(player, e.getValue().habitat()));
        // When nothing fits here, the method lists unowned Gu that have a named habitat, shuffled,
        // and names at most three. Blank habitats match everywhere, so they could never be the
        // reason for an empty list.
        if (candidates.isEmpty()) {
            List<String> elsewhere = new ArrayList<>();
            for (Map.Entry<ResourceLocation, GuDefinition> e : GuManager.huntable(maxRankFor(data)))
                if (!data.ownsGu(e.getKey().toString()) && !e.getValue().habitat().isBlank())
                    elsewhere.add(e.getValue().name() + " (" + e.getValue().habitat() + ")");
            if (elsewhere.isEmpty()) return "Nothing here is within your reach to keep.";
            Collections.shuffle(elsewhere);
            return "Nothing stirs on this ground. Elsewhere you might find: "
                    + String.join("; ", elsewhere.subList(0, Math.min(3, elsewhere.size())));
        }
        // Lower ranks come first; each step up the list takes a 35% roll.
        candidates.sort(Comparator.comparingInt(e -> e.getValue().rank()));
        // Index k, when not the last, is picked with chance 0.35^k * 0.65. With three candidates
        // that gives 65%, 22.75% and 12.25%.
        int index = 0;
        while (index < candidates.size() - 1 && player.getRandom().nextDouble() < 0.35) index++;
        String guId = candidates.get(index).getKey().toString();
        GuDefinition def = candidates.get(index).getValue();
        PENDING_TARGET.put(player.getUUID(), guId);
        PacketDistributor.sendToPlayer(player,
                new OpenMinigamePayload("gu_hunt", (float) Math.min(0.9, 0.15 + def.rank() * 0.16), guId));
        return null;
    }

    /** Loose habitat check from the biome name and nearby blocks; a blank habitat matches anywhere. */
    private static boolean habitatMatches(ServerPlayer player, String habitat) {
        if (habitat == null || habitat.isBlank()) return true;
        ServerLevel level = player.serverLevel();
        BlockPos pos = player.blockPosition();
        String biome = level.getBiome(pos).getRegisteredName().toLowerCase(Locale.ROOT);
        String h = habitat.toLowerCase(Locale.ROOT);

        boolean nearWater = false, nearTrees = false;
        // Samples a 5 by 5 grid of columns two blocks apart within four blocks of the player, five
        // layers each. The horizontal loops stop early once both water and trees are found.
        for (int dx = -4; dx <= 4 && !(nearWater && nearTrees); dx += 2)
            for (int dz = -4; dz <= 4 && !(nearWater && nearTrees); dz += 2)
                for (int dy = -2; dy <= 2; dy++) {
                    BlockState s = level.getBlockState(pos.offset(dx, dy, dz));
                    // Any source fluid block sets nearWater, not just water.
                    if (s.getFluidState().isSource()) nearWater = true;
                    if (s.is(BlockTags.LOGS) || s.is(BlockTags.LEAVES)) nearTrees = true;
                }

        // Keywords are checked in this order and the first match decides, so a habitat such as
        // "forest river" is treated as a water habitat.
        if (h.contains("water") || h.contains("river") || h.contains("bank"))
            return nearWater || biome.contains("river") || biome.contains("swamp")
                    || biome.contains("ocean") || biome.contains("beach");
        if (h.contains("forest") || h.contains("wood"))
            return nearTrees || biome.contains("forest") || biome.contains("taiga")
                    || biome.contains("jungle") || biome.contains("grove");
        if (h.contains("grass") || h.contains("plain"))
            return biome.contains("plain") || biome.contains("meadow") || biome.contains("savanna")
                    || biome.contains("grass");
        // Needs open sky at the player's own block and a non-day world time.
        if (h.contains("moonlight") || h.contains("open"))
            return level.canSeeSky(pos) && !level.isDay();
        // Matches if any Animal is within the player's bounding box grown by 16 blocks.
        if (h.contains("pig") || h.contains("herd"))
            return !level.getEntitiesOfClass(Animal.class,
                    player.getBoundingBox().inflate(16)).isEmpty();
        // A habitat with none of the known keywords matches anywhere.
        return true;
    }

    /**
     * Resolves a hunt with no random roll: the Gu is caught exactly when the reported accuracy is
     * at least 0.55. As with refinement, the pending id must match the returned one.
     */
    public static void resolveHunt(ServerPlayer player, float accuracy, String guId) {
        String target = PENDING_TARGET.remove(player.getUUID());
        if (target == null || !target.equals(guId)) return;
        GuDefinition def = GuManager.get(guId);
        if (def == null) return;
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        ServerLevel level = player.serverLevel();
        if (accuracy >= 0.55F) {
            data.addGu(guId);
            level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1.0,
                    player.getZ(), 40, 0.4, 0.5, 0.4, 0.03);
            level.playSound(null, player.blockPosition(), SoundEvents.BEE_POLLINATE,
                    SoundSource.PLAYERS, 1.0F, 1.4F);
            player.sendSystemMessage(Component.literal("You net a wild " + def.name() + ".")
                    .withStyle(def.rankColor()));
        } else {
            player.sendSystemMessage(Component.literal("The Gu slips the net and is gone into the undergrowth.")
                    .withStyle(ChatFormatting.GRAY));
        }
        CultivationSync.sync(player);
    }

    // ------------------------------------------------------------ maintenance

    public static void feed(ServerPlayer player, String guId) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        GuDefinition def = GuManager.get(guId);
        // Silently ignores unknown Gu and Gu the player does not own.
        if (def == null || !data.ownsGu(guId)) return;
        Item food = itemOf(def.appetite());
        if (food == null) return;
        // consume returns true in creative mode without taking anything. Outside creative, the
        // full appetite amount must be present or nothing is taken.
        if (!consume(player, food, def.appetiteAmount())) {
            player.displayClientMessage(Component.literal(def.name() + " will only eat "
                    + prettyItem(def.appetite()) + ".").withStyle(ChatFormatting.GRAY), true);
            return;
        }
        // Each successful feeding adds 45 fullness, shown to the player as a whole-number
        // percentage.
        data.feedGu(guId, 45.0);
        player.displayClientMessage(Component.literal(String.format("%s feeds. (%.0f%%)",
                def.name(), data.guFullness(guId))).withStyle(ChatFormatting.GREEN), true);
        CultivationSync.sync(player);
    }

    /** Drain hunger for owned Gu. Called periodically, a Gu that starves dies. */
    public static void tickHunger(ServerPlayer player) {
        if (player.level().getGameTime() % STARVE_INTERVAL != 0L) return; // ~once a minute
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        if (data.getOwnedGu().isEmpty()) return;
        List<String> dead = new ArrayList<>();
        // Iterates over a copy of the keys so the owned map can change inside the loop.
        for (String id : new ArrayList<>(data.getOwnedGu().keySet())) {
            GuDefinition def = GuManager.get(id);
            if (def == null) continue;
            // Unseated Gu drain at 40% of the listed rate, so a Gu that loses 5 per minute when
            // seated loses 2 when withdrawn.
            double rate = def.hungerPerMinute() * (data.isGuEquipped(id) ? 1.0 : 0.4);
            if (data.starveGu(id, rate)) {
                dead.add(def.name());
            } else if (data.guFullness(id) < 20.0 && data.isGuEquipped(id)) {
                player.displayClientMessage(Component.literal(def.name() + " is starving.")
                        .withStyle(ChatFormatting.RED), true);
            }
        }
        for (String name : dead)
            player.sendSystemMessage(Component.literal(name + " has starved to death in your aperture.")
                    .withStyle(ChatFormatting.DARK_RED));
        // Syncs only when something died, so ordinary fullness loss is not pushed from here.
        if (!dead.isEmpty()) CultivationSync.sync(player);
    }

    /** Seat or release a Gu in the aperture, capacity-checked. */
    public static void toggleSeat(ServerPlayer player, String guId) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        GuDefinition def = GuManager.get(guId);
        if (def == null || !data.ownsGu(guId)) return;
        if (data.isGuEquipped(guId)) {
            data.setGuEquipped(guId, false);
            player.displayClientMessage(Component.literal(def.name() + " withdraws.")
                    .withStyle(ChatFormatting.GRAY), true);
        } else {
            // Seating is refused if the new Gu would overflow the aperture. For example, 6 used of
            // 8 plus a Gu of capacity 3 gives 9, which is over 8.
            int used = data.apertureUsed(GuSystem::capacityOf);
            // Artifact bonuses count toward capacity while they apply, alongside the aperture's
            // own capacity.
            int capacity = data.apertureCapacity() + ArtifactEffects.bonusGuCapacity(player);
            if (used + def.capacity() > capacity) {
                player.displayClientMessage(Component.literal(String.format(
                        "Your aperture is full (%d / %d). Withdraw something first.",
                        used, capacity)).withStyle(ChatFormatting.RED), true);
                return;
            }
            data.setGuEquipped(guId, true);
            // Seating teaches the Gu's technique; withdrawing does not unlearn it. Use is still
            // gated by canUseGuTechnique.
            data.learn(def.technique());
            player.displayClientMessage(Component.literal(def.name() + " settles into your aperture.")
                    .withStyle(def.rankColor()), true);
        }
        CultivationSync.sync(player);
    }

    /**
     * Unknown ids take no aperture space.
     */
    public static int capacityOf(String guId) {
        GuDefinition def = GuManager.get(guId);
        return def == null ? 0 : def.capacity();
    }

    // ---------------------------------------------------- technique guarding

    /** True if this technique is Gu-derived. */
    public static boolean isGuTechnique(String techniqueId) {
        return GuManager.isGuGated(techniqueId);
    }

    /**
     * A Gu-derived technique requires the matching Gu to be seated with fullness > 0;
     * a starved Gu cannot answer the call. Non-Gu techniques are unaffected.
     */
    public static boolean canUseGuTechnique(CultivatorData data, String techniqueId) {
        // Any one seated Gu with this technique and fullness above zero is enough to allow it.
        if (!isGuTechnique(techniqueId)) return true;
        for (String id : data.getEquippedGu()) {
            GuDefinition def = GuManager.get(id);
            if (def != null && def.technique().equals(techniqueId) && data.guFullness(id) > 0) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- helpers

    /** Highest Gu rank reachable at this realm, between 1 and 9. */
    public static int maxRankFor(CultivatorData data) {
        // Realm 0 maps to rank 1 and realm 12 maps to rank 9.
        return Math.max(1, Math.min(9, data.getRealm()));
    }

    private static List<String> missingMaterials(ServerPlayer player, GuDefinition def) {
        List<String> missing = new ArrayList<>();
        // parse merges repeated items, so two entries "cobweb x2" and "cobweb x3" require 5
        // cobwebs together.
        Map<Item, Integer> needed = parse(def.refineFrom());
        for (Map.Entry<Item, Integer> e : needed.entrySet())
            if (count(player, e.getKey()) < e.getValue())
                missing.add(e.getValue() + "x " + e.getKey().getDescription().getString());
        return missing;
    }

    /**
     * Called right after missingMaterials found nothing missing, so each consume here has enough
     * to take.
     */
    private static void consumeMaterials(ServerPlayer player, GuDefinition def) {
        for (Map.Entry<Item, Integer> e : parse(def.refineFrom()).entrySet())
            consume(player, e.getKey(), e.getValue());
    }

    /** Parse "minecraft:cobweb x4" lists into a counted item map. */
    private static Map<Item, Integer> parse(List<String> entries) {
        Map<Item, Integer> out = new LinkedHashMap<>();
        for (String entry : entries) {
            // Splits on an "x" with optional spaces only where a trailing count follows it.
            // "minecraft:cobweb x4" becomes ["minecraft:cobweb", "4"]. A bare id counts as one.
            String[] parts = entry.split("\\s*x\\s*(?=\\d+\\s*$)");
            Item item = itemOf(parts[0].trim());
            // Entries whose id fails to parse are skipped, so they are neither required nor
            // consumed.
            if (item == null) continue;
            int amount = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 1;
            out.merge(item, amount, Integer::sum);
        }
        return out;
    }

    private static Item itemOf(String id) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        return rl == null ? null : BuiltInRegistries.ITEM.get(rl);
    }

    private static String prettyItem(String id) {
        Item item = itemOf(id);
        // Falls back to the raw id text when it cannot be parsed.
        return item == null ? id : item.getDescription().getString();
    }

    private static int count(ServerPlayer player, Item item) {
        int total = 0;
        // Counts only the main inventory list, not armor or the offhand slot.
        for (ItemStack stack : player.getInventory().items)
            if (stack.is(item)) total += stack.getCount();
        return total;
    }

    private static boolean consume(ServerPlayer player, Item item, int amount) {
        if (player.isCreative()) return true;
        // Checking the total first means stacks are never partly drained on a shortfall.
        if (count(player, item) < amount) return false;
        int left = amount;
        // Drains matching stacks in inventory order until the amount is met.
        for (ItemStack stack : player.getInventory().items) {
            if (left <= 0) break;
            if (!stack.is(item)) continue;
            int take = Math.min(left, stack.getCount());
            stack.shrink(take);
            left -= take;
        }
        return left <= 0;
    }

    /** Consume one Gu net from the inventory. False if the player has none. */
    public static boolean consumeNet(ServerPlayer player) {
        // Takes one net from the first matching stack. Unlike consume, there is no creative
        // exemption here.
        for (ItemStack s : player.getInventory().items)
            if (s.is(ModItems.GU_NET.get())) { s.shrink(1); return true; }
        return false;
    }

    /** Return a net to the player, dropping it at their feet if the pack is full. */
    public static void refundNet(ServerPlayer player) {
        // Creative players get no refund.
        if (player.isCreative()) return;
        ItemStack net =
                new ItemStack(ModItems.GU_NET.get());
        // If the inventory cannot take the net, it is dropped at the player instead.
        if (!player.getInventory().add(net)) player.drop(net, false);
    }

    /**
     * Forgets every pending minigame, so any later response for one of them is ignored by the
     * resolve methods.
     */
    public static void clear() { PENDING_TARGET.clear(); }
}
