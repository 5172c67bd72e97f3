package dev.renlarix.cultivation;

import dev.renlarix.advancement.SfTriggers;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.core.ModParticles;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.FusionDefinition;
import dev.renlarix.data.FusionManager;
import dev.renlarix.data.TechniqueDefinition;
import dev.renlarix.data.TechniqueManager;
import dev.renlarix.network.CultivationSync;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Fusion Techniques — recipe-driven technique merging.
 *
 * <p>Inputs, essence cost, and required mastery are data.
 * The result is not an average: it is its own registered
 * definition and is learned/counted separately.
 */
public final class TechniqueFusion {

    private TechniqueFusion() {}

    /**
     * @return null once the merging was attempted (whether it succeeded or
     * failed), otherwise the player-facing reason it was refused.
     */
    public static String attempt(ServerPlayer player, String fusionId) {
        // Checks run in a fixed order, and the first failing one names the refusal. Every refusal
        // returns before any essence is spent.
        FusionDefinition fusion = FusionManager.get(fusionId);
        if (fusion == null) return "No such merging is known.";

        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        TechniqueDefinition result = TechniqueManager.get(fusion.result());
        if (result == null) return "The merged art does not exist in this world.";
        if (data.knows(fusion.result())) return "You already know what these become.";

        // Requirements — every failure names itself.
        for (String input : fusion.inputs()) {
            TechniqueDefinition def = TechniqueManager.get(input);
            String name = def == null ? input : def.name();
            if (!data.knows(input)) return "You do not know " + name + ".";
            int tier = TechniqueDefinition.masteryTier(data.usesOf(input));
            // Mastery is derived from the use count of each input, so all inputs must reach the
            // recipe's minimum tier, not just one.
            if (tier < fusion.minMastery())
                return name + " is only at " + TechniqueDefinition.masteryName(tier)
                        + ". Merging needs " + TechniqueDefinition.masteryName(fusion.minMastery()) + ".";
        }
        if (data.getRealm() < result.minRealm())
            return result.name() + " is beyond your realm.";
        // A zero or negative cost skips the essence check entirely. This message rounds the cost
        // to a whole number.
        if (fusion.essenceCost() > 0 && data.getEssence() < fusion.essenceCost())
            return "Merging costs " + String.format("%.0f", fusion.essenceCost()) + " essence.";

        // An input still hurt from a failed merging refuses the attempt before
        // any essence is spent.
        long now = player.level().getGameTime();
        // This check comes after the essence check but still before any spending, so an injured
        // input costs nothing.
        for (String input : fusion.inputs()) {
            if (data.isArtInjured(input, now)) {
                TechniqueDefinition def = TechniqueManager.get(input);
                return (def == null ? input : def.name()) + " is still hurt from a failed merging. Give it time.";
            }
        }

        // Consume the price.
        if (fusion.essenceCost() > 0) data.addEssence(-fusion.essenceCost());

        // A failed roll is handed to FusionRisk; the essence stays spent.
        if (player.getRandom().nextDouble() > FusionRisk.successChance(data, fusion, result)) {
            // The failure path syncs and returns null, the same as success, so callers cannot tell
            // the two apart from the return value.
            FusionRisk.onFailure(player, data, fusion, result, now);
            level(player).playSound(null, player.blockPosition(),
                    SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.PLAYERS, 1.4f, 0.5f);
            CultivationSync.sync(player);
            return null;
        }

        // Replace inputs with result: forget their uses and clear them from
        // every equipped slot.
        for (String input : fusion.inputs()) {
            // An input's uses are removed, so relearning it later would start from zero mastery.
            data.getTechniqueUses().remove(input);
            // Slots 0 to 3 are scanned. A cleared slot holds the empty string rather than null,
            // which the equals check above relies on.
            for (int slot = 0; slot < 4; slot++) {
                if (data.equippedAt(slot).equals(input)) data.equip(slot, "");
            }
        }
        data.learn(fusion.result());
        // The merged art starts at the uses threshold of mastery tier 2.
        data.getTechniqueUses().put(fusion.result(), TechniqueDefinition.MASTERY_THRESHOLDS[2]);

        ServerLevel level = player.serverLevel();
        level.sendParticles(ParticleTypes.END_ROD,
                player.getX(), player.getY() + 1.0, player.getZ(), 140, 0.5, 1.0, 0.5, 0.35);
        level.sendParticles(ModParticles.QI_MOTE.get(),
                player.getX(), player.getY() + 1.0, player.getZ(), 80, 0.6, 1.0, 0.6, 0.05);
        level.playSound(null, player.blockPosition(),
                SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.4f, 0.7f);
        player.sendSystemMessage(Component.literal("The two arts fold into one: " + result.name())
                .withStyle(result.gradeColor(), ChatFormatting.BOLD));
        // The message hard-codes tier 2, which must match the threshold index used above.
        player.sendSystemMessage(Component.literal("  What you knew is gone. What it became begins at "
                + TechniqueDefinition.masteryName(2) + ".").withStyle(ChatFormatting.GRAY));

        data.addFusion();
        SfTriggers.fire(player, "fusion", 1);
        KarmaSystem.add(player, 2.0, "Merging arts is not a quiet act.");
        CultivationSync.sync(player);
        return null;
    }

    private static ServerLevel level(ServerPlayer player) {
        return player.serverLevel();
    }
}
