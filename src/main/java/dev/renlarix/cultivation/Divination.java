/*
 * Reads one chosen subject of fate for a player in exchange for essence and karma. divine refuses
 * with a message unless the aperture is open, the meridians are unsealed and enough essence is
 * held. Otherwise it spends the essence, adds karma and sends the matching reader the same
 * CultivatorData. Each reader collects lines into a list and passes them to report, and
 * opportunity formats distances through bearing and compass. The cast ends with a trigger,
 * particles, a sound and a sync, and null signals success.
 */
package dev.renlarix.cultivation;

import dev.renlarix.advancement.SfTriggers;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.core.ModEffects;
import dev.renlarix.core.ModParticles;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.RealmDefinition;
import dev.renlarix.data.RealmManager;
import dev.renlarix.data.ScriptureDefinition;
import dev.renlarix.data.ScriptureManager;
import dev.renlarix.network.CultivationSync;
import dev.renlarix.sect.Sect;
import dev.renlarix.sect.SectData;
import dev.renlarix.sect.SectSiege;
import dev.renlarix.world.BeastScaling;
import dev.renlarix.world.BlessedLandTracker;
import dev.renlarix.world.DragonVeins;
import dev.renlarix.world.GreatSites;
import dev.renlarix.world.QiAspect;
import dev.renlarix.world.QiDensity;
import dev.renlarix.world.SpiritVeinTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

/**
 * Divination: spend essence and take on karma to read one subject of
 * fate. The precision of bearings grows with soul stage.
 */
public final class Divination {
    /**
     * Essence taken per cast, whichever subject is read and whatever it finds.
     */
    public static final double COST = 40.0;
    /**
     * Karma added on every successful cast.
     */
    public static final double KARMA = 0.8;

    private Divination() {}

    public enum Subject {
        OPPORTUNITY,  // where something worth having lies
        PERIL,        // what threatens me nearby
        FORTUNE,      // my own odds at the next breakthrough
        ADVERSARY     // which sects are at war with mine
    }

    public static String divine(ServerPlayer player, Subject subject) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        // Every refusal returns before any essence or karma changes, so a failed attempt costs
        // nothing.
        if (!data.isApertureOpened()) return "A mortal has nothing to read fate with.";
        if (player.hasEffect(ModEffects.MERIDIAN_SEAL)) {
            return "Your meridians are sealed. Nothing reaches out.";
        }
        if (data.getEssence() < COST) {
            return String.format("Reading fate costs %.0f essence.", COST);
        }

        // Payment happens before the reader runs, so the cost is spent even when the reading comes
        // back empty.
        data.addEssence(-COST);
        // Every divination adds karma.
        KarmaSystem.add(player, KARMA, "Looking at what has not happened is presumption.");

        player.sendSystemMessage(Component.literal(
            "You cast for " + subject.name().toLowerCase() + ".")
            .withStyle(ChatFormatting.LIGHT_PURPLE));

        // Every Subject constant has a case, so each cast runs exactly one reader.
        switch (subject) {
            case OPPORTUNITY -> opportunity(player, data);
            case PERIL -> peril(player, data);
            case FORTUNE -> fortune(player, data);
            case ADVERSARY -> adversary(player, data);
        }

        // Trigger, particles, sound and sync run only after a paid cast; each refusal path has
        // already returned.
        SfTriggers.fire(player, "divination", 1);
        player.serverLevel().sendParticles(
            ModParticles.KARMA_EMBER.get(), player.getX(), player.getY() + 1.6,
            player.getZ(), 30, 0.4, 0.5, 0.4, 0.01);
        player.serverLevel().playSound(null, player.blockPosition(),
            SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 0.7F, 0.7F);
        CultivationSync.sync(player);
        // A null return means the cast happened, and any non-null string is the refusal to show
        // instead.
        return null;
    }

    /** The nearest relevant thing worth having, and where it lies. */
    private static void opportunity(ServerPlayer player, CultivatorData data) {
        // Player blocks are read from the player's current position in the player's current level.
        ServerLevel level = player.serverLevel();
        BlockPos here = player.blockPosition();
        List<String> found = new ArrayList<>();

        // Standing inside a blessed land reports its aspect; only when outside does it search for
        // the nearest one and give a bearing to it.
        var land = BlessedLandTracker.at(level, here);
        if (land != null) {
            found.add("You are standing in a blessed land of "
                + QiAspect.displayName(land.aspect()) + ".");
        } else {
            BlockPos nearest = nearestBlessedLand(level, here);
            if (nearest != null) {
                found.add("A blessed land lies " + bearing(here, nearest, data) + ".");
            }
        }
        // The bonus must exceed 0.05 to count, so a faint vein reading goes unreported.
        if (SpiritVeinTracker.bonusAt(level, here) > 0.05f) {
            found.add("A spirit vein runs beneath you.");
        }
        Sect sect = SectData.get(player.server).territoryAt(level, here);
        if (sect != null) {
            found.add("These are the " + sect.name() + "'s grounds.");
        }
        // Exactly one of these two lines is added: the great site being stood in, or else the
        // bearing to the nearest dragon vein.
        var greatSite = GreatSites.at(level, player.blockPosition());
        if (greatSite != null) {
            found.add("You are standing in " + greatSite.name() + ".");
        } else {
            found.add("The nearest dragon vein runs "
                + DragonVeins.bearingToNearest(level, player.blockPosition()) + ".");
        }
        BlockPos buried = nearestBuried(level, here);
        if (buried != null) {
            found.add("Something lies under the ground " + bearing(here, buried, data) + ".");
        }
        double qi = QiDensity.at(level, here);
        found.add(String.format("The qi here reads %.2f — %s.",
            qi, QiDensity.describe((float) qi)));
        // Aspected qi: report how well the player's method draws on it.
        String aspect = QiAspect.at(level, here);
        // Neutral qi has no aspect to compare against, and a player with no known method gets no
        // affinity line.
        if (!aspect.equals("neutral")) {
            ScriptureDefinition method = ScriptureManager.get(data.getScriptureId());
            if (method != null) {
                // The affinity is shown as a percentage, so 0.75 prints as "75%".
                double aff = QiAspect
                    .affinity(method.path(), aspect);
                found.add(String.format("This is %s. Your method draws at %.0f%%.",
                    QiAspect.displayName(aspect), aff * 100));
            }
        }
        report(player, found, "Nothing of note answers.");
    }

    /** Cultivated beasts nearby and the player's own weaknesses. */
    private static void peril(ServerPlayer player, CultivatorData data) {
        ServerLevel level = player.serverLevel();
        // Search reach grows 20 blocks per soul stage, so stage 2 gives 24 + 40 = 64. The query
        // box is a cube inflated by this amount, not a sphere.
        double reach = 24 + data.getSoulStage() * 20;
        List<String> found = new ArrayList<>();

        int beasts = 0, above = 0;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
            new AABB(player.blockPosition()).inflate(reach),
            e -> e != player && e.isAlive())) {
            int realm = BeastScaling.realmOf(e);
            // A realm of zero or less marks an uncultivated creature, which is not counted.
            if (realm <= 0) continue;
            beasts++;
            // Only beasts of a strictly higher realm than the player count as outmatching; an
            // equal realm does not.
            if (realm > data.getRealm()) above++;
        }
        if (beasts == 0) {
            found.add("Nothing that has cultivated stands within reach.");
        } else {
            found.add(beasts + " beast(s) of some realm are near"
                + (above > 0 ? ", and " + above + " outmatch you." : "."));
        }
        // Karma of 35 or more earns a warning naming the karma level.
        if (data.getKarma() >= 35.0D) {
            found.add("Heaven has you at \"" + data.karmaName()
                + "\". Expect it to act.");
        }
        if (data.isWithering()) {
            found.add("Your years are nearly spent. That is the nearer danger.");
        }
        // Deviation is a fraction; above 0.4 it is reported as a percentage, so 0.55 shows as
        // "55%".
        if (data.getDeviation() > 0.4D) {
            found.add(String.format(
                "Your qi churns at %.0f%%. Your guard is cracked.",
                data.getDeviation() * 100));
        }
        report(player, found, "The way ahead reads clear.");
    }

    /** My own odds at the breakthrough to the next realm. */
    private static void fortune(ServerPlayer player, CultivatorData data) {
        List<String> found = new ArrayList<>();
        // Looks up the definition of the realm one above the player's; a null result means the
        // player is at the top.
        RealmDefinition realm = RealmManager.get(data.getRealm() + 1);
        if (realm == null) {
            found.add("There is no realm above you. Fate has nothing further to say.");
            // The list is not empty here, so the empty fallback is never needed.
            report(player, found, "");
            return;
        }
        found.add("Toward " + RealmManager.displayName(data.getRealm() + 1) + ":");
        // The base chance is stored as a fraction and printed as a percentage.
        found.add(String.format("  base odds %.0f%%",
            realm.breakthrough().baseSuccessChance() * 100));
        found.add(String.format("  foundation %s, aptitude %s",
            data.getFoundation().getSerializedName(),
            data.getAptitude().getSerializedName()));
        if (data.getDeviation() > 0.01D) {
            found.add(String.format("  deviation %.0f%% is working against you",
                data.getDeviation() * 100));
        }
        if (data.getFailedBreakthroughs() > 0) {
            found.add("  " + data.getFailedBreakthroughs()
                + " past failure(s), each worth insight");
        }
        found.add(String.format("  essence %.0f of %.0f needed",
            data.getEssence(), realm.breakthrough().essenceCost()));
        if (!LifeEssence.canBreakThrough(data)) {
            found.add("  you are withering; no realm will hold");
        }
        report(player, found, "");
    }

    /** Which sects are at war with the player's own, and any siege. */
    private static void adversary(ServerPlayer player, CultivatorData data) {
        List<String> found = new ArrayList<>();
        SectData sects = SectData.get(player.server);
        // A null sect means the player belongs to no sect.
        Sect mine = sects.of(player.getUUID());
        if (mine == null) {
            found.add("You stand alone. Nobody has declared against you.");
        } else {
            if (mine.wars().isEmpty()) {
                found.add("The " + mine.name() + " is at war with nobody.");
            }
            // Each war entry maps an enemy sect id to this sect's count against it. The enemy's
            // own count against this sect comes from its map and defaults to 0, so 3 and nothing
            // back prints "3 to 0".
            for (Map.Entry<UUID, Integer> entry : mine.wars().entrySet()) {
                Sect other = sects.byId(entry.getKey());
                // Ids with no matching sect are skipped rather than printed.
                if (other == null) continue;
                int against = other.wars().getOrDefault(mine.id(), 0);
                found.add(String.format("  at war with the %s — %d to %d",
                    other.name(), entry.getValue(), against));
            }
            if (SectSiege.against(mine.id()) != null) {
                found.add("Your hall is under siege now.");
            }
        }
        report(player, found, "Nothing moves against you that fate will name.");
    }

    /** Bearing and distance, with precision set by soul stage. */
    private static String bearing(BlockPos from, BlockPos to, CultivatorData data) {
        // Only horizontal distance is used; height difference is ignored.
        double dx = to.getX() - from.getX();
        double dz = to.getZ() - from.getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        String dir = compass(dx, dz);
        // Precision steps with soul stage. Stage 4 and up gets the exact block count, stage 2 and
        // 3 a distance rounded to the nearest hundred, and lower stages only a direction.
        if (data.getSoulStage() >= 4) {
            return String.format("%s, %.0f blocks away", dir, dist);
        }
        if (data.getSoulStage() >= 2) {
            // Rounds to the nearest hundred, so 249 blocks reads "roughly 200" and 250 reads
            // "roughly 300".
            return dir + ", roughly " + (Math.round(dist / 100) * 100) + " blocks";
        }
        return dir + ", some distance off";
    }

    private static String compass(double dx, double dz) {
        // atan2(dz, dx) puts 0 degrees on +x (east) and 90 on +z (south), matching the order of
        // dirs.
        double angle = Math.toDegrees(Math.atan2(dz, dx));
        String[] dirs = {"east", "south-east", "south", "south-west",
            "west", "north-west", "north", "north-east"};
        // Shifts the angle into 0 to 360, then picks the nearest 45-degree sector. Example: dx =
        // -10, dz = -10 gives -135, then 225, then 225 / 45 = 5, north-west. An angle of 350
        // rounds to 8, which % 8 folds back to east.
        int index = (int) Math.round((angle + 360) % 360 / 45) % 8;
        return dirs[index];
    }

    /** Nearest buried soul lantern found by scanning rings of loaded chunks. */
    private static BlockPos nearestBuried(ServerLevel level, BlockPos from) {
        // Scan rings outward, checking y 12 to 40 in loaded chunks only.
        for (int ring = 2; ring <= 10; ring++) {
            // Each ring has ring * 4 evenly spaced sample points at a radius of ring * 16 blocks,
            // so ring 2 checks 8 points 32 blocks out and ring 10 checks 40 points 160 blocks out.
            for (int i = 0; i < ring * 4; i++) {
                double a = (double) i / (ring * 4) * Math.PI * 2;
                int x = from.getX() + (int) (Math.cos(a) * ring * 16);
                int z = from.getZ() + (int) (Math.sin(a) * ring * 16);
                // Unloaded chunks are skipped so the scan does not force them to load.
                if (level.hasChunkAt(new BlockPos(x, 0, z))) {
                    // Only every fourth height from 12 to 40 is checked at each sample point.
                    for (int y = 12; y <= 40; y += 4) {
                        BlockPos p = new BlockPos(x, y, z);
                        if (level.getBlockState(p).is(Blocks.SOUL_LANTERN)) {
                            // Returns the first hit in ring order, so a match on an inner ring
                            // wins over any on outer rings.
                            return p;
                        }
                    }
                }
            }
        }
        return null;
    }

    private static BlockPos nearestBlessedLand(ServerLevel level, BlockPos from) {
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        // Blessed lands are grouped by dimension; a dimension with no entry gives null.
        var lands = BlessedLandTracker.all().get(level.dimension());
        if (lands == null) return null;
        for (BlockPos pos : lands.keySet()) {
            // Squared distance is enough to pick a minimum and includes height. An empty map
            // leaves best as null.
            double d = pos.distSqr(from);
            if (d < bestDist) {
                bestDist = d;
                best = pos;
            }
        }
        return best;
    }

    private static void report(ServerPlayer player, List<String> lines, String ifEmpty) {
        // An empty ifEmpty suppresses the fallback line, so nothing is printed when the list is
        // empty.
        if (lines.isEmpty() && !ifEmpty.isEmpty()) {
            player.sendSystemMessage(Component.literal("  " + ifEmpty)
                .withStyle(ChatFormatting.GRAY));
        }
        for (String line : lines) {
            player.sendSystemMessage(Component.literal("  " + line)
                .withStyle(ChatFormatting.AQUA));
        }
    }
}
