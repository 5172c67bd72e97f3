package dev.renlarix.cultivation;

import dev.renlarix.advancement.SfTriggers;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.core.ModItems;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.ScriptureDefinition;
import dev.renlarix.data.ScriptureManager;
import dev.renlarix.item.CultivationManualItem;
import dev.renlarix.network.CultivationSync;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

/**
 * The spirit that guards a ruin.
 *
 * It says what it wants, it refuses to be forced, and once what it wants is done
 * it hands over an inheritance.
 */
public final class LandSpirit {

    private LandSpirit() {
    }

    // -----------------------------------------------------------------
    // What it wants
    // -----------------------------------------------------------------

    public enum Obsession {
        WALK_MY_PATH("I will not give what I was to someone who is not.",
                "Carry the marks of my path. Deeply."),
        REACH_MY_REALM("I died one step short. I will not hand it to someone further back.",
                "Stand where I stood."),
        AVENGE_ME("They came over that wall. I remember every one of them.",
                "Kill what has grown fat on our ground."),
        RETURN_OUR_WORDS("They burned the library first. That is what I cannot forgive.",
                "Bring back what was written here."),
        PROVE_YOUR_QI("Anyone can hold a sword. Not everyone is worth teaching.",
                "Show me qi that is not full of rubbish.");

        public final String lament;
        public final String demand;

        Obsession(String lament, String demand) {
            this.lament = lament;
            this.demand = demand;
        }
    }

    /** Pick what a given spirit wants, deterministically from the ruin. */
    public static Obsession forSite(long seed) {
        // Seeding a fresh RandomSource means the same ruin seed always yields the same obsession.
        RandomSource random = RandomSource.create(seed);
        return Obsession.values()[random.nextInt(Obsession.values().length)];
    }

    /** The path a WALK_MY_PATH spirit wants recognition on, deterministically. */
    public static String pathOf(long seed, String fallback) {
        // XORing the seed with a constant separates this draw from the one in forSite. Otherwise
        // both would start from the same first random value. The fallback parameter is not read.
        RandomSource random = RandomSource.create(seed ^ 0x5EEDL);
        String[] paths = {"sword", "flame", "frost", "earth", "spirit", "star",
                "devour", "wood"};
        return paths[random.nextInt(paths.length)];
    }

    /** The realm a REACH_MY_REALM spirit wants, deterministically. */
    public static int realmOf(long seed) {
        // Math.abs keeps the result in 6..10 for ordinary seeds. Long.MIN_VALUE stays negative
        // under abs, however, and would give a realm below 6.
        return 6 + (int) (Math.abs(seed) % 5);
    }

    // -----------------------------------------------------------------
    // Satisfaction
    // -----------------------------------------------------------------

    /**
     * Whether the player has already done what this spirit wants.
     */
    public static boolean satisfied(ServerPlayer player, Obsession obsession, long seed) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        return switch (obsession) {
            // The path must be derived from the same seed that progress uses, or the displayed
            // mark count would describe a different path.
            case WALK_MY_PATH ->
                    data.daoMarksIn(pathOf(seed, "sword")) >= 80.0;
            case REACH_MY_REALM -> data.getRealm() >= realmOf(seed);
            // This checks only the dominant intent. Tier 3 matches the "Perfected" text that
            // progress shows.
            case AVENGE_ME ->
                    BattleIntent.tier(data.intentIn(data.dominantIntent()))
                            >= 3;
            // The threshold of 5 is repeated in the progress text, so the two must be changed
            // together.
            case RETURN_OUR_WORDS -> data.getLoreFound().size() >= 5;
            // The threshold of 0.85 is not shown in progress, which describes purity in words
            // instead.
            case PROVE_YOUR_QI -> data.getQiPurity() >= 0.85;
        };
    }

    /** One honest line on how far this player is from satisfying the spirit. */
    public static String progress(ServerPlayer player, Obsession obsession, long seed) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        return switch (obsession) {
            case WALK_MY_PATH -> String.format("%s marks: %.0f of %.0f",
                    pathOf(seed, "sword"), data.daoMarksIn(pathOf(seed, "sword")), 80.0);
            case REACH_MY_REALM -> "realm " + data.getRealm() + " of " + realmOf(seed);
            case AVENGE_ME -> "your intent is "
                    + BattleIntent.tierName(BattleIntent.tier(data.intentIn(data.dominantIntent())))
                    + ", Perfected needed";
            case RETURN_OUR_WORDS -> "fragments recovered: " + data.getLoreFound().size() + " of 5";
            case PROVE_YOUR_QI -> "your qi runs " + QiPurity.describe(data.getQiPurity()).toLowerCase();
        };
    }

    // -----------------------------------------------------------------
    // Speech
    // -----------------------------------------------------------------

    /**
     * The spirit talks: its lament, its demand, and, if the demand is not yet
     * met, how far the player still is from it.
     */
    public static void speak(ServerPlayer player, Obsession obsession, long seed, boolean met) {
        player.sendSystemMessage(Component.literal("The land answers you.")
                .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
        player.sendSystemMessage(Component.literal("  \"" + obsession.lament + "\"")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        player.sendSystemMessage(Component.literal("  \"" + obsession.demand + "\"")
                .withStyle(ChatFormatting.WHITE));
        if (!met) {
            player.sendSystemMessage(Component.literal("  (" + progress(player, obsession, seed) + ")")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    /** Why force is refused, said like it is no insult. */
    public static void refuseForce(ServerPlayer player) {
        // Passing true makes this an action-bar message rather than a chat line.
        player.displayClientMessage(Component.literal(
                "The land does not care that you are strong. It was made by someone stronger.")
                .withStyle(ChatFormatting.DARK_PURPLE), true);
    }

    // -----------------------------------------------------------------
    // Inheritance
    // -----------------------------------------------------------------

    /**
     * The spirit gives a manual in hand, so it can be taken up or passed on like
     * any other one.
     *
     * Returns a refusal if no method could be rolled, or null once the manual
     * has been given.
     */
    public static String bequeath(ServerPlayer player, long seed) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);

        // The spirit picks from what this world actually contains.
        String method = ScriptureManager.roll(player.getRandom(), 3);
        // An empty id means nothing could be rolled. The caller receives the refusal text, and
        // nothing is given or fired.
        if (method.isEmpty()) {
            return "The inheritance has rotted past recovering.";
        }

        ScriptureDefinition def = ScriptureManager.get(method);
        player.sendSystemMessage(Component.literal("The land yields.")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        player.sendSystemMessage(Component.literal(
                "  \"Then it is yours. Do better with it than I did.\"")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        // A rolled id that has no definition still yields a manual, just without its name line.
        if (def != null) {
            player.sendSystemMessage(Component.literal("  " + def.name())
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
        }

        ItemStack stack = CultivationManualItem.of(
                ModItems.CULTIVATION_MANUAL.get(), method);
        // If the inventory is full, the manual drops at the player's feet instead of being lost.
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }

        SfTriggers.fire(player, "inheritance", 1);
        CultivationSync.sync(player);
        // Null means success to the caller, and any non-null string is a refusal to show.
        return null;
    }
}
