package dev.renlarix.sect;

import dev.renlarix.entity.DiscipleEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * A siege is a committed war made of standing there.
 *
 * It is called at the rival sect's hall by an Elder of a sect at war with it, and it
 * runs for five minutes. Attackers, defenders and their disciples near the hall push
 * its progress up or down each second; if the progress fills, the hall is stormed, and
 * if the time runs out first, it holds.
 *
 * The progress decays when no attacker is there. A siege is not something you can
 * begin, get bored of, and resume — the moment the attackers leave the hall, they
 * start losing ground.
 */
public final class SectSiege {
    private SectSiege() {}

    /**
     * Five minutes at 20 ticks a second: 6000 ticks.
     */
    public static final int DURATION_TICKS = 20 * 60 * 5;
    public static final double CONTEST_RADIUS = 16;
    public static final double PROGRESS_TARGET = 100;

    /** Per second, per cultivator present. Defenders count for more. */
    public static final double ATTACKER_RATE = 1.0;
    public static final double DEFENDER_RATE = 1.4;
    /** A sect's disciples hold the hall even when its masters are away. */
    public static final double DISCIPLE_RATE = 0.4;
    /** How much of the margin between the sides becomes progress each second. */
    public static final double CONVERSION = 0.8;

    public record Siege(UUID attackerSect, UUID defenderSect, BlockPos hall, String dimension,
                        double progress, int ticksLeft, int lastReport) {}

    /**
     * Keyed by the defending sect, so a hall can face only one siege at a time, while one attacker
     * may press several.
     */
    private static final Map<UUID, Siege> ACTIVE = new HashMap<>();          // defender -> siege
    /**
     * Holds the game time until which the attacking sect may not begin another siege.
     */
    private static final Map<UUID, Long> COOLDOWN = new HashMap<>();         // attacker -> unfit-to-besiege until

    /**
     * The siege is called at the rival hall, by an Elder of the attacking sect, while
     * already standing in it. Returns null on success, otherwise the reason.
     */
    public static String begin(ServerPlayer player) {
        SectData data = SectData.get(player.server);
        Sect attackers = data.of(player.getUUID());
        if (attackers == null) return "You belong to no sect.";
        Sect.Rank rank = attackers.rankOf(player.getUUID());
        // The Elder check is canRecruit; any rank that may recruit may call a siege.
        if (rank == null || !rank.canRecruit()) return "Only an Elder may call a siege.";

        Sect defenders = data.territoryAt(player.level(), player.blockPosition());
        if (defenders == null || defenders.id().equals(attackers.id()))
            return "You are not standing on a rival's grounds.";
        if (!attackers.atWarWith(defenders.id()))
            return "You are not at war with the " + defenders.name() + ".";
        if (ACTIVE.containsKey(defenders.id())) return "Their hall is already under siege.";

        long now = player.level().getGameTime();
        Long ready = COOLDOWN.get(attackers.id());
        if (ready != null && now < ready) return "Your sect is not ready to press another siege yet.";
        // The caller must stand within 16 blocks of the hall, measured as squared distance against
        // 256.
        if (player.blockPosition().distSqr(defenders.hall()) > CONTEST_RADIUS * CONTEST_RADIUS)
            return "A siege is called at the hall itself, not from the edge of the grounds.";

        ACTIVE.put(defenders.id(), new Siege(attackers.id(), defenders.id(),
                defenders.hall(), defenders.dimension(), 0, DURATION_TICKS, 0));

        broadcast(player.server, attackers, defenders, net.minecraft.network.chat.Component
                .literal("The " + attackers.name() + " lays siege to the " + defenders.name() + "'s hall.")
                .withStyle(net.minecraft.ChatFormatting.DARK_RED, net.minecraft.ChatFormatting.BOLD));
        broadcast(player.server, attackers, defenders, net.minecraft.network.chat.Component
                .literal("  Hold the hall for five minutes. Defenders count for more.")
                .withStyle(net.minecraft.ChatFormatting.GRAY));
        player.serverLevel().playSound(null, defenders.hall(),
                net.minecraft.sounds.SoundEvents.RAID_HORN.value(),
                net.minecraft.sounds.SoundSource.HOSTILE, 4f, 0.7f);
        return null;
    }

    public static void tick(MinecraftServer server) {
        if (ACTIVE.isEmpty()) return;
        SectData data = SectData.get(server);
        List<UUID> finished = new ArrayList<>();

        // Iterates a copy because ACTIVE is written within the loop and also by stormed and held.
        for (Map.Entry<UUID, Siege> entry : new ArrayList<>(ACTIVE.entrySet())) {
            Siege s = entry.getValue();
            Sect attackers = data.byId(s.attackerSect());
            Sect defenders = data.byId(s.defenderSect());
            // A siege whose sect has vanished, or whose level cannot be found, is dropped without
            // any outcome.
            if (attackers == null || defenders == null) { finished.add(entry.getKey()); continue; }

            ServerLevel level = levelFor(server, s.dimension());
            if (level == null) { finished.add(entry.getKey()); continue; }

            double atk = 0, def = 0;
            net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(s.hall()).inflate(CONTEST_RADIUS);
            // Players are counted inside a box, not a sphere, so corners reach about 22 blocks.
            for (ServerPlayer p : level.getPlayers(x -> box.contains(x.position()))) {
                // A player in both sects counts only as an attacker.
                if (attackers.isMember(p.getUUID())) atk += ATTACKER_RATE;
                else if (defenders.isMember(p.getUUID())) def += DEFENDER_RATE;
            }
            for (DiscipleEntity d : level.getEntitiesOfClass(DiscipleEntity.class, box)) {
                if (d.getSectId() == null) continue;
                if (d.getSectId().equals(defenders.id())) def += DISCIPLE_RATE;
                else if (d.getSectId().equals(attackers.id())) atk += DISCIPLE_RATE * 0.6;
            }

            double progress = s.progress();
            // The margin is scaled by CONVERSION. Two attackers against one defender and one
            // disciple gives (2 - 1.8) * 0.8 = 0.16 a second.
            if (atk > 0) progress += (atk - def) * CONVERSION;
            else progress -= ATTACKER_RATE;             // an empty hall cannot be held
            progress = Math.max(0, Math.min(PROGRESS_TARGET, progress));

            // Each call takes 20 ticks off, so tick is expected to run once a second.
            int ticksLeft = s.ticksLeft() - 20;
            int lastReport = s.lastReport();
            dev.renlarix.cultivation.TechniqueVfx.ring(level,
                    Vec3.atCenterOf(s.hall()).add(0, 0.6, 0), CONTEST_RADIUS,
                    dev.renlarix.cultivation.PathPalette.of("slaughter"),
                    1.0f + (float)(progress / PROGRESS_TARGET) * 1.6f);
            // A report is sent each time progress enters a new quarter, up or down; falling below
            // 25 sends nothing and leaves lastReport unchanged.
            int band = (int)(progress / 25);
            if (band != lastReport && band > 0) {
                lastReport = band;
                broadcast(server, attackers, defenders, net.minecraft.network.chat.Component
                        .literal(String.format("The hall stands at %.0f%%.", progress))
                        .withStyle(net.minecraft.ChatFormatting.DARK_RED));
            }

            // Storming is checked before time running out, so reaching 100 on the last second
            // still takes the hall.
            if (progress >= PROGRESS_TARGET) {
                stormed(server, data, attackers, defenders);
                finished.add(entry.getKey());
            } else if (ticksLeft <= 0) {
                held(server, data, attackers, defenders);
                finished.add(entry.getKey());
            } else {
                ACTIVE.put(entry.getKey(), new Siege(s.attackerSect(), s.defenderSect(),
                        s.hall(), s.dimension(), progress, ticksLeft, lastReport));
                pushSectState(server, attackers, defenders);
            }
        }
        finished.forEach(ACTIVE::remove);
    }

    private static void stormed(MinecraftServer server, SectData data, Sect attackers, Sect defenders) {
        attackers.addWarScore(defenders.id(), 25);
        // The radius is read before renown falls, for the before-and-after message.
        int before = defenders.radius();
        defenders.addRenown(-40);
        attackers.addRenown(20);
        data.dirty();
        server.getPlayerList().broadcastSystemMessage(net.minecraft.network.chat.Component
                .literal("The " + defenders.name() + "'s hall is taken by the " + attackers.name() + ".")
                .withStyle(net.minecraft.ChatFormatting.DARK_RED, net.minecraft.ChatFormatting.BOLD), false);
        server.getPlayerList().broadcastSystemMessage(net.minecraft.network.chat.Component
                .literal(String.format("  Their grounds fall from %d to %d blocks.", before, defenders.radius()))
                .withStyle(net.minecraft.ChatFormatting.GRAY), false);
        for (UUID uuid : attackers.members().keySet()) {
            ServerPlayer m = server.getPlayerList().getPlayer(uuid);
            if (m != null) dev.renlarix.advancement.SfTriggers.fire(m, "siege_won", 1);
        }
        // A won siege keeps the attackers from another for ten minutes; a failed one, for twenty.
        COOLDOWN.put(attackers.id(), server.overworld().getGameTime() + 20 * 60 * 10);
        // Removed here and again by tick's finished list; the second removal does nothing.
        ACTIVE.remove(defenders.id());
        pushSectState(server, attackers, defenders);
    }

    private static void held(MinecraftServer server, SectData data, Sect attackers, Sect defenders) {
        defenders.addRenown(15);
        attackers.addRenown(-10);
        data.dirty();
        broadcast(server, attackers, defenders, net.minecraft.network.chat.Component
                .literal("The " + defenders.name() + " holds its hall.")
                .withStyle(net.minecraft.ChatFormatting.GOLD, net.minecraft.ChatFormatting.BOLD));
        COOLDOWN.put(attackers.id(), server.overworld().getGameTime() + 20 * 60 * 20);
        ACTIVE.remove(defenders.id());
        pushSectState(server, attackers, defenders);
    }

    private static void pushSectState(MinecraftServer s, Sect a, Sect b) {
        for (java.util.UUID uuid : a.members().keySet()) {
            ServerPlayer p = s.getPlayerList().getPlayer(uuid);
            if (p != null) dev.renlarix.network.CultivationSync.syncSect(p);
        }
        for (java.util.UUID uuid : b.members().keySet()) {
            ServerPlayer p = s.getPlayerList().getPlayer(uuid);
            if (p != null) dev.renlarix.network.CultivationSync.syncSect(p);
        }
    }

    private static ServerLevel levelFor(MinecraftServer server, String dim) {
        // Levels are matched by the string of their dimension location, which must equal the
        // stored dimension exactly.
        for (ServerLevel l : server.getAllLevels())
            if (l.dimension().location().toString().equals(dim)) return l;
        return null;
    }

    private static void broadcast(MinecraftServer server, Sect a, Sect b, net.minecraft.network.chat.Component msg) {
        for (UUID uuid : a.members().keySet()) {
            ServerPlayer p = server.getPlayerList().getPlayer(uuid);
            if (p != null) p.sendSystemMessage(msg);
        }
        for (UUID uuid : b.members().keySet()) {
            ServerPlayer p = server.getPlayerList().getPlayer(uuid);
            if (p != null) p.sendSystemMessage(msg);
        }
    }

    /** The siege against this sect's hall, or null if there is none. */
    public static Siege against(UUID sectId) { return ACTIVE.get(sectId); }

    public static void clear() { ACTIVE.clear(); COOLDOWN.clear(); }
}
