package dev.renlarix.sect;

import dev.renlarix.core.ModAttachments;
import dev.renlarix.cultivation.LandCalamity;
import dev.renlarix.data.CultivatorData;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Diplomacy with the great sects of the world.
 *
 * Not every sect fights. Some treat: a sect will ally with someone strong enough, and unorthodox
 * sects ask for far more strength than others. Demonic sects never treat; they only arrive.
 *
 * A neighbour can also be made an enemy, and then they come for you.
 */
public final class SectDiplomacy {
    private SectDiplomacy() {
    }

    /** Seek terms with a great sect. Returns an error, or null on success. */
    public static String treat(ServerPlayer player, WorldSect s) {
        CultivatorData d = player.getData(ModAttachments.CULTIVATOR);
        if (s.stance == WorldSect.Stance.ALLIED) {
            return "You are already allied with the " + s.name + ".";
        }
        if (s.alignment == WorldSect.Alignment.DEMONIC) {
            return "The " + s.name + " does not treat. It only arrives.";
        }
        Sect own = SectData.get(player.server).of(player.getUUID());
        // Strength is realm times 12 plus the player's own sect renown; realm 5 with renown 40
        // reads as 100.
        double yours = d.getRealm() * 12 + (own == null ? 0 : own.renown());
        double theirs = s.power;
        // unorthodox sects want to be clearly outmatched; the rest accept a near-equal
        if (s.alignment == WorldSect.Alignment.UNORTHODOX && yours < theirs * 1.4) {
            return "The " + s.name + " weighs you and finds you light. Come back stronger, or come back armed.";
        }
        // Every other sect accepts at 70% of its power, so against 100 a strength of 70 is enough.
        if (yours < theirs * 0.7) {
            return "The " + s.name + " will not ally with someone who needs allies. Their strength is "
                    + (int) theirs + "; yours reads as " + (int) yours + ".";
        }
        s.stance = WorldSect.Stance.ALLIED;
        player.sendSystemMessage(Component.literal("The " + s.name + " accepts.")
                .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));
        player.sendSystemMessage(Component.literal(
                "  They will not come for you, and their disciples will not hinder you.")
                .withStyle(ChatFormatting.GRAY));
        return null;
    }

    /** Declare war on a great sect. */
    public static String defy(ServerPlayer player, WorldSect s) {
        // War is declared without any check, replacing even an alliance, and always succeeds.
        s.stance = WorldSect.Stance.AT_WAR;
        player.sendSystemMessage(Component.literal("You send word to the " + s.name + ".")
                .withStyle(ChatFormatting.DARK_RED));
        player.sendSystemMessage(Component.literal(
                "  They have " + s.halls + " halls and " + s.disciples + " disciples. They will bring them.")
                .withStyle(ChatFormatting.GRAY));
        return null;
    }

    /** Now and then, a sect that is ready sends a calamity after the player. */
    public static void maybeChallenge(ServerLevel level, ServerPlayer player, WorldSect s) {
        if (!s.readyToChallenge()) {
            return;
        }
        // allies, and sects that merely know of you, do not attack
        if (s.stance == WorldSect.Stance.ALLIED || s.stance == WorldSect.Stance.KNOWS_OF_YOU) {
            return;
        }
        // a small chance each call
        if (level.random.nextFloat() > 0.004f) {
            return;
        }
        player.sendSystemMessage(Component.literal("The " + s.name + " is coming.")
                .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
        player.sendSystemMessage(Component.literal(
                String.format("  %d halls, %d disciples. They did not build all that to leave you alone.",
                        s.halls, s.disciples)).withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        // Calamity strength grows by one per 25 power with a cap of 9: power 100 gives 1 + 4 = 5.
        LandCalamity.begin(level, player.blockPosition(),
                Math.min(9, 1 + s.power / 25), player);
    }
}
