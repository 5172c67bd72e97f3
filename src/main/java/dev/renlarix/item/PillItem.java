/*
 * A pill stack holds a pill id and, optionally, a crafted grade name as data components. Use
 * resolves the id through PillManager and requires an opened aperture. It then applies each entry
 * of the definition's effects map by key, to cultivator data, health or status effects. Most
 * values are scaled by the player's pill potency times the crafted-grade multiplier. After the
 * loop, toxicity is added from the pill's grade and attributes are reapplied. The player gets a
 * summary line, the state is synced and one pill is consumed. Name and tooltip use the same
 * lookup.
 */
package dev.renlarix.item;

import dev.renlarix.core.ModAttachments;
import dev.renlarix.core.ModDataComponents;
import dev.renlarix.core.ModEffects;
import dev.renlarix.cultivation.CultivationAttributes;
import dev.renlarix.cultivation.PhysiqueEffects;
import dev.renlarix.cultivation.PillQuality;
import dev.renlarix.cultivation.QiPurity;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.PillDefinition;
import dev.renlarix.data.PillManager;
import dev.renlarix.network.CultivationSync;

import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A pill. What it does is resolved from its pill id component through
 * {@link PillManager}.
 *
 * Having a single item and resolving the effect by id, instead of one item
 * class per pill, is what lets a datapack add a pill without touching Java.
 */
public class PillItem extends Item {

    public PillItem(Properties props) {
        super(props);
    }

    /** A stack carrying a specific pill. */
    public static ItemStack of(Item item, String pillId) {
        // The id is stored unchecked, and an id with no definition later reads as inert.
        ItemStack stack = new ItemStack(item);
        stack.set(ModDataComponents.PILL_ID.get(), pillId);
        return stack;
    }

    public static String pillIdOf(ItemStack stack) {
        String id = stack.get(ModDataComponents.PILL_ID.get());
        // A missing component maps to an empty string, so callers of pillIdOf never receive null.
        return id == null ? "" : id;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level.isClientSide) return InteractionResultHolder.success(stack);
        if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.pass(stack);

        PillDefinition def = PillManager.get(pillIdOf(stack));
        // With no definition for the id, the pill crumbles with a fail result and the stack is
        // kept.
        if (def == null) {
            sp.displayClientMessage(
                    Component.literal("It crumbles to chalk on your tongue.").withStyle(ChatFormatting.GRAY), true);
            return InteractionResultHolder.fail(stack);
        }

        CultivatorData data = sp.getData(ModAttachments.CULTIVATOR);
        // The aperture is checked before any effect is applied, and a refused pill is not
        // consumed.
        if (!data.isApertureOpened()) {
            sp.displayClientMessage(
                    Component.literal("A mortal body cannot hold what is in this pill.")
                            .withStyle(ChatFormatting.GRAY), true);
            return InteractionResultHolder.fail(stack);
        }

        // Potency is read once before the loop, so every effect of this pill uses the same value.
        double potency = data.pillPotency();

        StringBuilder log = new StringBuilder();
        for (Map.Entry<String, Double> entry : def.effects().entrySet()) {
            // The crafted grade scales every effect - see PillQuality.
            String made = stack.get(ModDataComponents.PILL_GRADE.get());
            // A missing grade counts as 1.0. A present grade must match a Grade constant name
            // exactly, or valueOf throws IllegalArgumentException.
            double madeMult = made == null ? 1.0
                    : PillQuality.Grade.valueOf(made).potency;
            // For example, a value of 20 with potency 0.9 and a grade multiplier of 1.25 gives 20
            // × 0.9 × 1.25 = 22.5.
            double v = entry.getValue() * potency * madeMult;
            switch (entry.getKey()) {
                case "body_progress" -> {
                    // Refining is never free.
                    data.addQiPurity(-QiPurity.PILL_COST);
                    // The physique modifier is added to 1, so a modifier of 0.2 turns 22.5 into
                    // 27.
                    v *= 1.0 + PhysiqueEffects.modifier(data, "body_progress");
                    // A true result means a new body stage was reached, and that stage is
                    // announced.
                    if (data.addBodyProgress(v)) {
                        sp.sendSystemMessage(Component.literal("Your body reforges: " + data.bodyStageName())
                                .withStyle(ChatFormatting.GOLD));
                    }
                    // The log rounds to whole numbers, so a gain of 22.5 is shown as +23.
                    log.append(String.format(" +%.0f body", v));
                }
                case "soul_progress" -> {
                    v *= 1.0 + PhysiqueEffects.modifier(data, "soul_progress");
                    if (data.addSoulProgress(v)) {
                        sp.sendSystemMessage(Component.literal("Your sense widens: " + data.soulStageName())
                                .withStyle(ChatFormatting.LIGHT_PURPLE));
                    }
                    log.append(String.format(" +%.0f soul", v));
                }
                case "essence" -> { data.addEssence(v); log.append(String.format(" +%.0f essence", v)); }
                case "heal" -> {
                    // A negative value deals magic damage of that size instead of healing.
                    if (v >= 0) sp.heal((float) v);
                    else sp.hurt(sp.serverLevel().damageSources().magic(), (float) -v);
                    log.append(String.format(" %+.0f health", v));
                }
                case "regen_mult" -> {
                    // The duration comes raw from the same map and is not scaled. It defaults to
                    // 1200 ticks, and its own key falls to the default branch.
                    double ticks = def.effects().getOrDefault("regen_ticks", 1200.0);
                    data.grantRegenBuff(v, (int) ticks);
                    log.append(String.format(" x%.1f regen", v));
                }
                case "breakthrough_boost" -> {
                    // The boost always lasts 2400 ticks. The value is a fraction shown as a
                    // percentage, so 0.15 reads +15%.
                    data.grantBreakthroughBoost(v, 2400);
                    log.append(String.format(" +%.0f%% breakthrough", v * 100));
                }
                case "purge_deviation" -> {
                    // As with the boost, the value is a fraction, so 0.1 lowers deviation by 0.1
                    // and logs -10%.
                    data.addDeviation(-v);
                    log.append(String.format(" -%.0f%% deviation", v * 100));
                }
                case "grant_insight" -> {
                    // The amplifier is (int) v - 1, so a value of 2 gives level II. Scaling can
                    // drop a level, since 2 × 0.9 = 1.8 truncates to amplifier 0.
                    sp.addEffect(new MobEffectInstance(
                            ModEffects.DAO_INSIGHT, 2400, (int) v - 1));
                    log.append(" insight");
                }
                case "grant_nourishment" -> {
                    sp.addEffect(new MobEffectInstance(
                            ModEffects.SPIRIT_NOURISHMENT, 3600, (int) v - 1));
                    log.append(" nourishment");
                }
                case "grant_atavism" -> {
                    sp.addEffect(new MobEffectInstance(
                            ModEffects.ATAVISM, 1200, (int) v - 1));
                    log.append(" atavism");
                }
                // Life essence uses the raw value, unaffected by potency or crafted grade.
                case "life_essence" -> { data.addLifeEssence(entry.getValue()); log.append(String.format(" +%.0f years", entry.getValue())); }
                case "bloodline_purity" -> {
                    // Without a bloodline this entry is skipped silently and nothing is logged.
                    if (data.hasBloodline()) {
                        data.addPurity(v);
                        log.append(String.format(" +%.0f purity", v));
                    }
                }
                case "purge_toxicity" -> {
                    double raw = entry.getValue(); // not potency-scaled
                    data.addToxicity(-raw);
                    // The poison effect is removed here, but toxicity added after the loop can
                    // bring it back if the total still reaches 80.
                    sp.removeEffect(ModEffects.PILL_TOXICITY);
                    log.append(String.format(" -%.0f toxicity", raw));
                }
                // Unrecognised keys also land here and have no effect.
                default -> { /* regen_ticks is a modifier, not an effect */ }
            }
        }

        // Every pill adds toxicity by grade; at 80 or more the player is poisoned.
        data.addToxicity(3.0 + def.grade() * 2.5);
        // The toxicity just added is 3 + 2.5 × grade, e.g. 8 for grade 2 and 13 for grade 4, and
        // this check reads the total after that addition.
        if (data.getPillToxicity() >= 80) {
            // Poisoning lasts 1200 ticks at amplifier 1, which is level II.
            sp.addEffect(new MobEffectInstance(
                    ModEffects.PILL_TOXICITY, 1200, 1));
            sp.sendSystemMessage(Component.literal(
                    "Your body is poisoned by what you have swallowed. Pills are barely working.")
                    .withStyle(ChatFormatting.DARK_RED));
        } else if (potency < 0.75) {
            // This note only shows when the player is not poisoned. Potency 0.6 displays as 60%,
            // alongside the toxicity name.
            sp.displayClientMessage(Component.literal(String.format("%s (%.0f%% potency — %s)",
                    def.name(), potency * 100, data.toxicityName())).withStyle(ChatFormatting.GRAY), true);
        }

        // Attributes are reapplied after the effects loop, so stage and stat changes take hold
        // immediately.
        CultivationAttributes.apply(sp);
        sp.serverLevel().sendParticles(ParticleTypes.HAPPY_VILLAGER, sp.getX(), sp.getY() + 1, sp.getZ(),
                30, 0.4, 0.6, 0.4, 0.02);
        level.playSound(null, sp.blockPosition(), SoundEvents.GENERIC_DRINK, SoundSource.PLAYERS, 0.8f, 1.4f);
        // Each log entry starts with a space, giving lines like Name: +27 body x1.5 regen.
        sp.sendSystemMessage(Component.literal(def.name() + ":" + log).withStyle(def.gradeColor()));
        CultivationSync.sync(sp);

        // Unlike lore fragments, a pill is consumed in creative too.
        stack.shrink(1);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public Component getName(ItemStack stack) {
        PillDefinition def = PillManager.get(pillIdOf(stack));
        return def == null ? super.getName(stack)
                : Component.literal(def.name()).withStyle(def.gradeColor());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        String made = stack.get(ModDataComponents.PILL_GRADE.get());
        if (made != null) {
            // The grade string has the same requirement as in use: it must name a Grade constant
            // exactly.
            var g = PillQuality.Grade.valueOf(made);
            tooltip.add(Component.literal(g.display + " work  (x" + String.format("%.2f", g.potency) + ")")
                    .withStyle(g.colour));
        }
        PillDefinition def = PillManager.get(pillIdOf(stack));
        if (def == null) {
            tooltip.add(Component.literal("Inert.").withStyle(ChatFormatting.DARK_GRAY));
            return;
        }
        tooltip.add(Component.literal("Grade " + def.grade() + " pill").withStyle(def.gradeColor()));
        def.effects().forEach((k, v) -> {
            // Listed values are the raw definition values, before potency or grade scaling.
            // Regen_ticks is hidden because it only sets a duration.
            if (!k.equals("regen_ticks")) {
                tooltip.add(Component.literal("  " + k.replace('_', ' ') + ": " + trim(v))
                        .withStyle(ChatFormatting.DARK_AQUA));
            }
        });
        if (!def.description().isEmpty()) {
            tooltip.add(Component.literal(def.description())
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        }
    }

    private static String trim(double v) {
        // Whole numbers print without a decimal point, so 20.0 shows 20. Other values keep two
        // places, so 1.333 shows 1.33.
        return v == Math.floor(v) ? String.valueOf((long) v) : String.format("%.2f", v);
    }
}
