package dev.renlarix.world;

import dev.renlarix.core.ModAttachments;
import dev.renlarix.data.CultivatorData;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

/**
 * The sky over the world, which changes how qi gathers.
 *
 * <p>One can be active at a time, world-wide, timed by the overworld clock.
 * A phenomenon is announced to cultivators when it starts and again when it
 * ends.
 */
public final class HeavenlyPhenomena {

    /** What each phenomenon does to the qi around it. */
    public enum Phenomenon {
        STARFALL("Starfall",
                "The stars have come close. Binding is far easier tonight.",
                "lunar", 1.15, ChatFormatting.LIGHT_PURPLE),

        SPIRIT_FLOOD("Spirit Flood",
                "Qi is running thick across the whole world.",
                "", 1.45, ChatFormatting.AQUA),

        DEAD_CALM("Dead Calm",
                "The qi has gone still. Everything gathers slowly.",
                "", 0.65, ChatFormatting.GRAY),

        SOLAR_FLARE("Solar Flare",
                "The sun is loud. Flame and living things surge; the dead recoil.",
                "solar", 1.55, ChatFormatting.GOLD),

        GRAVE_TIDE("Grave Tide",
                "Something under the ground has turned over.",
                "deathly", 1.55, ChatFormatting.DARK_RED);

        public final String display;
        public final String description;
        public final String aspect;
        public final double multiplier;
        public final ChatFormatting colour;

        Phenomenon(String display, String description, String aspect, double multiplier,
                   ChatFormatting colour) {
            this.display = display;
            this.description = description;
            this.aspect = aspect;
            this.multiplier = multiplier;
            this.colour = colour;
        }

        /** Whether this one touches a given aspect at all. */
        public boolean affects(String groundAspect) {
            // An empty aspect means the phenomenon applies world-wide.
            return aspect.isEmpty() || aspect.equals(groundAspect);
        }

        /**
         * The multiplier it applies to ground of the given aspect. Where the
         * ground is the opposite aspect, it is the same amplitude, inverted -
         * not nothing.
         */
        public double multiplierFor(String groundAspect) {
            if (aspect.isEmpty()) return multiplier; // world-wide: no column to correct
            if (aspect.equals(groundAspect)) return multiplier;
            // The opposite aspect gets the mirror of the multiplier around 1; Grave Tide's 1.55
            // becomes 0.45 there.
            if (QiAspect.opposite(aspect).equals(groundAspect)) return 2.0 - multiplier;
            return 1.0;
        }
    }

    /**
     * This state is static, so it is shared by the whole server and is not saved; clear() must be
     * called between servers in the same process.
     */
    private static Phenomenon active = null;
    private static long endsAt = 0L;
    private static long nextRoll = 0L;

    private HeavenlyPhenomena() {}

    public static Phenomenon active() {
        return active;
    }

    public static long endsAt() {
        return endsAt;
    }

    /**
     * The multiplier for a specific column's aspect: 1.0 when nothing is
     * active or it does not touch that column, so a Grave Tide helps somebody
     * gathering on deathly ground rather than everybody everywhere.
     */
    public static double multiplierFor(String groundAspect) {
        return active == null ? 1.0 : active.multiplierFor(groundAspect);
    }

    /** Ends an expired phenomenon and, when a roll is due, may start a new one. */
    public static void tick(MinecraftServer server) {
        long now = server.overworld().getGameTime();

        // Expiry is checked before the roll, so a new phenomenon can start on the same tick the
        // old one ends.
        if (active != null && now >= endsAt) {
            announce(server, Component.literal("The " + active.display + " passes.")
                    .withStyle(ChatFormatting.GRAY));
            active = null;
        }

        if (now < nextRoll) return;
        RandomSource random = server.overworld().getRandom();

        // A roll every ten to thirty minutes of game, with a 35% chance of a
        // phenomenon lasting five to ten minutes.
        nextRoll = now + 12000L + random.nextInt(24000);
        if (active != null) return;
        // nextDouble is below 1, so this starts a phenomenon about 35% of the time.
        if (random.nextDouble() > 0.35) return;

        Phenomenon[] all = Phenomenon.values();
        active = all[random.nextInt(all.length)];
        // Lasts 6000 to 11999 ticks, which is five to ten minutes.
        endsAt = now + 6000L + random.nextInt(6000);

        announce(server, Component.literal(active.display)
                .withStyle(active.colour, ChatFormatting.BOLD));
        announce(server, Component.literal("  " + active.description)
                .withStyle(ChatFormatting.GRAY));
    }

    /**
     * The extra binding chance while a Starfall is active; the one
     * phenomenon with a direct mechanical hook outside of qi itself.
     */
    public static double bindingBonus() {
        return active == Phenomenon.STARFALL ? 0.20 : 0.0;
    }

    private static void announce(MinecraftServer server, Component message) {
        // Only to people who have actually opened an aperture.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Players without an opened aperture hear neither the start nor the end.
            if (!player.getData(ModAttachments.CULTIVATOR).isApertureOpened()) continue;
            player.sendSystemMessage(message);
        }
    }

    /** Resets all phenomenon state. */
    public static void clear() {
        active = null;
        endsAt = 0L;
        nextRoll = 0L;
    }
}
