/*
 * Runs formation and artifact crafting in two phases. A begin method checks the profession, the
 * recipe's level, the place and the ingredients, then takes the ingredients and stores a Pending
 * entry under the player's UUID before telling the client to open a minigame. When the client
 * reports back through resolve, the entry is removed, matched against the reported context and
 * clamped. It then goes to resolveFormation or resolveArtifact, where accuracy below 0.30 is a
 * misfire and any higher score sets quality on a straight line. Ingredients are taken at begin, so
 * a failed or abandoned minigame does not give them back.
 */
package dev.renlarix.cultivation;

import dev.renlarix.ModConfigs;
import dev.renlarix.block.CraftStationBlock;
import dev.renlarix.block.FormationCoreBlockEntity;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.core.ModBlocks;
import dev.renlarix.core.ModDataComponents;
import dev.renlarix.core.ModItems;
import dev.renlarix.data.ArtifactDefinition;
import dev.renlarix.data.ArtifactManager;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.FormationDefinition;
import dev.renlarix.data.FormationManager;
import dev.renlarix.data.ProfessionType;
import dev.renlarix.item.ArtifactItem;
import dev.renlarix.network.CultivationSync;
import dev.renlarix.network.OpenMinigamePayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The craft loop. Every fabrication is an ingredient gate, a profession-level gate,
 * a client-side minigame, and a quality outcome decided by the minigame's
 * accuracy (0..1).
 */
public final class CraftSystem {
    private CraftSystem() {}

    /**
     * kind is "formation" or the artifact kind passed to beginArtifact; target is the block where
     * the formation goes and is null for artifacts.
     */
    private record Pending(String kind, String recipeId, BlockPos target) {}

    /**
     * Holds at most one entry per player, so a second begin replaces the first entry even though
     * its ingredients are already gone.
     */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();

    // ---- Formations (open-world world objects) ------------------------------------

    /** Begin laying a formation. Returns an error string, or null on success. */
    public static String beginFormation(ServerPlayer player, String formationId) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        // The gates run in a fixed order and all of them come before consume, so failing any gate
        // costs nothing.
        if (!data.hasProfession(ProfessionType.FORMATION.name())) return "You are no formation master.";
        FormationDefinition def = FormationManager.get(formationId);
        if (def == null) return "No such array.";
        int level = data.professionLevel(ProfessionType.FORMATION.name());
        if (def.minProfessionLevel() > level)
            return "That array needs formation level " + def.minProfessionLevel() + ".";
        // The work happens on the ground the player is standing on
        BlockPos target = player.blockPosition();
        // The formation core is placed at the player's feet, so that block must be replaceable
        // (air, grass and the like).
        if (!player.level().getBlockState(target).canBeReplaced())
            return "You need clear ground to lay an array.";
        if (!player.level().getBlockState(target.below()).isSolid())
            return "An array needs solid ground beneath it.";
        List<String> missing = missing(player, def.ingredients());
        if (!missing.isEmpty()) return "Missing: " + String.join(", ", missing);
        consume(player, def.ingredients());
        PENDING.put(player.getUUID(), new Pending("formation", formationId, target));
        // The formation id goes to the client as context, and resolve only accepts a report whose
        // context equals this id.
        PacketDistributor.sendToPlayer(player, new OpenMinigamePayload(
                "formation", (float) def.difficulty(), formationId));
        return null;
    }

    private static void resolveFormation(ServerPlayer player, Pending pending, double accuracy) {
        FormationDefinition def = FormationManager.get(pending.recipeId());
        if (def == null) return;
        ServerLevel level = player.serverLevel();
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        // A misfire still gives 0 or 1 base XP, with even odds, before the config multiplier.
        if (accuracy < 0.30) {
            // Misfire: materials are spent and no array forms
            level.sendParticles(ParticleTypes.SMOKE, pending.target().getX() + 0.5, pending.target().getY() + 0.5,
                    pending.target().getZ() + 0.5, 40, 0.5, 0.3, 0.5, 0.02);
            player.sendSystemMessage(Component.literal(
                    "The lines refuse to close. The array collapses as you draw it.")
                    .withStyle(ChatFormatting.RED));
            grantXp(player, ProfessionType.FORMATION, level.random.nextDouble() < 0.5 ? 1 : 0);
            return;
        }
        level.setBlockAndUpdate(pending.target(), ModBlocks.FORMATION_CORE.get().defaultBlockState());
        // establish only runs if the placed block's entity really is a FormationCoreBlockEntity.
        if (level.getBlockEntity(pending.target()) instanceof FormationCoreBlockEntity core) {
            // Example: accuracy 0.5 gives quality 0.95, so a 2400-tick array lasts (int)(2400 *
            // 0.95) = 2280 ticks.
            double quality = 0.6 + accuracy * 0.7; // 0.6..1.3
            core.establish(pending.recipeId(), (int) (def.durationTicks() * quality), quality, player.getUUID());
        }
        level.playSound(null, pending.target(), SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.2f, 1.1f);
        level.sendParticles(ParticleTypes.END_ROD, pending.target().getX() + 0.5,
                pending.target().getY() + 0.5, pending.target().getZ() + 0.5,
                80, def.radius() * 0.4, 0.2, def.radius() * 0.4, 0.01);
        player.sendSystemMessage(Component.literal(def.name() + " settles into the ground.")
                .withStyle(def.gradeColor()));
        // Base XP grows with grade, e.g. grade 2 gives 3 before the multiplier.
        grantXp(player, ProfessionType.FORMATION, 1 + def.grade());
    }

    // ---- Talismans & treasures (station + inscription minigame) -------------------

    public static String beginArtifact(ServerPlayer player, String kind, String artifactId) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        // Every kind other than "talisman" counts as refinement.
        ProfessionType prof = kind.equals("talisman") ? ProfessionType.INSCRIPTION : ProfessionType.REFINEMENT;
        if (!data.hasProfession(prof.name())) return "You do not practise " + prof.displayName + ".";
        if (!CraftStationBlock.isNear(player, prof))
            return prof == ProfessionType.INSCRIPTION
                    ? "Talismans are cut at an Inscription Table."
                    : "Treasures are forged at a Refinement Forge.";
        ArtifactDefinition def = ArtifactManager.get(artifactId);
        // The kind must match, so a treasure pattern cannot be started through the talisman path
        // or the other way round.
        if (def == null || !def.kind().equals(kind)) return "No such pattern.";
        int level = data.professionLevel(prof.name());
        if (def.minProfessionLevel() > level)
            return "That pattern needs " + prof.displayName + " level " + def.minProfessionLevel() + ".";
        List<String> missing = missing(player, def.ingredients());
        if (!missing.isEmpty()) return "Missing: " + String.join(", ", missing);
        consume(player, def.ingredients());
        PENDING.put(player.getUUID(), new Pending(kind, artifactId, null));
        PacketDistributor.sendToPlayer(player, new OpenMinigamePayload(
                kind.equals("talisman") ? "inscription" : "refinement",
                (float) def.difficulty(), artifactId));
        return null;
    }

    private static void resolveArtifact(ServerPlayer player, Pending pending, double accuracy) {
        ArtifactDefinition def = ArtifactManager.get(pending.recipeId());
        if (def == null) return;
        ServerLevel level = player.serverLevel();
        ProfessionType prof = pending.kind().equals("talisman") ? ProfessionType.INSCRIPTION : ProfessionType.REFINEMENT;
        if (accuracy < 0.30) {
            level.sendParticles(ParticleTypes.LARGE_SMOKE, player.getX(), player.getY() + 1, player.getZ(),
                    40, 0.4, 0.5, 0.4, 0.02);
            level.playSound(null, player.blockPosition(), SoundEvents.ITEM_BREAK, SoundSource.PLAYERS, 1.0f, 0.7f);
            player.sendSystemMessage(Component.literal(pending.kind().equals("talisman")
                    ? "The stroke slips and the whole inscription is void."
                    : "The material tears apart under its own imbalance.")
                    .withStyle(ChatFormatting.RED));
            grantXp(player, prof, level.random.nextDouble() < 0.5 ? 1 : 0);
            CultivationSync.sync(player);
            return;
        }
        // Example: perfect accuracy 1.0 gives quality 1.2, which the message shows as "120%
        // quality"; the lowest accepted score, 0.30, gives 0.815.
        double quality = 0.65 + accuracy * 0.55; // 0.65..1.2
        ItemStack stack = ArtifactItem.of(ModItems.ARTIFACT.get(), pending.recipeId(), quality);
        stack.set(ModDataComponents.ARTIFACT_FORGED.get(), true);
        // If the inventory has no room, the item is dropped at the player instead of being lost.
        if (!player.getInventory().add(stack)) player.drop(stack, false);
        level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1, player.getZ(),
                50, 0.4, 0.5, 0.4, 0.02);
        level.playSound(null, player.blockPosition(),
                pending.kind().equals("talisman") ? SoundEvents.AMETHYST_BLOCK_CHIME : SoundEvents.ANVIL_USE,
                SoundSource.PLAYERS, 1.0f, 1.2f);
        player.sendSystemMessage(Component.literal(String.format("%s completed at %.0f%% quality.",
                def.name(), quality * 100)).withStyle(def.gradeColor()));
        grantXp(player, prof, 1 + def.grade());
        CultivationSync.sync(player);
    }

    /** Minigame resolution arrives from the client. */
    public static void resolve(ServerPlayer player, String trialKind, float accuracy, String context) {
        // The entry is removed before the context check, so a report with the wrong context still
        // throws away the pending craft.
        Pending pending = PENDING.remove(player.getUUID());
        if (pending == null || !pending.recipeId().equals(context)) return;
        // Accuracy is clamped to 0..1 whatever the client sends, so quality stays in the ranges
        // shown in the resolvers.
        double acc = Math.max(0, Math.min(1, accuracy));
        if (pending.kind().equals("formation")) resolveFormation(player, pending, acc);
        else resolveArtifact(player, pending, acc);
        CultivationSync.sync(player);
    }

    // ---- shared helpers -----------------------------------------------------------

    private static void grantXp(ServerPlayer player, ProfessionType prof, int xp) {
        // The multiplier is applied and then rounded, so small grants can vanish. Example: 1 XP at
        // 0.4 rounds to 0 and nothing is recorded, while 3 XP at 1.5 gives 4.5, which rounds to 5.
        xp = (int) Math.round(xp * ModConfigs.PROFESSION_XP_MULTIPLIER.get());
        if (xp <= 0) return;
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        // A true result from addProfessionXp announces the tier name for the level read right
        // after the grant.
        if (data.addProfessionXp(prof.name(), xp)) {
            int lv = data.professionLevel(prof.name());
            player.sendSystemMessage(Component.literal(prof.displayName + " deepens: "
                    + ProfessionType.tierName(lv))
                    .withStyle(prof.color, ChatFormatting.BOLD));
        }
    }

    private static Map<Item, Integer> parse(List<String> entries) {
        Map<Item, Integer> out = new LinkedHashMap<>();
        for (String entry : entries) {
            // Splits "namespace:id x N" on an x with optional spaces around it, only where the x is
            // followed by the trailing count, so an x inside the id is kept.
            String[] parts = entry.split("\\s*x\\s*(?=\\d+\\s*$)");
            ResourceLocation rl = ResourceLocation.tryParse(parts[0].trim());
            // Entries whose id cannot be parsed are skipped quietly instead of failing the whole
            // recipe.
            if (rl == null) continue;
            Item item = BuiltInRegistries.ITEM.get(rl);
            if (item == null) continue;
            // Repeated items add up, so "a x 2" and "a x 3" need 5. The LinkedHashMap keeps the
            // recipe's order for the "Missing" message.
            out.merge(item, parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 1, Integer::sum);
        }
        return out;
    }

    private static List<String> missing(ServerPlayer player, List<String> ingredients) {
        List<String> missing = new ArrayList<>();
        parse(ingredients).forEach((item, need) -> {
            int have = 0;
            // Only the main inventory list is counted, so armour and offhand stacks do not cover a
            // need.
            for (ItemStack s : player.getInventory().items)
                if (s.is(item)) have += s.getCount();
            // Each shortfall is shown with the full required count, for example "3x Iron Ingot",
            // not just the number still lacking.
            if (have < need) missing.add(need + "x " + item.getDescription().getString());
        });
        return missing;
    }

    private static void consume(ServerPlayer player, List<String> ingredients) {
        // Creative players keep their items, but missing has already made sure they hold them.
        if (player.isCreative()) return;
        parse(ingredients).forEach((item, need) -> {
            int left = need;
            for (ItemStack s : player.getInventory().items) {
                // Items come out of the earliest slots first, and the loop stops once the need is
                // met, so later stacks are left untouched.
                if (left <= 0) break;
                if (!s.is(item)) continue;
                int take = Math.min(left, s.getCount());
                s.shrink(take);
                left -= take;
            }
        });
    }

    public static void clear() {
        // Throws away every pending craft without giving back the ingredients already taken.
        PENDING.clear();
    }
}
