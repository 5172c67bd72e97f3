package dev.renlarix.cultivation;

import dev.renlarix.advancement.SfTriggers;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.data.AstralStarDefinition;
import dev.renlarix.data.AstralStarManager;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.network.CultivationSync;
import dev.renlarix.network.OpenStarBindingPayload;
import dev.renlarix.world.HeavenlyPhenomena;
import dev.renlarix.world.QiAspect;
import dev.renlarix.world.RegionTraits;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Binding a star: at night, under open sky, a star from the deepest river reached is drawn
 * into a free link of the aperture.
 */
public final class AstralBinding {

    private AstralBinding() {
    }

    /** The star pools offered to players who are mid-reach. */
    private static final Map<UUID, List<String>> PENDING = new HashMap<>();

    /** Every binding attempt costs this fraction of the maximum essence. */
    public static final double ATTEMPT_ESSENCE_FRACTION = 0.35;

    /** Open the minigame. Returns a reason it refused, or null if the reach is in progress. */
    public static String beginStargaze(ServerPlayer player) {
        CultivatorData d = player.getData(ModAttachments.CULTIVATOR);

        if (!d.isApertureOpened()) return "You have no aperture. The stars will not answer.";
        if (!d.hasFreeStarSlot()) {
            return "All " + d.starSlots() + " of your astral slots are filled. Advance a realm to open another.";
        }

        Level level = player.level();
        // roofed: a solid block two or six blocks above the feet
        boolean roofed = level.getBlockState(player.blockPosition().above(2)).isSolid()
                || level.getBlockState(player.blockPosition().above(6)).isSolid();
        boolean endlike = level.dimension() == Level.END;
        if (!endlike && !level.canSeeSky(player.blockPosition())) {
            return "You cannot bind what you cannot see. Find open sky.";
        }
        if (endlike && roofed) {
            return "Something stands between you and the vault. Step into the open.";
        }
        if (level.isDay()) {
            return "The stars are drowned in daylight. Return at night.";
        }

        // This only checks affordability. The essence is taken in resolve, so opening the minigame
        // is free.
        double cost = d.getMaxEssence() * ATTEMPT_ESSENCE_FRACTION;
        if (d.getEssence() < cost) {
            return String.format("Reaching for a star costs %.0f essence. You hold %.0f.", cost, d.getEssence());
        }

        int reachBonus = RegionTraits.astralReachBonus(player.level())
                + (int) PhysiqueEffects.modifier(d, "astral_reach");
        // the deepest reached river sets which stars are offered
        int reached = AstralAscent.reachedLayer(player);
        if (reached <= 0) {
            return "You have sensed no river. Reach for one first.";
        }
        // If the deepest sensed river exceeds what the body bears, the whole stargaze is refused;
        // no shallower pool is offered.
        String tooMuch = AstralAscent.tooMighty(d, reached);
        if (tooMuch != null) return tooMuch;
        List<String> pool = AstralStarManager.poolAtLayer(
                player.getRandom(), reached, d.getBoundStars(), 5);
        if (pool.isEmpty()) {
            return "Nothing in the " + AstralAscent.ordinal(reached) + " river answers you tonight.";
        }
        // The offered ids are kept server-side so resolve maps the client's choice index onto
        // exactly this pool.
        PENDING.put(player.getUUID(), pool);
        PacketDistributor.sendToPlayer(player,
                new OpenStarBindingPayload(pool, d.getBoundStars().size(), d.starSlots()));
        CultivationSync.sync(player);
        return null;
    }

    /** Called when the client reports the minigame result. */
    public static void resolve(ServerPlayer player, int choice, float reportedAccuracy) {
        List<String> pool = PENDING.get(player.getUUID());
        // Reports without a pending pool or with a bad index are ignored and cost nothing.
        if (pool == null || choice < 0 || choice >= pool.size()) return;

        CultivatorData d = player.getData(ModAttachments.CULTIVATOR);
        // If the last link filled meanwhile, the pool is dropped and nothing is charged.
        if (!d.hasFreeStarSlot()) {
            PENDING.remove(player.getUUID());
            return;
        }
        String starId = pool.get(choice);
        AstralStarDefinition star = AstralStarManager.get(starId);
        if (star == null) {
            PENDING.remove(player.getUUID());
            return;
        }

        // essence may have changed since the reach began, so check it again before paying
        double cost = d.getMaxEssence() * ATTEMPT_ESSENCE_FRACTION;
        // The entry is dropped unpaid if essence fell short since the reach began.
        if (d.getEssence() < cost) { PENDING.remove(player.getUUID()); return; }
        d.addEssence(-cost);

        // The pool and the sensed river are both cleared before the roll, so success and failure
        // alike restart the climb from no river.
        PENDING.remove(player.getUUID());
        // the sensed river is lost once a binding is attempted
        AstralAscent.abandon(player);

        // Client-reported accuracy is forced into [0, 1] before it weighs in.
        double accuracy = Math.max(0.0, Math.min(1.0, (double) reportedAccuracy));
        double chance = successChance(d, star, accuracy);
        // the right ground or the wrong one changes whether a star leans close
        String ground = QiAspect.at(player.level(), player.blockPosition());
        double preference = QiAspect.affinity(star.path(), ground);
        // Applied after successChance's clamp, so the final chance can leave [0.03, 0.97]. Above 1
        // always binds, at or below 0 never does.
        chance *= preference;
        chance += HeavenlyPhenomena.bindingBonus();
        // Only preferences outside 0.95 to 1.05 are mentioned to the player.
        if (preference > 1.05) {
            player.sendSystemMessage(Component.literal(
                    "This ground shares the star's nature. It leans closer.").withStyle(ChatFormatting.GREEN));
        } else if (preference < 0.95) {
            player.sendSystemMessage(Component.literal(
                    "The ground here refuses the star's nature. It will not lean far.").withStyle(ChatFormatting.GRAY));
        }
        // per-attempt essence was already taken above; a failed attempt costs no lifespan
        ServerLevel level = player.serverLevel();

        if (player.getRandom().nextDouble() < chance) {
            d.bindStar(starId);
            SfTriggers.fire(player, "star_layer", star.layer());
            SfTriggers.fire(player, "stars_bound", d.getBoundStars().size());
            applyAttributes(player);

            level.sendParticles(ParticleTypes.END_ROD,
                    player.getX(), player.getY() + 1.5, player.getZ(), 150, 0.4, 1.2, 0.4, 0.4);
            level.playSound(null, player.blockPosition(), SoundEvents.BEACON_POWER_SELECT,
                    SoundSource.PLAYERS, 1.5f, 1.5f);
            player.sendSystemMessage(Component.literal(
                    "The " + star.name() + " descends into your aperture.")
                    .withStyle(star.layerColor()));
            // An empty id means the star teaches nothing.
            if (!star.grantsTechnique().isEmpty()) {
                d.learn(star.grantsTechnique());
                player.sendSystemMessage(Component.literal("  It carries a technique with it.")
                        .withStyle(ChatFormatting.DARK_AQUA));
            }
        } else {
            // a failed binding unsettles the qi
            d.addDeviation(0.08);
            level.sendParticles(ParticleTypes.SMOKE,
                    player.getX(), player.getY() + 1.5, player.getZ(), 50, 0.4, 0.8, 0.4, 0.02);
            level.playSound(null, player.blockPosition(),
                    SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 1.0f, 0.7f);
            player.sendSystemMessage(Component.literal("The resonance breaks. " + star.name()
                    + " slips out of reach, and the sky reshuffles.")
                    .withStyle(ChatFormatting.RED));
        }
        CultivationSync.sync(player);
    }

    /**
     * The success rate:
     * <ul>
     *   <li>The minigame accuracy carries much of the weight so skill matters.</li>
     *   <li>Harder and deeper stars lower the odds.</li>
     *   <li>Deviation drags; aptitude, local qi, veins and realm pull the other way.</li>
     * </ul>
     */
    public static double successChance(CultivatorData d, AstralStarDefinition star, double accuracy) {
        // E.g. bindDifficulty 0.2 at layer 3: 0.95 - 0.2 - 0.135 = 0.615 before the player's
        // terms.
        double base = 0.95 - star.bindDifficulty() - star.layer() * 0.045;
        base += (d.getAptitude().regenMultiplier - 1.0) * 0.05;
        base += d.getLocalQi() * 0.12 + d.getVeinBonus() * 0.1;
        base += d.getRealm() * 0.02;
        base -= d.getDeviation() * 0.25;
        // the reach is worth more than the paper, or the minigame would be decoration
        double withSkill = base * 0.45 + accuracy * 0.55;
        return Math.max(0.03, Math.min(0.97, withSkill));
    }

    // ------------------------------------------------------------------
    //  Tangible power: what makes the stars stop being decoration
    // ------------------------------------------------------------------

    private static final ResourceLocation HEALTH_ID =
            ResourceLocation.fromNamespaceAndPath("sundered_firmament", "astral_health");
    private static final ResourceLocation DAMAGE_ID =
            ResourceLocation.fromNamespaceAndPath("sundered_firmament", "astral_damage");
    private static final ResourceLocation SPEED_ID =
            ResourceLocation.fromNamespaceAndPath("sundered_firmament", "astral_speed");
    private static final ResourceLocation ARMOR_ID =
            ResourceLocation.fromNamespaceAndPath("sundered_firmament", "astral_armor");

    // the attribute bonuses from bound stars are applied by CultivationAttributes
    public static void applyAttributes(ServerPlayer player) {
        // Recomputes all astral attribute bonuses from the current bound stars.
        CultivationAttributes.apply(player);
    }

    /** Drops every pending reach. */
    public static void clear() {
        // Drops every player's pool at once; any later resolve then finds none and is ignored.
        PENDING.clear();
    }
}
