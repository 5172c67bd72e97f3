package dev.renlarix.cultivation;

import dev.renlarix.advancement.SfTriggers;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.TechniqueDefinition;
import dev.renlarix.network.CultivationSync;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Taboo techniques, recognised by a "Mortal Taboo", "Heaven Taboo" or "Emperor Taboo" name
 * prefix. Each hits harder and is paid for in lifespan, qi purity and karma; the Emperor Taboo
 * also burns part of the user's essence.
 */
public final class TabooTechniques {

    private TabooTechniques() {}

    public enum Tier {
        MORTAL("Mortal Taboo", 1.35, 0.004, 0.01, 0.00),
        HEAVEN("Heaven Taboo", 1.75, 0.02, 0.03, 0.00),
        EMPEROR("Emperor Taboo", 2.40, 0.06, 0.06, 0.15);

        public final String display;
        /** How much harder it hits, as a multiplier on the technique's own power. */
        public final double power;
        /** Fraction of maximum lifespan it spends when used. */
        public final double lifeShare;
        /** Qi purity lost by using it. */
        public final double purity;
        /** Fraction of current essence it also burns. */
        public final double progress;

        Tier(String display, double power, double lifeShare, double purity, double progress) {
            this.display = display;
            this.power = power;
            this.lifeShare = lifeShare;
            this.purity = purity;
            this.progress = progress;
        }

        public ChatFormatting colour() {
            return switch (this) {
                case MORTAL -> ChatFormatting.YELLOW;
                case HEAVEN -> ChatFormatting.GOLD;
                case EMPEROR -> ChatFormatting.DARK_RED;
            };
        }
    }

    /** Resolves which taboo tier a technique belongs to, if any. */
    public static Tier tierOf(TechniqueDefinition def) {
        String name = def.name();
        // The Emperor check comes first; the prefixes do not overlap, so the order only matters
        // for names carrying more than one.
        if (name.startsWith("Emperor Taboo")) return Tier.EMPEROR;
        if (name.startsWith("Heaven Taboo")) return Tier.HEAVEN;
        if (name.startsWith("Mortal Taboo")) return Tier.MORTAL;
        return null;
    }

    /**
     * Charges the cost. Returns a reason string if the user cannot pay and it should not fire,
     * or null once the deal is made.
     *
     * The Emperor Taboo is refused outright below realm 5.
     */
    public static String pay(ServerPlayer player, TechniqueDefinition def, Tier tier) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        // Example: a max lifespan of 500 at the Heaven share of 0.02 costs 10 years.
        double years = data.maxLifespan() * tier.lifeShare;

        // Paying must leave at least one year, so a technique can never spend the last of a user's
        // life.
        if (data.getLifeEssence() < years + 1.0) {
            return "You have not the years left to pay for a " + tier.display.toLowerCase() + ".";
        }
        // Checked after the lifespan test, so a user short of both is told about years.
        if (tier == Tier.EMPEROR && data.getRealm() < 5) {
            return "An Emperor Taboo would unmake you at this realm.";
        }

        LifeEssence.spend(player, years, "A taboo technique is paid for in life.");
        data.addQiPurity(-tier.purity);

        if (tier.progress > 0) {
            // Burns a share of current essence. Emperor takes 15%, so 200 essence loses 30.
            double lost = data.getEssence() * tier.progress;
            data.addEssence(-lost);
            player.sendSystemMessage(Component.literal(String.format(
                            "Your cultivation degenerates. %.0f essence is simply gone.", lost))
                    .withStyle(ChatFormatting.DARK_RED));
        }

        player.sendSystemMessage(Component.literal(tier.display + ": " + def.name())
                .withStyle(tier.colour(), ChatFormatting.BOLD));
        player.sendSystemMessage(Component.literal(String.format(
                        "  %s years, and your qi runs %s.",
                        LifeEssence.format(years),
                        QiPurity.describe(data.getQiPurity()).toLowerCase()))
                .withStyle(ChatFormatting.GRAY));

        // Karma rises by tier: 1, 2.5, then 4.
        KarmaSystem.add(player, 1.0 + tier.ordinal() * 1.5,
                "Taboo techniques are not overlooked.");
        // Tier number passed as 1 to 3, from Mortal up to Emperor.
        SfTriggers.fire(player, "taboo", tier.ordinal() + 1);
        CultivationSync.sync(player);
        return null;
    }

    /** The strength multiplier a taboo lends a technique's release. */
    public static double powerMultiplier(TechniqueDefinition def) {
        Tier tier = tierOf(def);
        return tier == null ? 1.0 : tier.power;
    }
}
