package dev.renlarix.cultivation;

import dev.renlarix.advancement.SfTriggers;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.core.ModParticles;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.TechniqueDefinition;
import dev.renlarix.data.TechniqueManager;
import dev.renlarix.network.CultivationSync;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

import org.joml.Vector3f;

/**
 * Comprehension — a cultivator suddenly understanding a technique nobody taught them.
 *
 * <p>A roll is gated, in order, by an opened aperture, a per-player cooldown and a chance weighted by
 * the trigger, the player's soul stage and aptitude, and reduced by deviation. A success grants one
 * unknown technique near the player's realm.</p>
 */
public final class Epiphany {

    private Epiphany() {}

    /** Base chance of a comprehension per roll. */
    public static final double BASE_CHANCE = 0.00035;
    /** Minimum time between comprehensions: one in-game day. */
    public static final long COOLDOWN_TICKS = 24_000L;

    public enum Trigger {
        DEEP_MEDITATION("sitting long enough that the world went quiet", 1.0),
        NEAR_DEATH("the moment before it would have ended", 2.2),
        TRIBULATION("standing in heaven's own light", 2.6),
        BLESSED_GROUND("ground thick enough to think in", 1.6),
        PHENOMENON("a sky doing something it rarely does", 2.0),
        BOTTLENECK("a wall you could not pass", 1.8);

        public final String description;
        public final double weight;

        Trigger(String description, double weight) {
            this.description = description;
            this.weight = weight;
        }
    }

    /**
     * Roll for a comprehension. Returns whether one came, and reports it to the player.
     *
     * <p>If any reachable unknown technique lies on {@code preferredPath}, the pick is made among
     * those; otherwise among every reachable unknown technique.</p>
     */
    public static boolean tryFor(ServerPlayer player, Trigger trigger, String preferredPath) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        if (!data.isApertureOpened()) {
            return false;
        }
        long now = player.level().getGameTime();
        // The last-epiphany time is only set on success, so failed rolls never start the cooldown.
        if (now - data.getLastEpiphany() < COOLDOWN_TICKS) {
            return false;
        }

        // Example with stage 2, aptitude ordinal 3 and a near-death trigger: 0.00035 × 2.2 × 1.5 ×
        // 1.54 ≈ 0.00178 per roll.
        double chance = BASE_CHANCE * trigger.weight * (1.0 + data.getSoulStage() * 0.25)
                * (1.0 + data.getAptitude().ordinal() * 0.18);
        // Deviation lowers what a mind can hold.
        chance *= Math.max(0.2, 1.0 - data.getDeviation());
        if (player.getRandom().nextDouble() > chance) {
            return false;
        }

        String id = pick(data, preferredPath, player);
        // An empty pick means no unknown technique is in reach; the cooldown is not spent.
        if (id.isEmpty()) {
            return false;
        }

        // The cooldown is recorded before learning so a repeated call in the same tick cannot
        // grant a second technique.
        data.setLastEpiphany(now);
        data.learn(id);
        announce(player, id, trigger);
        SfTriggers.fire(player, "epiphany", 1);
        // Sync follows learning so the client sees the new technique at once.
        CultivationSync.sync(player);
        return true;
    }

    /** An unknown technique from one realm above to two below the player's; empty if there is none. */
    private static String pick(CultivatorData data, String preferredPath, ServerPlayer player) {
        List<String> onPath = new ArrayList<>();
        List<String> anyPath = new ArrayList<>();
        for (ResourceLocation id : TechniqueManager.ids()) {
            String key = id.toString();
            if (data.knows(key)) {
                continue;
            }
            TechniqueDefinition def = TechniqueManager.get(key);
            // A player at realm 3 can comprehend techniques with a minimum realm from 1 to 4.
            if (def == null || def.minRealm() > data.getRealm() + 1 || def.minRealm() < data.getRealm() - 2) {
                continue;
            }
            anyPath.add(key);
            if (def.path().equals(preferredPath)) {
                onPath.add(key);
            }
        }
        // The preferred path wins whenever it has any candidate; otherwise the pick falls back to
        // all reachable techniques.
        List<String> pickFrom = onPath.isEmpty() ? anyPath : onPath;
        return pickFrom.isEmpty() ? "" : pickFrom.get(player.getRandom().nextInt(pickFrom.size()));
    }

    private static void announce(ServerPlayer player, String techniqueId, Trigger trigger) {
        TechniqueDefinition def = TechniqueManager.get(techniqueId);
        String name = def == null ? techniqueId : def.name();
        player.sendSystemMessage(Component.literal("Something comes clear.")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        player.sendSystemMessage(Component.literal("  In " + trigger.description + ", you understand " + name + ".")
                .withStyle(ChatFormatting.GRAY));
        player.sendSystemMessage(Component.literal("  Nobody taught you this.")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));

        ServerLevel level = player.serverLevel();
        // A technique missing from the manager is shown with the dao colour and its id as its
        // name.
        Vector3f colour = PathPalette.of(def == null ? "dao" : def.path());
        TechniqueVfx.pillar(level, player.position(), 1.2, 3.4, colour, 2.2f);
        level.sendParticles(ModParticles.QI_MOTE.get(),
                player.getX(), player.getY() + 1.2, player.getZ(), 90, 0.6, 1.0, 0.6, 0.04);
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE,
                SoundSource.PLAYERS, 1.4f, 1.5f);
    }
}
