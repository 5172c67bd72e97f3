package dev.renlarix.cultivation;

import dev.renlarix.advancement.SfTriggers;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.core.ModEffects;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.network.CultivationSync;
import dev.renlarix.sect.Sect;
import dev.renlarix.sect.SectData;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Voice transmission: private whispers carried by divine sense, sect-wide broadcasts, and
 * messages sent through a jade slip.
 */
public final class SoundTransmission {

    /** Voice range as a multiple of divine sense range. */
    public static final double RANGE_MULTIPLIER = 4.0;

    /** Essence cost of a whisper; a sect broadcast costs twice this. */
    public static final double COST = 6.0;

    /** A community channel needs Divine Sense; a one-to-one whisper does not. */
    public static final int SECT_CHANNEL_SOUL_STAGE = 3;

    private SoundTransmission() {}

    /** How far the voice carries, in blocks. Derived from Divine Sense, not special-cased. */
    public static double range(CultivatorData data) {
        // A divine sense range of zero gives zero reach, and whisper refuses in that case.
        return DivineSense.range(data) * RANGE_MULTIPLIER;
    }

    /**
     * Sends a private voice to one cultivator in the same dimension and within reach. A fractured
     * soul halves the reach. Returns a reason string on failure, or null once sent.
     */
    public static String whisper(ServerPlayer sender, ServerPlayer target, String message) {
        if (target == sender) return "You are already listening.";
        CultivatorData data = sender.getData(ModAttachments.CULTIVATOR);
        if (sender.hasEffect(ModEffects.MERIDIAN_SEAL)) return "Your meridians are sealed. Nothing leaves you.";

        double reach = range(data);
        // Halved before the zero check, so a fractured soul shrinks reach but cannot make a
        // positive reach zero.
        if (sender.hasEffect(ModEffects.SOUL_FRACTURE)) reach *= 0.5;
        if (reach <= 0.0) return "Your soul is dormant. Temper it, or write on a Jade Slip instead.";

        boolean sameDimension = sender.level().dimension().equals(target.level().dimension());
        // Squared distances avoid a square root. The reach is non-negative here, so squaring keeps
        // the order.
        if (!sameDimension || sender.distanceToSqr(target) > reach * reach) {
            return "They are beyond your reach.";
        }
        if (data.getEssence() < COST) return "Not enough essence to carry a voice that far.";

        data.addEssence(-COST);
        SfTriggers.fire(sender, "transmission", 1);
        deliver(sender, target, message);
        CultivationSync.sync(sender);
        return null;
    }

    /**
     * Broadcasts to every online sect member in the sender's dimension. Returns a reason string
     * on failure or when no other member heard it, otherwise null.
     */
    public static String toSect(ServerPlayer sender, String message) {
        CultivatorData data = sender.getData(ModAttachments.CULTIVATOR);
        if (sender.hasEffect(ModEffects.MERIDIAN_SEAL)) return "Your meridians are sealed. Nothing leaves you.";
        if (data.getSoulStage() < SECT_CHANNEL_SOUL_STAGE) {
            return "Reaching a whole sect at once needs a Divine Sense soul.";
        }
        Sect sect = SectData.get(sender.server).of(sender.getUUID());
        if (sect == null) return "You belong to no sect.";
        if (data.getEssence() < COST * 2.0) return "Not enough essence.";
        // The broadcast is paid for before delivery, even if nobody else turns out to be in range.
        data.addEssence(-COST * 2.0);

        Component line = Component.literal("[" + sect.name() + "] ")
                .withStyle(ChatFormatting.GOLD)
                .append(Component.literal(sender.getGameProfile().getName() + ": ")
                        .withStyle(ChatFormatting.DARK_AQUA))
                .append(Component.literal(message).withStyle(ChatFormatting.WHITE));

        int reached = 0;
        for (UUID uuid : sect.members().keySet()) {
            ServerPlayer member = sender.server.getPlayerList().getPlayer(uuid);
            // Offline members and members in other dimensions are skipped without counting.
            if (member == null || !member.level().dimension().equals(sender.level().dimension())) continue;
            member.sendSystemMessage(line);
            reached++;
        }
        sender.serverLevel().playSound(null, sender.blockPosition(),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.4f, 1.9f);
        CultivationSync.sync(sender);
        // The sender is a member too, so someone else heard only if more than one was reached.
        return reached > 1 ? null : "Nobody of the sect is near enough to hear.";
    }

    /** How far a jade slip's voice can travel, in blocks. */
    private static final double SLIP_RANGE = 128.0;

    /**
     * Sends a message through a jade slip: no essence or soul needed, but only within
     * {@link #SLIP_RANGE} blocks in the same dimension.
     */
    public static String viaSlip(ServerPlayer sender, ServerPlayer target, String message) {
        if (target == sender) return "You are already listening.";
        boolean sameDimension = sender.level().dimension().equals(target.level().dimension());
        // 128 blocks, compared squared to 16384.
        if (!sameDimension || sender.distanceToSqr(target) > SLIP_RANGE * SLIP_RANGE) {
            return "The slip cannot reach that far.";
        }
        // A slip costs nothing and fires no trigger, so the sender needs no sync.
        deliver(sender, target, message);
        return null;
    }

    private static void deliver(ServerPlayer sender, ServerPlayer target, String message) {
        Style voice = Style.EMPTY.withColor(TextColor.fromRgb(0xB48CE6)).withItalic(true);
        target.sendSystemMessage(Component.literal("A voice reaches you: ").withStyle(voice)
                .append(Component.literal(message).withStyle(
                        Style.EMPTY.withColor(TextColor.fromRgb(0xE8E2D4)))));
        target.sendSystemMessage(Component.literal("  — " + sender.getGameProfile().getName())
                .withStyle(ChatFormatting.DARK_GRAY));
        sender.sendSystemMessage(Component.literal("You send to "
                        + target.getGameProfile().getName() + ": ").withStyle(voice)
                .append(Component.literal(message).withStyle(ChatFormatting.GRAY)));
        target.serverLevel().playSound(null, target.blockPosition(),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.35f, 2.0f);
    }
}
