package dev.renlarix.cultivation;

import dev.renlarix.core.ModAttachments;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.network.CultivationSync;

import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Dao marks — what your techniques have left on you.
 *
 * Every cast deposits trace along its path, and past a threshold that trace counts as engraved.
 *
 * The laws oppose each other, and the opposition bites in two ways:
 * <ul>
 *   <li><b>Interference.</b> Power drawn along a path opposed by a deeply engraved law is
 *       weaker.</li>
 *   <li><b>Refusal.</b> Deep enough into one law and an opposing law will not answer you.</li>
 * </ul>
 */
public final class DaoMarks {

    /** Below this a path has not yet set. Above it the trace stops being incidental. */
    public static final double THRESHOLD = 40.0;

    /** Reference ceiling of a single path, used to scale interference and refusal. */
    public static final double MAX = 400.0;

    /** Deposited per cast. */
    public static final double PER_CAST = 0.35;

    private DaoMarks() {}

    /** The laws that oppose one another. */
    private static boolean conflicts(String a, String b) {
        // The table is not symmetric: earth opposes wind but wind does not oppose earth, and space
        // opposes earth but dream does not oppose space, so argument order matters.
        return switch (a) {
            case "flame" -> b.equals("frost") || b.equals("water");
            case "frost", "water" -> b.equals("flame");
            case "strength", "body" -> b.equals("space") || b.equals("dream");
            case "space" -> b.equals("strength") || b.equals("body") || b.equals("earth");
            case "devour", "demon" -> b.equals("rebirth") || b.equals("vitality");
            case "rebirth", "vitality" -> b.equals("devour") || b.equals("demon");
            case "sealing" -> b.equals("escape") || b.equals("wind");
            case "escape", "wind" -> b.equals("sealing");
            case "earth" -> b.equals("space") || b.equals("wind");
            case "dream" -> b.equals("strength") || b.equals("body");
            default -> false;
        };
    }

    /** Record a cast. Emits a message the moment a path first passes threshold. */
    public static void engrave(ServerPlayer player, String path) {
        // Neutral, empty or null paths never collect marks.
        if (path == null || path.isEmpty() || path.equals("neutral")) return;
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        double before = data.daoMarksIn(path);
        data.addDaoMarks(path, PER_CAST);
        // The message fires only on the cast that crosses the threshold; later casts stay silent.
        if (before < THRESHOLD && data.daoMarksIn(path) >= THRESHOLD) {
            player.sendSystemMessage(Component.literal(
                    "The " + path + " path is engraved on you now. What opposes it will come harder.")
                    .withStyle(ChatFormatting.GOLD));
        }
    }

    /**
     * The worst interference factor this player's marks impose on {@code path}.
     *
     * <p>1.0 is clear. Scales linearly once a conflicting law passes threshold, reaching 2.6 when
     * the conflicting mark is at {@link #MAX}.
     */
    public static double interference(CultivatorData data, String path) {
        double worst = 0.0;
        for (Map.Entry<String, Double> e : data.getDaoMarks().entrySet()) {
            if (!conflicts(e.getKey(), path)) continue;
            double v = e.getValue();
            if (v < THRESHOLD) continue;
            // A mark of 220 gives (220-40)/360 = 0.5, so interference is 1.8.
            worst = Math.max(worst, (v - THRESHOLD) / (MAX - THRESHOLD));
        }
        return 1.0 + worst * 1.6;
    }

    /** How much of this player's power survives opposing marks. */
    public static double powerInterference(CultivatorData data, String path) {
        // Interference of 2.6 at MAX leaves 0.6 of the power; marks past MAX push this lower
        // still, since nothing here bounds them.
        return 1.0 - (interference(data, path) - 1.0) * 0.25;
    }

    /** Whether an opposing law is deep enough (92% of {@link #MAX}) that {@code path} no longer answers. */
    public static boolean refuses(CultivatorData data, String path) {
        for (Map.Entry<String, Double> e : data.getDaoMarks().entrySet()) {
            // Refusal starts at a mark of 368 in any single conflicting law.
            if (conflicts(e.getKey(), path) && e.getValue() >= MAX * 0.92) return true;
        }
        return false;
    }

    /**
     * Scour a path off you, at real cost and only partially: at most 60 marks are removed.
     *
     * @return null on success, or the reason it failed.
     */
    public static String cleanse(ServerPlayer player, String path) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        double held = data.daoMarksIn(path);
        if (held <= 0) return "That path has left no mark on you.";
        // Costs 40% of max essence no matter how much of the path is removed.
        double cost = data.getMaxEssence() * 0.4;
        if (data.getEssence() < cost) {
            return String.format("Unpicking a law costs %.0f essence.", cost);
        }
        data.addEssence(-cost);
        // Never removes more than is held, so the mark cannot go below zero.
        data.addDaoMarks(path, -Math.min(held, 60.0));
        // Cleansing also costs some qi purity.
        data.addQiPurity(-0.02);
        player.sendSystemMessage(Component.literal("You scour the " + path + " path off yourself. "
                + "Some of it remains.").withStyle(ChatFormatting.AQUA));
        CultivationSync.sync(player);
        return null;
    }

    /** The path you have marked most deeply, or "" if none has passed threshold. */
    public static String dominant(CultivatorData data) {
        String best = "";
        // Starting at THRESHOLD means only marks strictly above 40 can be dominant; on a tie the
        // first entry in map order wins.
        double most = THRESHOLD;
        for (Map.Entry<String, Double> e : data.getDaoMarks().entrySet()) {
            if (e.getValue() > most) {
                most = e.getValue();
                best = e.getKey();
            }
        }
        return best;
    }

    public static String describe(CultivatorData data) {
        String d = dominant(data);
        if (d.isEmpty()) return "No law has marked you yet.";
        double v = data.daoMarksIn(d);
        // The 0.92 matches the refusal level in refuses, and 0.6 corresponds to a mark of 240.
        if (v >= MAX * 0.92) {
            return "You are the " + d + " path. Nothing opposing it will answer you.";
        }
        if (v >= MAX * 0.6) {
            return "The " + d + " path is most of what you are.";
        }
        return "The " + d + " path is engraved on you.";
    }
}
