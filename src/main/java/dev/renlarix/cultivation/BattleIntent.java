package dev.renlarix.cultivation;

import dev.renlarix.advancement.SfTriggers;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.TechniqueDefinition;
import dev.renlarix.network.CultivationSync;
import dev.renlarix.world.BeastScaling;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3f;

/**
 * Battle intent, tracked per path.
 *
 * Every cast banks intent in the technique's
 * {@link dev.renlarix.data.TechniqueDefinition#path()}, weighted by the
 * grade of the technique used and reduced as the technique's mastery tier rises.
 *
 * <ul>
 *   <li>Each tier adds to the damage multiplier of that path.</li>
 *   <li>From tier 3, hits on lower-realm targets weaken them.</li>
 *   <li>From tier 4, those hits also slow them.</li>
 *   <li>At tier 5 of the dominant path, lower-realm creatures nearby are
 *       slowed and weakened.</li>
 * </ul>
 */
public final class BattleIntent {

    private BattleIntent() {}

    /** Accumulated intent required for each tier. */
    public static final double[] THRESHOLDS = {0, 60, 240, 700, 1800, 4500};

    /**
     * Returns the highest tier whose threshold the intent has reached, scanning from the top so
     * the first match wins. For example, 700 gives tier 3 and 699.9 gives tier 2. Negative intent
     * falls through to 0.
     */
    public static int tier(double intent) {
        for (int t = THRESHOLDS.length - 1; t >= 0; t--) {
            if (intent >= THRESHOLDS[t]) return t;
        }
        return 0;
    }

    public static String tierName(int tier) {
        return switch (tier) {
            case 1 -> "Glimpsed";
            case 2 -> "Formed";
            case 3 -> "Sharpened";
            case 4 -> "Perfected";
            case 5 -> "Domain of Intent";
            default -> "Unformed";
        };
    }

    /** Damage multiplier a path's intent adds to a strike, 1.0 → 1.3. */
    public static double multiplier(CultivatorData data, String path) {
        // Five tiers at 0.06 each give 1.0 at tier 0 and 1.30 at tier 5. Tier 4, for instance,
        // gives 1.24.
        return 1.0 + tier(data.intentIn(path)) * 0.06;
    }

    // ── Accrual ──────────────────────────────────────────────────────────────

    /**
     * Bank intent for a cast. Weighted by grade so that a low-grade technique
     * adds little and an immortal-grade one adds much.
     *
     * @param masteryTier mastery tier of this technique
     */
    public static void onCast(ServerPlayer player, TechniqueDefinition def, int masteryTier) {
        String path = def.path();
        // Casts with no path or the "neutral" path bank nothing, so they never reach the intent
        // store.
        if (path == null || path.isEmpty() || path.equals("neutral")) return;

        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);

        // An unlisted or misspelled grade falls back to weight 1.0 without any error.
        double gradeWeight = switch (def.grade()) {
            case "immortal" -> 4.0;
            case "emperor" -> 3.0;
            case "king" -> 2.2;
            case "heaven" -> 1.6;
            case "earth" -> 1.2;
            default -> 1.0;
        };
        // Higher mastery yields less intent per cast. Floors out so a
        // player is never fully locked from the intent system on one move.
        double familiarity = Math.max(0.35, 1.0 - masteryTier * 0.13);

        // Tiers are taken before and after the add so that only a crossing triggers the
        // announcement. One cast can skip a tier, and then only the new tier is announced.
        int before = tier(data.intentIn(path));
        data.addIntent(path, gradeWeight * familiarity);
        int after = tier(data.intentIn(path));

        if (after > before) announce(player, path, after);
    }

    private static void announce(ServerPlayer player, String path, int tier) {
        SfTriggers.fire(player, "intent", tier);

        Vector3f colour = PathPalette.of(path);
        // Packs the 0..1 colour channels into 0xRRGGBB. Each channel is truncated, so 1.0 maps to
        // 255, and a value above 1.0 would spill into the neighbouring channel.
        int rgb = ((int)(colour.x * 255) << 16) | ((int)(colour.y * 255) << 8) | (int)(colour.z * 255);
        player.sendSystemMessage(Component.literal("Your " + path + " intent is " + tierName(tier) + ".")
                .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(rgb)).withBold(true)));
        if (tier == 3) {
            player.sendSystemMessage(Component.literal(
                    "  Those beneath you feel it when you strike.")
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        }
        if (tier == 5) {
            player.sendSystemMessage(Component.literal(
                    "  It no longer stays inside you. Standing near you is a decision.")
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        }

        ServerLevel level = player.serverLevel();
        level.sendParticles(new DustParticleOptions(colour, 2.2f),
                player.getX(), player.getY() + 1.1, player.getZ(), 80, 0.7, 1.0, 0.7, 0.02);
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_POWER_SELECT,
                SoundSource.PLAYERS, 1.1f, 0.65f);
        // Syncs last so the client sees the new intent after the server-side effects above.
        CultivationSync.sync(player);
    }

    // ── Effect on the target ─────────────────────────────────────────────────

    /**
     * A landed hit: weaken a target of lower realm than you, by your own path's intent.
     */
    public static void onHit(ServerPlayer player, TechniqueDefinition def, LivingEntity target) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        int tier = tier(data.intentIn(def.path()));
        // Only the path of the technique used counts here, not the dominant path.
        if (tier < 3) return; // not yet sharp enough to matter

        // Players are compared by their cultivation realm, and every other living entity by its
        // beast realm.
        int targetRealm = target instanceof ServerPlayer tp
                ? tp.getData(ModAttachments.CULTIVATOR).getRealm()
                : BeastScaling.realmOf(target);
        // Equal realm is spared. The target has to be strictly lower.
        if (targetRealm >= data.getRealm()) return; // only over those you stand above

        // Tier 3 gives 140 ticks of Weakness at amplifier 0, and tier 5 gives 160 ticks at
        // amplifier 2.
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60 + tier * 20, tier - 3));
        if (tier >= 4) {
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 0));
        }
    }

    // ── Domain (tier 5) ──────────────────────────────────────────────────────

    /**
     * At tier 5 of the dominant path the intent stops staying inside you.
     *
     * Every two seconds, living creatures within the radius whose realm is
     * lower than the player's are slowed and weakened.
     */
    public static void tickPresence(ServerPlayer player) {
        // Runs only on game ticks divisible by 40, once every two seconds. Every player is checked
        // on the same tick.
        if (player.level().getGameTime() % 40L != 0L) return;
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        String path = data.dominantIntent();
        // Checks the dominant path's own tier, so a tier-5 path that is not dominant does nothing.
        if (path.isEmpty() || tier(data.intentIn(path)) < 5) return;

        ServerLevel level = player.serverLevel();
        Vector3f colour = PathPalette.of(path);
        double radius = 6.0;
        TechniqueVfx.ring(level, player.position(), radius, colour, 1.2f);

        // The box is a cube inflated by 6 around the player's block, not a sphere, so corner
        // entities up to about 10 blocks away are affected.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(player.blockPosition()).inflate(radius),
                e -> e != player && e.isAlive())) {
            int r = e instanceof ServerPlayer tp
                    ? tp.getData(ModAttachments.CULTIVATOR).getRealm()
                    : BeastScaling.realmOf(e);
            if (r >= data.getRealm()) continue;
            // The 60-tick effects outlast nothing beyond the 40-tick period, so targets who stay
            // in range stay affected. Ambient and hidden particles keep the aura quiet.
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 0, false, false));
            e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, 0, false, false));
        }
    }
}
