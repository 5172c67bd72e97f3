package dev.renlarix.sect;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * What the player can sense of the sects in the world around them.
 *
 * <p>It reports a position, a direction and a rough sense of strength for each
 * sect in range, nearest first.
 */
public final class SectSurvey {

    private SectSurvey() {}

    /** How far a cultivator can sense. Beyond this a sect is not news. */
    public static final int SURVEY_RANGE = 4_000;

    public record Sighting(WorldSect sect, double distance, String bearing, boolean known) {}

    /**
     * Compass bearing in eight points. Minecraft's Z is SOUTH; negating the Z
     * delta puts north at zero degrees so the angle behaves like a compass.
     */
    public static String bearingTo(double fromX, double fromZ, double toX, double toZ) {
        double dx = toX - fromX;
        double dz = toZ - fromZ;
        // atan2 takes (dx, -dz) rather than (y, x), so 0° is north and angles grow clockwise; a
        // target due east (dx 10, dz 0) gives 90°.
        double angle = Math.toDegrees(Math.atan2(dx, -dz));
        // atan2 returns -180..180; shifting negatives into 0..360 keeps the index below
        // non-negative.
        if (angle < 0) angle += 360;
        String[] points = {"north", "north-east", "east", "south-east",
                "south", "south-west", "west", "north-west"};
        // Each point covers 45°, centred on it. The % 8 folds angles of 337.5° and up, which round
        // to 8, back to north.
        int i = (int) Math.round(angle / 45.0) % 8;
        return points[i];
    }

    /** Sects within survey range of this player, nearest first. Those closer than 600 blocks are known. */
    public static List<Sighting> survey(ServerLevel level, ServerPlayer player) {
        List<Sighting> out = new ArrayList<>();
        WorldSects world = WorldSects.get(level);
        if (world == null) return out;
        double px = player.getX(), pz = player.getZ();
        for (WorldSect sect : world.all()) {
            // This is true straight-line distance in X and Z; height is ignored.
            double d = Math.sqrt(Math.pow(sect.x - px, 2) + Math.pow(sect.z - pz, 2));
            // Sects at exactly SURVEY_RANGE are still reported; only strictly farther ones are
            // skipped.
            if (d > SURVEY_RANGE) continue;
            boolean known = d < 600.0;
            out.add(new Sighting(sect, d, bearingTo(px, pz, sect.x, sect.z), known));
        }
        // The sort is stable, so sects at equal distance keep the order world.all() gave them.
        out.sort(Comparator.comparingDouble(Sighting::distance));
        return out;
    }

    /** Nearest sect of any kind. */
    public static WorldSect nearest(ServerLevel level, double x, double z) {
        WorldSects world = WorldSects.get(level);
        // A missing store and an empty one both give null, so callers must check for null.
        if (world == null) return null;
        WorldSect best = null;
        double bestD = Double.MAX_VALUE;
        for (WorldSect s : world.all()) {
            // Squared distance is enough to compare, so the square root is skipped.
            double d = Math.pow(s.x - x, 2) + Math.pow(s.z - z, 2);
            if (d < bestD) { bestD = d; best = s; }
        }
        return best;
    }

    /** How dangerous a sect looks from a distance, in ordinary words. */
    public static String strengthWord(WorldSect s) {
        // The bands are exclusive upper bounds: power 25 is "Fierce", and 400 or more is
        // "World-Ending".
        int p = s.power;
        if (p < 25) return "Weak";
        if (p < 60) return "Fierce";
        if (p < 120) return "Deadly";
        if (p < 220) return "Terrible";
        if (p < 400) return "Calamitous";
        return "World-Ending";
    }

    public static ChatFormatting colourFor(WorldSect s) {
        return switch (s.alignment) {
            case ORTHODOX -> ChatFormatting.AQUA;
            case UNORTHODOX -> ChatFormatting.LIGHT_PURPLE;
            case DEMONIC -> ChatFormatting.DARK_RED;
        };
    }

    /** Says, plainly, what can be sensed from where you stand. */
    public static void report(ServerLevel level, ServerPlayer player) {
        List<Sighting> found = survey(level, player);
        if (found.isEmpty()) {
            player.sendSystemMessage(Component.literal(
                    "You ask after the sects. Nobody within a few thousand li has heard of one.")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        player.sendSystemMessage(Component.literal("— Sects within " + SURVEY_RANGE + " blocks —")
                .withStyle(ChatFormatting.GOLD));
        for (Sighting s : found) {
            WorldSect w = s.sect();
            String where = String.format("%d, %d  (%.0fm %s)", w.x, w.z, s.distance(), s.bearing());
            // Counts are pluralised by hand. When builtHalls is below halls, the unbuilt count is
            // shown as well, e.g. 5 halls with 3 built reads "5 halls, 2 unbuilt".
            String halls = w.builtHalls >= w.halls
                    ? String.format("%d hall%s", w.halls, w.halls == 1 ? "" : "s")
                    : String.format("%d hall%s, %d unbuilt", w.halls,
                    w.halls == 1 ? "" : "s", w.halls - w.builtHalls);
            // The § codes colour the stance inside the dark-grey line. UNAWARE falls to the
            // default case and says something only once the sect has found the base.
            String stance = switch (w.stance) {
                case AT_WAR -> "  §cat war with you";
                case RIVAL -> "  §6rival";
                case ALLIED -> "  §aallied";
                case KNOWS_OF_YOU -> "  §7knows of you";
                default -> w.foundYourBase ? "  §7knows where you live" : "";
            };
            player.sendSystemMessage(Component.literal(String.format(
                    "  %s  [%s · %s · %d disciples · %s]",
                    w.name, strengthWord(w), halls, w.disciples, w.style.label))
                    .withStyle(colourFor(w)));
            player.sendSystemMessage(Component.literal("      " + where + stance)
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
