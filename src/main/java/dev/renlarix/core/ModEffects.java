/*
 * Registers the mod's mob effects, each a CultivationEffect with a category and RGB colour, most
 * carrying attribute modifiers that apply while the effect is active. Most modifiers use
 * ADD_MULTIPLIED_TOTAL, which multiplies the final attribute value by one plus the amount, and
 * vanilla scales the amount by amplifier plus one. So a level I MERIDIAN_SEAL turns base movement
 * speed 0.1 into 0.075, and a level II one turns it into 0.05.
 */
package dev.renlarix.core;

import dev.renlarix.effect.CultivationEffect;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Mob effects for the cultivation subsystem.
 */
public final class ModEffects {
    private ModEffects() {}

    /**
     * Same sundered_firmament namespace as the other registers, so effect ids read like
     * sundered_firmament:qi_backlash.
     */
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "sundered_firmament");

    /**
     * Builds the modifier ids; each should stay distinct from every other modifier on the same
     * attribute, since an attribute keys its modifiers by id.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("sundered_firmament", path);
    }

    // ── Adverse ───────────────────────────────────────────────────────────────

    public static final Holder<MobEffect> MERIDIAN_SEAL = EFFECTS.register("meridian_seal",
            () -> new CultivationEffect(MobEffectCategory.HARMFUL, 0x5A3E7A)
                    .addAttributeModifier(Attributes.MOVEMENT_SPEED, id("meridian_seal_speed"), -0.25,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
                    .addAttributeModifier(Attributes.ATTACK_DAMAGE, id("meridian_seal_damage"), -0.30,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    /**
     * The two extra constructor arguments, 40 and 1.5F, are passed through to CultivationEffect;
     * the -0.2 damage modifier means 10 attack damage becomes 8 at level I.
     */
    public static final Holder<MobEffect> QI_BACKLASH = EFFECTS.register("qi_backlash",
            () -> new CultivationEffect(MobEffectCategory.HARMFUL, 0xC03A48, 40, 1.5F)
                    .addAttributeModifier(Attributes.ATTACK_DAMAGE, id("backlash_damage"), -0.2,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    /**
     * Total multipliers stack multiplicatively: with SOUL_FRACTURE and PILL_TOXICITY both at level
     * I, 20 max health becomes 20 × 0.85 × 0.90 = 15.3.
     */
    public static final Holder<MobEffect> SOUL_FRACTURE = EFFECTS.register("soul_fracture",
            () -> new CultivationEffect(MobEffectCategory.HARMFUL, 0x7A5AC0)
                    .addAttributeModifier(Attributes.MAX_HEALTH, id("fracture_health"), -0.15,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    /**
     * Slows swings by 40% and movement by 20%; attack speed 4.0 drops to 2.4.
     */
    public static final Holder<MobEffect> MARROW_FREEZE = EFFECTS.register("marrow_freeze",
            () -> new CultivationEffect(MobEffectCategory.HARMFUL, 0x8FD6E8)
                    .addAttributeModifier(Attributes.ATTACK_SPEED, id("marrow_freeze_swing"), -0.40,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
                    .addAttributeModifier(Attributes.MOVEMENT_SPEED, id("marrow_freeze_speed"), -0.20,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    /**
     * Marked harmful yet raises damage 45% while cutting max health 20%, so 20 health becomes 16
     * and 10 damage becomes 14.5.
     */
    public static final Holder<MobEffect> BLOOD_BOIL = EFFECTS.register("blood_boil",
            () -> new CultivationEffect(MobEffectCategory.HARMFUL, 0xB01820, 60, 1.0F)
                    .addAttributeModifier(Attributes.ATTACK_DAMAGE, id("blood_boil_damage"), 0.45,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
                    .addAttributeModifier(Attributes.MAX_HEALTH, id("blood_boil_health"), -0.2,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    /**
     * Carries no attribute modifiers, so on its own it changes no stats; its only built-in traits
     * are the harmful category and colour.
     */
    public static final Holder<MobEffect> APERTURE_BIND = EFFECTS.register("aperture_bind",
            () -> new CultivationEffect(MobEffectCategory.HARMFUL, 0x3E5A7A));

    /** Pill poisoning: lowers max health. */
    public static final Holder<MobEffect> PILL_TOXICITY = EFFECTS.register("pill_toxicity",
            () -> new CultivationEffect(MobEffectCategory.HARMFUL, 0x6E7A2E)
                    .addAttributeModifier(Attributes.MAX_HEALTH, id("toxicity_health"), -0.10,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    // ── Beneficial ────────────────────────────────────────────────────────────

    /** Dao insight: a small movement speed boost. */
    public static final Holder<MobEffect> DAO_INSIGHT = EFFECTS.register("dao_insight",
            () -> new CultivationEffect(MobEffectCategory.BENEFICIAL, 0xE8D07A)
                    .addAttributeModifier(Attributes.MOVEMENT_SPEED, id("insight_speed"), 0.10,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    /** Spirit nourishment: raises max health. */
    public static final Holder<MobEffect> SPIRIT_NOURISHMENT = EFFECTS.register("spirit_nourishment",
            () -> new CultivationEffect(MobEffectCategory.BENEFICIAL, 0x7CE0C0)
                    .addAttributeModifier(Attributes.MAX_HEALTH, id("nourishment_health"), 0.15,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    /** Bloodline atavism: more damage, max health and knockback resistance. */
    public static final Holder<MobEffect> ATAVISM = EFFECTS.register("atavism",
            () -> new CultivationEffect(MobEffectCategory.BENEFICIAL, 0xD4823C)
                    .addAttributeModifier(Attributes.ATTACK_DAMAGE, id("atavism_damage"), 0.35,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
                    .addAttributeModifier(Attributes.MAX_HEALTH, id("atavism_health"), 0.25,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
                    .addAttributeModifier(Attributes.KNOCKBACK_RESISTANCE, id("atavism_kb"), 0.3,
                            AttributeModifier.Operation.ADD_VALUE));

    /**
     * Call with the mod bus; the Holder fields stay unbound until effect registration fires.
     */
    public static void register(IEventBus modBus) {
        EFFECTS.register(modBus);
    }
}
