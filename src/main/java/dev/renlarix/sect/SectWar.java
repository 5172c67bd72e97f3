package dev.renlarix.sect;

import dev.renlarix.cultivation.KarmaSystem;
import dev.renlarix.entity.DiscipleEntity;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Force, and the repair of it.
 *
 * <p>Kills on a rival's own grounds are what move a war. When one side's score
 * leads the other's by a real margin, the loser is broken and loses renown.
 */
public final class SectWar {

    private SectWar() {}

    /** Score lead at which the losing sect is broken. */
    public static final int VICTORY_MARGIN = 30;
    /** Battle score each kill is worth. */
    public static final int KILL_MEMBER = 5;
    public static final int KILL_DISCIPLE = 2;
    /** Renown lost when a sect is broken. */
    public static final int LOSER_RENOWN_LOSS = 60;

    /** Formal war. Only the founder may declare; it costs the declarer karma. */
    public static String declare(net.minecraft.server.level.ServerPlayer player, String targetName) {
        SectData data = SectData.get(player.server);
        Sect mine = data.of(player.getUUID());
        if (mine == null) return "You belong to no sect.";
        Sect.Rank rank = mine.rankOf(player.getUUID());
        // canDisband serves as the founder-only test for war as well as for disbanding.
        if (rank == null || !rank.canDisband()) return "Only the founder may declare war.";
        Sect target = data.byName(targetName);
        if (target == null) return "No sect by that name.";
        if (target.id().equals(mine.id())) return "You cannot war yourself.";
        if (mine.atWarWith(target.id())) return "You are already at war with the " + target.name() + ".";
        // You cannot start war casually: a reputation requirement.
        if (mine.renown() < 40) return "A sect of renown 40 or more may declare war. Yours is not.";

        // War is recorded on both sides, so atWarWith holds from either direction, which onKill
        // and sue rely on.
        mine.declareWar(target.id());
        target.declareWar(mine.id());
        data.dirty();
        player.server.getPlayerList().broadcastSystemMessage(Component.literal(
                "The " + mine.name() + " declares war on the " + target.name() + ".")
                .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD), false);
        player.server.getPlayerList().broadcastSystemMessage(Component.literal(
                "  Blood spilled on a rival's own grounds decides it.")
                .withStyle(ChatFormatting.GRAY), false);
        // The karma cost is paid only after war has actually been declared; every earlier refusal
        // returns before this line.
        KarmaSystem.add(player, 5.0, "Starting a war is not done quietly.");
        return null;
    }

    /** Called for every kill. Credits the battle if it matters. */
    public static void onKill(MinecraftServer server, net.minecraft.world.entity.LivingEntity victim,
                              net.minecraft.server.level.ServerPlayer killer) {
        if (killer == null) return;
        SectData data = SectData.get(server);
        Sect attackers = data.of(killer.getUUID());
        if (attackers == null) return;

        Sect defenders;
        int worth;
        // Player victims are worth KILL_MEMBER and disciples KILL_DISCIPLE. Any other entity, or a
        // disciple with no sect, gives no score.
        if (victim instanceof ServerPlayer vp) {
            defenders = data.of(vp.getUUID());
            worth = KILL_MEMBER;
        } else if (victim instanceof DiscipleEntity disciple && disciple.getSectId() != null) {
            defenders = data.byId(disciple.getSectId());
            worth = KILL_DISCIPLE;
        } else return;

        // Killing a member of your own sect, or someone in no sect, never scores.
        if (defenders == null || defenders.id().equals(attackers.id())) return;
        if (!attackers.atWarWith(defenders.id())) return;

        // Only blood spilled on the defenders' own grounds counts.
        Sect ground = data.territoryAt(victim.level(), victim.blockPosition());
        // Territory is judged at the victim's position, not the killer's, so a kill made from
        // outside the rival's grounds still counts.
        if (ground == null || !ground.id().equals(defenders.id())) return;

        attackers.addWarScore(defenders.id(), worth);
        data.dirty();

        // Each sect keeps its own score against the other. The lead is computed from the
        // attacker's side only, so only a kill can end the war, e.g. 35 against 5 reaches the
        // margin of 30.
        int score = attackers.wars().getOrDefault(defenders.id(), 0);
        int against = defenders.wars().getOrDefault(attackers.id(), 0);
        announce(server, attackers, defenders, score, against);

        if (score - against >= VICTORY_MARGIN) resolve(server, attackers, defenders);
    }

    private static void announce(MinecraftServer server, Sect a, Sect b, int aScore, int bScore) {
        Component line = Component.literal(String.format("%s %d — %d %s",
                a.name(), aScore, bScore, b.name())).withStyle(ChatFormatting.DARK_RED);
        // Only online members hear the score. Offline ids return null and are skipped.
        for (UUID id : a.members().keySet()) {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p != null) p.sendSystemMessage(line);
        }
        for (UUID id : b.members().keySet()) {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p != null) p.sendSystemMessage(line);
        }
    }

    /** The margin has been reached. The loser is broken and the war ends. */
    private static void resolve(MinecraftServer server, Sect winner, Sect loser) {
        SectData data = SectData.get(server);
        // The radius is read before any changes so the broadcast can show it before and after.
        // Nothing shown here changes the radius, so the two numbers may be the same.
        int before = loser.radius();

        loser.addRenown(-LOSER_RENOWN_LOSS);
        winner.addRenown(30);

        // The war ends for both sides.
        winner.endWar(loser.id());
        loser.endWar(winner.id());
        data.dirty();

        server.getPlayerList().broadcastSystemMessage(Component.literal(
                "The " + winner.name() + " breaks the " + loser.name() + ".")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
        server.getPlayerList().broadcastSystemMessage(Component.literal(
                String.format("  Their grounds fall from %d to %d blocks.", before, loser.radius()))
                .withStyle(ChatFormatting.GRAY), false);
    }

    /**
     * Yielding is allowed, and costs renown. Only the founder may sue for peace.
     */
    public static String sue(net.minecraft.server.level.ServerPlayer player, String targetName) {
        SectData data = SectData.get(player.server);
        Sect mine = data.of(player.getUUID());
        if (mine == null) return "You belong to no sect.";
        Sect.Rank rank = mine.rankOf(player.getUUID());
        if (rank == null || !rank.canDisband()) return "Only the founder may sue for peace.";
        Sect target = data.byName(targetName);
        if (target == null || !mine.atWarWith(target.id())) return "You are not at war with them.";
        // Suing costs 15 renown, well below the 60 lost by a sect that is broken.
        mine.addRenown(-15);
        mine.endWar(target.id());
        target.endWar(mine.id());
        data.dirty();
        player.server.getPlayerList().broadcastSystemMessage(Component.literal(
                "The " + mine.name() + " sues the " + target.name() + " for peace.")
                .withStyle(ChatFormatting.GRAY), false);
        return null;
    }
}
