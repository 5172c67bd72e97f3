package dev.renlarix.world;

import dev.renlarix.core.ModAttachments;
import dev.renlarix.cultivation.PathPalette;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;

import org.joml.Vector3f;

/**
 * Celestial Apparitions: rare, server-wide events. A column of light lifts from somewhere
 * in the world and every cultivator who has opened their aperture learns of it and hears
 * its bearing and rough distance. A loot chest is laid at the spot.
 *
 * One apparition at a time, rolled every ~30-70 minutes on the overworld.
 */
public final class CelestialApparition {

    /**
     * One active apparition: site, announced text, qi aspect that picks the column colour, and the
     * overworld game time at which it expires.
     */
    public record Sign(BlockPos where, String what, String aspect, long endsAt) {}

    /** How long a sign burns, in ticks (7.5 minutes). */
    public static final int DURATION_TICKS = 9000;

    /**
     * Static state is not saved, so a restart loses the current sign and resets the roll timer to
     * 0, allowing a roll on the first tick.
     */
    private static Sign active = null;
    private static long nextRoll = 0L;

    private CelestialApparition() {}

    public static Sign active() {
        return active;
    }

    /** Server-side: start an apparition at a pre-found site. */
    public static void raise(MinecraftServer server, ServerLevel level, BlockPos where, String what, String aspect) {
        active = new Sign(where, what, aspect, level.getGameTime() + DURATION_TICKS);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!player.getData(ModAttachments.CULTIVATOR).isApertureOpened()) continue;
            player.sendSystemMessage(Component.literal("The sky opens over something.")
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
            player.sendSystemMessage(Component.literal("  " + what).withStyle(ChatFormatting.YELLOW));
            player.sendSystemMessage(Component.literal("  " + bearingFrom(player, where))
                    .withStyle(ChatFormatting.GRAY));
            player.playNotifySound(SoundEvents.BEACON_ACTIVATE, SoundSource.AMBIENT, 1.0F, 0.7F);
        }
    }

    /** Cardinal direction plus rough distance text. */
    private static String bearingFrom(ServerPlayer player, BlockPos where) {
        double dx = where.getX() - player.getX();
        double dz = where.getZ() - player.getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        String ns = dz > 0 ? "south" : "north";
        String ew = dx > 0 ? "east" : "west";
        // A single axis wins only when it is more than twice the other. For example dx=300, dz=100
        // gives "east", while dx=150, dz=100 gives "south-east". A zero offset on an axis reads as
        // north or west.
        String dir = Math.abs(dz) > Math.abs(dx) * 2 ? ns
                : Math.abs(dx) > Math.abs(dz) * 2 ? ew
                : ns + "-" + ew;
        // Horizontal distance only, truncated to int and printed with grouping, e.g. 1234.7 prints
        // as "1,234".
        return String.format("%s, about %,d blocks.", dir, (int) dist);
    }

    /** Roll for a new apparition. Called from a server tick. */
    public static void rollBirth(MinecraftServer server) {
        ServerLevel level = server.overworld();
        long now = level.getGameTime();
        // The timer is only checked while nothing is active, so rolls never overlap a live sign.
        if (active != null || now < nextRoll) return;
        // The timer advances before the chance and search run, so a failed roll still waits the
        // full 36000-83999 ticks (30-70 minutes).
        nextRoll = now + 36000L + level.random.nextInt(48000);

        // ~40% chance per roll.
        if (level.random.nextFloat() > 0.4f) return;

        // Look for a great site or potent ground near a random online player.
        // Search a handful of candidates; drop quietly if none qualify.
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        if (players.isEmpty()) return;
        ServerPlayer anchor = players.get(level.random.nextInt(players.size()));
        BlockPos found = null;
        // At most 40 tries. The loop stops at the first qualifying candidate.
        for (int attempt = 0; attempt < 40 && found == null; attempt++) {
            // Offsets fall in [-1200, 1199] on each axis around the chosen player.
            int dx = level.random.nextInt(2400) - 1200;
            int dz = level.random.nextInt(2400) - 1200;
            BlockPos candidate = anchor.blockPosition().offset(dx, 0, dz);
            // Unloaded chunks are skipped so the search never forces chunk generation.
            if (!level.hasChunkAt(candidate)) continue;
            int surface = level.getHeight(Heightmap.Types
                    .MOTION_BLOCKING_NO_LEAVES, candidate.getX(), candidate.getZ());
            BlockPos at = new BlockPos(candidate.getX(), surface, candidate.getZ());
            // A great site or potent dragon-vein ground both qualify.
            if (GreatSites.at(level, at) != null || !(DragonVeins.at(level, at) < 0.7f)) {
                found = at;
            }
        }
        if (found == null) return;

        // The treasure: lay a loot chest with the celestial treasure table.
        level.setBlockAndUpdate(found, Blocks.CHEST.defaultBlockState());
        if (level.getBlockEntity(found) instanceof ChestBlockEntity chest) {
            chest.setLootTable(ResourceKey.create(
                    Registries.LOOT_TABLE,
                    ResourceLocation.fromNamespaceAndPath("sundered_firmament", "chests/celestial_treasure")),
                    level.random.nextLong());
        }
        // Re-queried at the final spot to choose the message. A null result means the spot
        // qualified by vein strength alone.
        GreatSites.Site site = GreatSites.at(level, found);
        String what = site != null
                ? "Something has come to ripeness in " + site.name() + "."
                : "A treasure is forming where the veins run deep.";
        raise(server, level, found, what, QiAspect.at(level, found));
    }

    /** Sky rendering and expiry for the active sign. Called from the server tick. */
    public static void tick(MinecraftServer server) {
        if (active == null) return;
        ServerLevel level = server.overworld();
        // Expiry uses the overworld clock, the same one raise() used to set endsAt.
        if (level.getGameTime() >= active.endsAt()) {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (player.getData(ModAttachments.CULTIVATOR).isApertureOpened()) {
                    player.sendSystemMessage(Component.literal("The sign fades.")
                            .withStyle(ChatFormatting.GRAY));
                }
            }
            active = null;
            return;
        }
        BlockPos at = active.where();
        // A dense bright column rising into the sky.
        Vector3f colour = PathPalette.forAspect(active.aspect());
        // 55 dust puffs every tick, 4 blocks apart, forming a column 220 blocks tall above the
        // chest.
        for (int y = 0; y < 220; y += 4) {
            // The sway phase depends on both time and height, so the column ripples instead of
            // moving rigidly.
            double wobble = Math.sin((level.getGameTime() + y) * 0.06) * 0.6;
            level.sendParticles(new DustParticleOptions(colour, 3.2f),
                    at.getX() + 0.5 + wobble, at.getY() + y, at.getZ() + 0.5 + wobble,
                    1, 0.25, 0.6, 0.25, 0.0);
        }
        // Once per second (every 20 ticks): an end-rod burst and a loud ambient hum at the site.
        if (level.getGameTime() % 20L == 0L) {
            level.sendParticles(ParticleTypes.END_ROD, at.getX() + 0.5, at.getY() + 2,
                    at.getZ() + 0.5, 30, 1.5, 2.0, 1.5, 0.04);
            level.playSound(null, at, SoundEvents.BEACON_AMBIENT, SoundSource.AMBIENT, 6.0f, 0.5f);
        }
    }

    /** Description and bearing/distance of the active apparition, or empty. */
    public static String describeFor(ServerPlayer player) {
        if (active == null) return "";
        return active.what() + " — " + bearingFrom(player, active.where());
    }

    /**
     * Drops the sign without a fade message and leaves the roll timer unchanged.
     */
    public static void clear() {
        active = null;
    }
}
