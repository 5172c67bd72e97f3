package dev.renlarix.cultivation;

import dev.renlarix.core.ModAttachments;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.GuDefinition;
import dev.renlarix.data.GuManager;
import dev.renlarix.data.ScriptureDefinition;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * What you come back to after being away.
 *
 * <p>Several things happen while you are away, all reported on when you return:
 * <ul>
 *   <li>essence gathers at a reduced rate ({@link #ESSENCE_FRACTION});</li>
 *   <li>qi deviation settles slowly;</li>
 *   <li>owned Gu get hungry, and can starve.</li>
 * </ul>
 */
public final class OfflineProgress {

    /** Ticks of absence that count at most: three in-game days. */
    private static final long CAP_TICKS = 72000L;

    private static final double ESSENCE_FRACTION = 0.12;
    private static final double GU_HUNGER_FRACTION = 0.3;

    private OfflineProgress() {}

    /** Credit whatever accrued while this player was away. */
    public static void apply(ServerPlayer player, long absentTicks) {
        // Twenty ticks per second for sixty seconds: 1200 ticks.
        if (absentTicks < 20L * 60) {
            return; // under a minute away is not absence
        }
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        if (!data.isApertureOpened()) {
            return;
        }

        // At the cap, 72000 ticks count as 60 minutes of offline progress.
        long counted = Math.min(absentTicks, CAP_TICKS);
        double minutes = counted / (20.0 * 60);
        List<Component> report = new ArrayList<>();

        // --- Recovery: someone was sitting still, and a thin trickle gathered. ---
        double perTick = data.getRegenPerTick() * ESSENCE_FRACTION;
        // Limited to the missing essence, so a full pool gains nothing and gives no report line.
        double restored = Math.min(data.getMaxEssence() - data.getEssence(), perTick * counted);
        if (restored > 0.5) {
            data.addEssence(restored);
            ScriptureDefinition scripture = data.getScripture();
            // The note only changes the message; the amount restored is the same with or without a
            // scripture.
            String note = scripture == null ? " (no method: half rate)" : "";
            report.add(Component.literal(
                    String.format("  +%.0f essence gathered at rest%s", restored, note))
                    .withStyle(ChatFormatting.AQUA));
        }

        // --- Deviation settles slowly when nothing is feeding it. ---
        if (data.getDeviation() > 0.001) {
            double before = data.getDeviation();
            // Settles 0.002 per minute, limited to the current deviation so it never drops below
            // zero: 60 minutes removes 0.12.
            data.addDeviation(-Math.min(before, minutes * 0.002));
            double gone = before - data.getDeviation();
            // Below half a percent the change is not reported, though it is still applied.
            if (gone > 0.005) {
                report.add(Component.literal(String.format(
                        "  -%.0f%% qi deviation settled", gone * 100))
                        .withStyle(ChatFormatting.GREEN));
            }
        }

        // --- Gu get hungry, and some die of it. ---
        List<String> lost = new ArrayList<>();
        List<String> unfed = new ArrayList<>();
        // Iterates over a copy, so starveGu can remove a dead Gu from the owned map without
        // breaking the loop.
        for (String guId : new ArrayList<>(data.getOwnedGu().keySet())) {
            GuDefinition gu = GuManager.get(guId);
            if (gu == null) {
                continue;
            }
            // Unequipped Gu hunger at 40% of the equipped rate: 60 minutes of 1.0 per minute
            // drains 18 when equipped, 7.2 when not.
            double drain = gu.hungerPerMinute()
                    * (data.isGuEquipped(guId) ? 1.0 : 0.4) * minutes * GU_HUNGER_FRACTION;
            if (data.starveGu(guId, drain)) {
                lost.add(gu.name());
            } else if (data.guFullness(guId) < 25.0) {
                unfed.add(gu.name());
            }
        }
        for (String name : lost) {
            report.add(Component.literal("  " + name + " starved while you were away")
                    .withStyle(ChatFormatting.DARK_RED));
        }
        for (String name : unfed) {
            report.add(Component.literal("  " + name + " is hungry")
                    .withStyle(ChatFormatting.RED));
        }

        // With nothing to report, even a long absence sends no header.
        if (report.isEmpty()) {
            return;
        }
        player.sendSystemMessage(Component.literal(String.format(
                "While you were away (%.0f minutes):", minutes))
                .withStyle(ChatFormatting.GRAY));
        report.forEach(player::sendSystemMessage);
        // Compares the raw absence, so the cap note shows only when time was actually cut off.
        if (absentTicks > CAP_TICKS) {
            player.sendSystemMessage(Component.literal("  (capped at three days of rest)")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
