package dev.renlarix.world;

import dev.renlarix.advancement.SfTriggers;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.cultivation.PathPalette;
import dev.renlarix.data.CultivatorData;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.levelgen.Heightmap;

import org.joml.Vector3f;

/**
 * MAKING QI VISIBLE. A cultivation genre where nothing glows is a genre you cannot learn to read.
 *
 * <p>Two jobs, and they split cleanly because they are read by different senses.
 *
 * <p>AMBIENT: motes of qi, and only near a vein, coloured by the ground's aspect. Ordinary qi
 * stays unseen.
 *
 * <p>ARRIVAL: a line when entering a new great site, or when standing on rich ground, and then
 * quiet for a while.
 */
public final class QiVisuals {

    private QiVisuals() {}

    /** Above this, ground reads as rich. */
    public static final float RICH = 0.62f;
    private static final long QUIET_TICKS = 6000;

    /** Motes near a vein, their count scaled by its strength. */
    public static void tickAmbient(ServerPlayer player, ServerLevel level) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        if (!data.isApertureOpened()) return;
        BlockPos at = player.blockPosition();
        float vein = DragonVeins.at(level, at);
        // Weak or absent veins show nothing, so ordinary qi stays invisible.
        if (vein < 0.25f) return;

        // Vein 0.25 gives 1 mote, and vein 1.0 gives 7. Veins above 1 would give more.
        int motes = (int) (vein * 7);
        String aspect = QiAspect.at(level, at);
        Vector3f colour = PathPalette.forAspect(aspect);
        for (int i = 0; i < motes; i++) {
            double a = level.random.nextDouble() * Math.PI * 2;
            // Motes land 2 to 13 blocks away, never at the player's own feet.
            double r = 2 + level.random.nextDouble() * 11;
            double x = player.getX() + Math.cos(a) * r;
            double z = player.getZ() + Math.sin(a) * r;
            // Not at head height: qi pools near the ground, which is the only readable thing about it.
            int floor = level.getHeight(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    (int) x, (int) z);
            level.sendParticles(new DustParticleOptions(colour, 1.0f + vein),
                    x, floor + 0.2 + level.random.nextDouble() * 2.0, z,
                    1, 0.08, 0.35, 0.08, 0.006);
        }
        // A faint chime every 120 ticks where the vein is strongest.
        if (vein > 0.8f && (level.getGameTime() % 120) == 0) {
            level.playSound(null, at, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.AMBIENT,
                    0.35f, 0.6f);
        }
    }

    /** Announces a newly entered great site, or rich ground, at most once per quiet period. */
    public static void tickArrival(ServerPlayer player, ServerLevel level) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        if (!data.isApertureOpened()) return;
        long now = level.getGameTime();
        // The same timestamp gates both kinds of message, so a site announcement also silences
        // rich-ground remarks for 6000 ticks.
        if (now - data.getLastQiRemark() < QUIET_TICKS) return;

        BlockPos at = player.blockPosition();
        var site = GreatSites.at(level, at);

        // Entering a new great site is always worth a line, whatever the background density reads.
        if (site != null && !site.name().equals(data.getLastSiteName())) {
            data.setLastSiteName(site.name());
            data.setLastQiRemark(now);
            player.sendSystemMessage(Component.literal(site.name())
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
            player.sendSystemMessage(Component.literal("  " + site.character())
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
            level.playSound(null, at, SoundEvents.BEACON_ACTIVATE, SoundSource.AMBIENT, 0.8f, 1.6f);
            SfTriggers.fire(player, "great_site", 1);
            return;
        }

        // Otherwise a remark on rich ground, after which the quiet period starts again.
        float qi = QiDensity.at(level, at);
        // Remarks on rich ground do not update the last site name. Only entering a site does.
        if (qi >= RICH) {
            data.setLastQiRemark(now);
            player.displayClientMessage(
                    Component.literal(String.format("The qi here is thick. %.2f, and a vein runs under you.", qi))
                            .withStyle(ChatFormatting.AQUA), true);
        }
    }
}
