/*
 * Runs a soul search by a server player on a living target. attempt checks its gates in a fixed
 * order and spends essence only after every gate passes. It then branches on the target. Against a
 * player it rolls a contest: on a loss the searcher takes a backlash, and on a win the searcher
 * reads the victim's cultivation profile and the victim is wounded. Any other entity yields only
 * its realm and health. Karma is added on every path past the essence charge. The method returns a
 * reason string on failure and null on success.
 */
package dev.renlarix.cultivation;

import dev.renlarix.advancement.SfTriggers;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.core.ModEffects;
import dev.renlarix.core.ModParticles;
import dev.renlarix.data.AstralStarDefinition;
import dev.renlarix.data.AstralStarManager;
import dev.renlarix.data.BloodlineDefinition;
import dev.renlarix.data.BloodlineManager;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.RealmManager;
import dev.renlarix.data.ScriptureDefinition;
import dev.renlarix.data.ScriptureManager;
import dev.renlarix.data.TechniqueDefinition;
import dev.renlarix.data.TechniqueManager;
import dev.renlarix.network.CultivationSync;
import dev.renlarix.sect.Sect;
import dev.renlarix.sect.SectData;
import dev.renlarix.world.BeastScaling;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

/**
 * Reading another mind outright, a cultivator's or a beast's. Costs essence and karma, and a
 * resisting cultivator can throw the searcher out.
 */
public final class SoulSearch {

    /**
     * Deducted before the contest roll, so a resisted search still loses it.
     */
    public static final double COST = 120.0;
    /**
     * Charged for player targets whether the search is resisted or succeeds.
     */
    public static final double KARMA_LIVING = 12.0;
    /**
     * Charged for non-player targets, multiplied by 1.5 (to 6.0) while the target is still alive.
     */
    public static final double KARMA_DEAD = 4.0;
    public static final int MIN_SOUL_STAGE = 3;

    /** Only a subdued mind can be read: at or below this share of health, sealed, or soul-fractured. */
    public static final double SUBDUED_HEALTH = 0.30;

    private SoulSearch() {}

    /**
     * Gate order decides which refusal the caller sees first; nothing is spent until the subdued
     * check also passes.
     */
    public static String attempt(ServerPlayer searcher, LivingEntity target) {
        CultivatorData data = searcher.getData(ModAttachments.CULTIVATOR);
        if (data.getSoulStage() < MIN_SOUL_STAGE) {
            return "Reading a soul needs a Divine Sense soul of your own.";
        }
        if (searcher.hasEffect(ModEffects.MERIDIAN_SEAL)) return "Your meridians are sealed.";
        if (!DivineSense.perceives(searcher, target)) return "They are beyond your divine sense.";
        if (data.getEssence() < COST) {
            return String.format("A soul search costs %.0f essence.", COST);
        }

        // Only those already subdued may be searched.
        boolean subdued = target.getHealth() / Math.max(1.0f, target.getMaxHealth()) <= SUBDUED_HEALTH
                || target.hasEffect(ModEffects.MERIDIAN_SEAL)
                || target.hasEffect(ModEffects.SOUL_FRACTURE);
        // The Math.max floor keeps the ratio defined for a zero max health. For example, 6 of 20
        // health gives 0.30, which counts as subdued, while 7 of 20 gives 0.35, which does not.
        if (!subdued) {
            return "They are still standing. A soul search takes a subdued mind, not a busy one.";
        }

        // Spent before the branch, so both player outcomes and the beast path pay it.
        data.addEssence(-COST);

        if (target instanceof ServerPlayer victim) {
            CultivatorData vd = victim.getData(ModAttachments.CULTIVATOR);

            // Contested: the searcher's soul stage and realm against the victim's plus their soul defense.
            double attack = data.getSoulStage() * 2.0 + data.getRealm();
            // Each point of soul defense counts as three soul stages. For example, a stage 4,
            // realm 3 searcher attacks with 11, and a stage 3, realm 2 victim with soul defense 1
            // defends with 14.
            double defend = vd.getSoulStage() * 2.0 + vd.getRealm() + vd.getSoulDefense() * 6.0;
            // Sent before the roll, so the victim learns of the attempt even when it fails.
            victim.sendSystemMessage(Component.literal(searcher.getGameProfile().getName()
                            + " reaches into your mind.")
                    .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));

            // The success chance is attack / (attack + defend); with the numbers above that is
            // 11/25 = 0.44, and any roll above it is a resist.
            if (searcher.getRandom().nextDouble() > attack / (attack + defend)) {
                // Resisted: the cost falls on the searcher.
                backlash(searcher);
                KarmaSystem.add(searcher, KARMA_LIVING, "The attempt was made regardless.");
                return "Their sea of consciousness throws you out.";
            }

            SfTriggers.fire(searcher, "soul_search", 1);
            reveal(searcher, victim, vd);
            wound(victim);
            KarmaSystem.add(searcher, KARMA_LIVING, "You went through someone's mind. That is not forgotten.");
        } else {
            revealBeast(searcher, target);
            // A dead target costs 4.0 karma and is not wounded; a living one costs 6.0 and is
            // wounded.
            KarmaSystem.add(searcher, target.isAlive() ? KARMA_DEAD * 1.5 : KARMA_DEAD,
                    "Even a beast's mind leaves a mark on whoever reads it.");
            if (target.isAlive()) wound(target);
        }

        ServerLevel level = searcher.serverLevel();
        // Forty particles rise at 90% of the target's height.
        level.sendParticles(ModParticles.KARMA_EMBER.get(), target.getX(), target.getY() + target.getBbHeight() * 0.9,
                target.getZ(), 40, 0.3, 0.4, 0.3, 0.02);
        level.playSound(null, target.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 0.8f, 1.4f);
        // Pushes the searcher's reduced essence to the client.
        CultivationSync.sync(searcher);
        return null;
    }

    private static void reveal(ServerPlayer searcher, ServerPlayer victim, CultivatorData vd) {
        List<String> lines = new ArrayList<>();
        lines.add(RealmManager.displayName(vd.getRealm()) + " " + vd.getRealmLevel()
                + ", " + vd.getFoundation().getSerializedName() + " foundation");

        ScriptureDefinition method = ScriptureManager.get(vd.getScriptureId());
        lines.add("Method: " + (method == null ? "crude cultivation" : method.name()));

        List<Map.Entry<String, Integer>> arts = new ArrayList<>(vd.getTechniqueUses().entrySet());
        // Sorts by use count, highest first, so the most practised arts come first.
        arts.sort((a, b) -> b.getValue() - a.getValue());
        if (arts.isEmpty()) {
            lines.add("Knows no arts.");
        } else {
            lines.add("Deepest arts:");
            // At most four entries are considered. An id with no definition is skipped but still
            // uses one of the four slots.
            for (int i = 0; i < Math.min(4, arts.size()); i++) {
                TechniqueDefinition t = TechniqueManager.get(arts.get(i).getKey());
                if (t != null) lines.add("  " + t.name() + " — "
                        + t.rungName(TechniqueDefinition.masteryTier(arts.get(i).getValue())));
            }
        }

        if (!vd.getBoundStars().isEmpty()) {
            StringBuilder stars = new StringBuilder("Bound: ");
            for (String id : vd.getBoundStars()) {
                AstralStarDefinition s = AstralStarManager.get(id);
                if (s != null) stars.append(s.name()).append(", ");
            }
            // Trims the trailing ", ". The floor of 7 keeps the "Bound: " prefix intact when no
            // star id resolved. For example, "Bound: A, " (length 10) becomes "Bound: A".
            lines.add(stars.substring(0, Math.max(7, stars.length() - 2)));
        }
        if (vd.hasBloodline()) {
            BloodlineDefinition bl = BloodlineManager.get(vd.getBloodlineId());
            if (bl != null) lines.add(String.format("Bloodline: %s at %.0f%%",
                    bl.name(), vd.getBloodlinePurity()));
        }

        // Sect membership is read from server-wide data, and the rank shown is the victim's rank
        // in that sect.
        Sect sect = SectData.get(searcher.server).of(victim.getUUID());
        if (sect != null) {
            lines.add("Sect: " + sect.name() + ", " + sect.rankOf(victim.getUUID()).display);
        }
        // Karma is always listed, even when every optional line above was skipped.
        lines.add("Karma: " + vd.karmaName());

        searcher.sendSystemMessage(Component.literal("You read "
                        + victim.getGameProfile().getName() + ".")
                .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD));
        for (String l : lines) {
            searcher.sendSystemMessage(Component.literal("  " + l).withStyle(ChatFormatting.LIGHT_PURPLE));
        }
    }

    /** A beast's mind holds no arts, sect, or bloodline — only its realm and its health. */
    private static void revealBeast(ServerPlayer searcher, LivingEntity beast) {
        // A realm of 0 or below selects the "only appetite" line instead of a realm number.
        int realm = BeastScaling.realmOf(beast);
        searcher.sendSystemMessage(Component.literal("You read " + beast.getName().getString() + ".")
                .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD));
        searcher.sendSystemMessage(Component.literal(realm > 0
                        ? "  A beast of realm " + realm
                        + (BeastScaling.isKing(beast) ? ", and a king of its kind." : ".")
                        : "  Nothing has cultivated in here. Only appetite.")
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        // Health is rounded to whole numbers by %.0f.
        searcher.sendSystemMessage(Component.literal(String.format("  %.0f of %.0f health remains.",
                beast.getHealth(), beast.getMaxHealth())).withStyle(ChatFormatting.GRAY));
    }

    private static void wound(LivingEntity target) {
        // Durations are in ticks: 1200 (one minute) of fracture at amplifier 1, and 300 (fifteen
        // seconds) of nausea. The fracture also meets the subdued rule, so the target stays
        // searchable for that minute.
        target.addEffect(new MobEffectInstance(ModEffects.SOUL_FRACTURE, 20 * 60, 1));
        target.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 20 * 15, 0));
        if (target instanceof ServerPlayer victim) {
            // Only players carry cultivator data, so deviation is added to them alone and then
            // synced.
            victim.getData(ModAttachments.CULTIVATOR).addDeviation(0.25);
            CultivationSync.sync(victim);
        }
    }

    private static void backlash(ServerPlayer searcher) {
        // Lasts 800 ticks, shorter than the 1200 a wounded victim receives, and adds less
        // deviation (0.20 against 0.25).
        searcher.addEffect(new MobEffectInstance(ModEffects.SOUL_FRACTURE, 20 * 40, 1));
        searcher.getData(ModAttachments.CULTIVATOR).addDeviation(0.20);
        searcher.sendSystemMessage(Component.literal("The recoil cracks something of your own.")
                .withStyle(ChatFormatting.DARK_RED));
    }
}
