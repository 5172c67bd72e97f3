package dev.renlarix.cultivation;

import dev.renlarix.block.CaveHeavenAnchorBlockEntity;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.world.HeavenlyPhenomena;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * The Dao of Wisdom: foresight. Past a threshold of wisdom marks the player is told,
 * plainly, something true about right now: how long the sky's phenomenon has left,
 * whether their cave heaven is under calamity, how a breakthrough would go, how far
 * one path has taken them over, and how thin their years have grown.
 */
public final class WisdomPath {

    private WisdomPath() {}

    public static final double MIN_MARKS = 25;
    private static final Map<UUID, String> LAST = new HashMap<>();

    /** Ticks between insights: five minutes at first, shortening to three as wisdom marks grow. */
    public static int intervalFor(CultivatorData data) {
        double marks = data.daoMarksIn("wisdom");
        // Ninety seconds of wisdom marks shorten the interval; marks × 6 comes off 6000 ticks. At
        // 100 marks it is 5400, and from 400 marks it stays at the 3600-tick floor.
        return (int) Math.max(60 * 60, 100 * 60 - marks * 6);
    }

    /** How far it reaches: a pale foresight first, then most of the sky and your land. */
    public static int reachFor(CultivatorData data) {
        // Search radius in blocks: 48 at zero marks, 88 at the 25-mark threshold.
        return (int) (48 + data.daoMarksIn("wisdom") * 1.6);
    }

    /** One quiet line, chosen honestly from what is actually true right now. */
    public static void predict(ServerPlayer player) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        if (data.daoMarksIn("wisdom") < MIN_MARKS) return;
        ServerLevel level = player.serverLevel();
        List<String> lines = new ArrayList<>();

        // The sky
        HeavenlyPhenomena.Phenomenon phenomenon = HeavenlyPhenomena.active();
        if (phenomenon != null) {
            long left = HeavenlyPhenomena.endsAt() - level.getGameTime();
            // 1200 ticks is one minute. Under a minute left still reads as 1, so it never shows 0.
            if (left > 0) lines.add("The " + phenomenon.display + " has about "
                    + Math.max(1, left / 1200) + " minutes left in it.");
        }

        // The land
        BlockPos anchor = findAnchor(level, player, reachFor(data));
        // The anchor reported is only the nearest one found by the ring search, not a record that
        // it belongs to this player.
        if (anchor != null && level.getBlockEntity(anchor) instanceof CaveHeavenAnchorBlockEntity be) {
            if (be.hasCalamity()) lines.add("Your cave heaven is under calamity now. It will not hold itself.");
            else lines.add("Your land is quiet. It will not stay quiet.");
        }

        // The breakthrough
        if (data.getEssence() >= data.getMaxEssence() * 0.9) {
            double purity = data.getQiPurity();
            lines.add(purity >= 0.8 ? "You are ready. The next step will take you."
                    : purity >= 0.6 ? "You could advance. You would regret how."
                    : "Do not attempt it yet. What you hold is not clean enough to carry you.");
        }

        // Yourself
        String marked = DaoMarks.dominant(data);
        // Only speaks once the dominant path has more than 280 marks. It is skipped when dominant
        // returns an empty string.
        if (!marked.isEmpty() && data.daoMarksIn(marked) > 70 * 4) {
            lines.add("The " + marked + " path is nearly all of you now. Little else will answer.");
        }
        if (data.getLifeEssence() < data.maxLifespan() * 0.12) {
            lines.add("Your years are thinner than you think.");
        }

        if (lines.isEmpty()) return;
        String line = lines.get(player.getRandom().nextInt(lines.size()));
        // This avoids repeating the last line by redrawing from the rest once. With a single
        // candidate, the repeat is allowed.
        if (line.equals(LAST.get(player.getUUID())) && lines.size() > 1) {
            lines.remove(line);
            line = lines.get(player.getRandom().nextInt(lines.size()));
        }
        // Kept per player for the whole session; nothing here ever removes entries.
        LAST.put(player.getUUID(), line);
        player.sendSystemMessage(Component.literal("✧ " + line)
                .withStyle(ChatFormatting.AQUA, ChatFormatting.ITALIC));
    }

    private static BlockPos findAnchor(ServerLevel level, ServerPlayer player, int reach) {
        BlockPos here = player.blockPosition();
        // Rings every 8 blocks out to reach, with 8 points spaced 45° apart on each ring, so
        // blocks between the points are never checked.
        for (int r = 8; r <= reach; r += 8)
            for (int i = 0; i < 8; i++) {
                double a = i / 8.0 * Math.PI * 2;
                BlockPos p = here.offset((int) (Math.cos(a) * r), 0, (int) (Math.sin(a) * r));
                // Skips points whose chunk is unloaded, so the search never forces chunk loads.
                if (!level.hasChunkAt(p)) continue;
                // Checks five heights, from -6 to +6 in steps of 3, so an anchor at other offsets
                // is missed.
                for (int dy = -6; dy <= 6; dy += 3) {
                    BlockPos q = p.above(dy);
                    if (level.getBlockEntity(q) instanceof CaveHeavenAnchorBlockEntity) return q;
                }
            }
        return null;
    }

    public static String describe(CultivatorData data) {
        double marks = data.daoMarksIn("wisdom");
        if (marks < MIN_MARKS) return "You calculate nothing yet.";
        // These steps are checked from the highest threshold down, so the first match wins.
        if (marks >= 240) return "Little reaches you that you did not already expect.";
        if (marks >= 120) return "You see most of what is coming.";
        return "You have begun to see a little ahead.";
    }
}
