/*
 * Runs a timed awakening ritual for one player at a time. beginRitual claims the altar, and the
 * static tick advances the ritual on both sides. The client side only draws a spiral of particles
 * that tightens and rises as the countdown falls. The server side counts down, aborts if the
 * player leaves reach, and on completion rolls aptitude and physique for the player and applies
 * them. Qi density and spirit vein bonus are merged into one capped value, and that value feeds
 * both rolls.
 */
package dev.renlarix.block;

import dev.renlarix.core.ModAttachments;
import dev.renlarix.core.ModBlockEntities;
import dev.renlarix.cultivation.CultivationAttributes;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.PhysiqueDefinition;
import dev.renlarix.data.PhysiqueManager;
import dev.renlarix.network.CultivationSync;
import dev.renlarix.world.QiDensity;
import dev.renlarix.world.SpiritVeinTracker;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds a short 6-second channeling ritual. The qi density at the altar and any spirit vein
 * bonus there both raise the aptitude roll.
 */
public class AwakeningAltarBlockEntity extends BlockEntity {
    /**
     * This is 120 ticks. With the pre-decrement in tick, completion comes on the 120th server tick
     * after beginRitual.
     */
    public static final int RITUAL_TICKS = 40 * 3; // 6 seconds
    /**
     * The distance is in blocks. tick compares it squared, so the player must stay within a
     * squared distance of 16.
     */
    private static final double LEASH = 4.0;

    /**
     * Null while idle, and it doubles as the busy flag that both beginRitual and tick check.
     */
    private UUID ritualPlayer;
    private int ticksRemaining;

    public AwakeningAltarBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.AWAKENING_ALTAR.get(), pos, state);
    }

    /** Returns null on success, otherwise an error message. */
    public String beginRitual(Player player) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        // The open-aperture check runs first, so a player whose aperture is already open gets that
        // message even when the altar is busy.
        if (data.isApertureOpened()) return "Your aperture is already open.";
        if (ritualPlayer != null) return "The altar is already channeling.";

        ritualPlayer = player.getUUID();
        // Claiming the altar always restarts the countdown at its full length.
        ticksRemaining = RITUAL_TICKS;
        if (level != null) {
            // A null player argument sends the sound to everyone nearby. The message goes to the
            // action bar because of the true flag.
            level.playSound(null, worldPosition, SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 1f, 0.7f);
            player.displayClientMessage(Component.literal("The altar draws in the surrounding qi. Stay close...")
                    .withStyle(ChatFormatting.AQUA), true);
        }
        return null;
    }

    public static void tick(Level level, BlockPos pos, BlockState state, AwakeningAltarBlockEntity altar) {
        if (altar.ritualPlayer == null) return;
        // The player is looked up again each tick, so logging off or leaving this level gives null
        // and aborts. Distance is measured from the centre of the block's base.
        Player player = level.getPlayerByUUID(altar.ritualPlayer);
        if (player == null || player.distanceToSqr(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5) > LEASH * LEASH) {
            altar.abort(level, pos, player);
            return;
        }

        if (level.isClientSide) {
            // Progress runs from 0 to 1 as ticks fall. With 60 of 120 left, progress is 0.5, the
            // radius is 1.6*0.5+0.2 = 1.0 and the particle sits 1.6 above the block. Over the
            // ritual the spiral shrinks from 1.8 to 0.2 blocks across.
            double progress = 1.0 - (double) altar.ticksRemaining / RITUAL_TICKS;
            double angle = level.getGameTime() * 0.35;
            double r = 1.6 * (1.0 - progress) + 0.2;
            level.addParticle(ParticleTypes.ENCHANT, pos.getX() + 0.5 + Math.cos(angle) * r,
                    pos.getY() + 1.1 + progress,
                    pos.getZ() + 0.5 + Math.sin(angle) * r, 0, -0.05, 0);
            // Returning here keeps the countdown and completion on the server only.
            return;
        }

        if (--altar.ticksRemaining > 0) return;

        // Completion — the world may answer for you.
        float qi = QiDensity.at(level, pos);
        float vein = SpiritVeinTracker.bonusAt(level, pos);
        // The vein bonus counts at half weight, and the sum is capped at 1. For example, qi 0.6
        // with vein 0.5 gives 0.85, while qi 0.9 with vein 0.4 gives 1.1, clipped to 1.0.
        double effectiveQi = Math.min(1.0, qi + vein * 0.5);

        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        CultivatorData.Aptitude rolled = CultivatorData.Aptitude.roll(player.getRandom(), effectiveQi);
        // Aptitude and physique are both written to the attachment before the sync below, so the
        // client receives them together.
        data.openAperture(rolled);

        // Body forging on Awakening: the world rolls a physique.
        String physique = PhysiqueManager.roll(player.getRandom(), effectiveQi);
        data.setPhysiqueId(physique);

        if (player instanceof ServerPlayer sp) {
            CultivationSync.sync(sp);
            sp.sendSystemMessage(Component.literal(
                    "Your aperture tears open. Aptitude: " + rolled.getSerializedName().toUpperCase()
                            + " (qi here: " + QiDensity.describe(qi) + ")")
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
            PhysiqueDefinition def = PhysiqueManager.get(physique);
            // The physique lines are skipped when the rolled id has no definition.
            if (def != null) {
                sp.sendSystemMessage(Component.literal(
                        def.rarityName() + " physique: " + def.name())
                        .withStyle(def.colour(), ChatFormatting.BOLD));
                sp.sendSystemMessage(Component.literal("  " + def.description())
                        .withStyle(ChatFormatting.GRAY));
            }
            // Attributes are applied only after the physique is set, so they reflect the new
            // rolls.
            CultivationAttributes.apply(sp);
        }
        if (level instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.END_ROD, pos.getX() + 0.5, pos.getY() + 1.2, pos.getZ() + 0.5,
                    90, 0.4, 0.6, 0.4, 0.25);
            sl.playSound(null, pos, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.2f, 1.1f);
        }
        // Clearing the player frees the altar. ticksRemaining is already zero here.
        altar.ritualPlayer = null;
        altar.setChanged();
    }

    /**
     * tick can reach this before its side check, so it runs on either side. Both sides reset their
     * fields, but only the server plays the sound and sends the message, and the message is
     * skipped when the player is gone.
     */
    private void abort(Level level, BlockPos pos, Player player) {
        ritualPlayer = null;
        ticksRemaining = 0;
        if (!level.isClientSide) {
            level.playSound(null, pos, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.8f, 0.8f);
            if (player != null) player.displayClientMessage(
                    Component.literal("The ritual disperses.").withStyle(ChatFormatting.GRAY), true);
        }
        setChanged();
    }
}
