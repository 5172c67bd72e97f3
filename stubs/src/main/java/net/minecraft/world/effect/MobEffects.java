// Stand-in for Minecraft's MobEffects: the vanilla effects this mod applies, registered under minecraft ids, with
// their attribute modifiers and periodic ticks (regeneration, poison, wither, absorption).
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SPEED = register("speed",
            new MobEffect(MobEffectCategory.BENEFICIAL, 0x33EBFF).addAttributeModifier(Attributes.MOVEMENT_SPEED,
                    id("effect.speed"), 0.2, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = register("slowness",
            new MobEffect(MobEffectCategory.HARMFUL, 0x8BAFE0).addAttributeModifier(Attributes.MOVEMENT_SPEED,
                    id("effect.slowness"), -0.15, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> DIG_SLOWDOWN = register("mining_fatigue",
            new MobEffect(MobEffectCategory.HARMFUL, 0x4A4217).addAttributeModifier(Attributes.ATTACK_SPEED,
                    id("effect.mining_fatigue"), -0.1, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> DAMAGE_BOOST = register("strength",
            new MobEffect(MobEffectCategory.BENEFICIAL, 0xFFC700).addAttributeModifier(Attributes.ATTACK_DAMAGE,
                    id("effect.strength"), 3.0, AttributeModifier.Operation.ADD_VALUE));
    public static final Holder<MobEffect> CONFUSION = register("nausea",
            new MobEffect(MobEffectCategory.HARMFUL, 0x551D4A));
    public static final Holder<MobEffect> REGENERATION = register("regeneration",
            new Periodic(MobEffectCategory.BENEFICIAL, 0xCD5CAB, 50) {
                @Override
                public boolean applyEffectTick(LivingEntity entity, int amplifier) {
                    if (entity.getHealth() < entity.getMaxHealth()) entity.heal(1.0F);
                    return true;
                }
            });
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = register("resistance",
            new MobEffect(MobEffectCategory.BENEFICIAL, 0x9146F0));
    public static final Holder<MobEffect> FIRE_RESISTANCE = register("fire_resistance",
            new MobEffect(MobEffectCategory.BENEFICIAL, 0xFF9900));
    public static final Holder<MobEffect> WATER_BREATHING = register("water_breathing",
            new MobEffect(MobEffectCategory.BENEFICIAL, 0x98DAC0));
    public static final Holder<MobEffect> INVISIBILITY = register("invisibility",
            new MobEffect(MobEffectCategory.BENEFICIAL, 0xF6F6F6));
    public static final Holder<MobEffect> BLINDNESS = register("blindness",
            new MobEffect(MobEffectCategory.HARMFUL, 0x1F1F23));
    public static final Holder<MobEffect> NIGHT_VISION = register("night_vision",
            new MobEffect(MobEffectCategory.BENEFICIAL, 0xC2FF66));
    public static final Holder<MobEffect> WEAKNESS = register("weakness",
            new MobEffect(MobEffectCategory.HARMFUL, 0x484D48).addAttributeModifier(Attributes.ATTACK_DAMAGE,
                    id("effect.weakness"), -4.0, AttributeModifier.Operation.ADD_VALUE));
    public static final Holder<MobEffect> POISON = register("poison",
            new Periodic(MobEffectCategory.HARMFUL, 0x87A363, 25) {
                @Override
                public boolean applyEffectTick(LivingEntity entity, int amplifier) {
                    if (entity.getHealth() > 1.0F && entity.level() instanceof ServerLevel level) {
                        entity.hurt(level.damageSources().magic(), 1.0F);
                    }
                    return true;
                }
            });
    public static final Holder<MobEffect> WITHER = register("wither",
            new Periodic(MobEffectCategory.HARMFUL, 0x736156, 40) {
                @Override
                public boolean applyEffectTick(LivingEntity entity, int amplifier) {
                    // This deals magic damage, unlike Minecraft, where wither hurts with its own
                    // wither damage source.
                    if (entity.level() instanceof ServerLevel level) entity.hurt(level.damageSources().magic(), 1.0F);
                    return true;
                }
            });
    public static final Holder<MobEffect> HEALTH_BOOST = register("health_boost",
            new MobEffect(MobEffectCategory.BENEFICIAL, 0xF87D23).addAttributeModifier(Attributes.MAX_HEALTH,
                    id("effect.health_boost"), 4.0, AttributeModifier.Operation.ADD_VALUE));
    /**
     * Unlike Minecraft's absorption, this one adds no max-absorption modifier and has no tick. So
     * it runs its full duration even after the absorption hearts are gone, where Minecraft ends it
     * once the amount reaches zero.
     */
    public static final Holder<MobEffect> ABSORPTION = register("absorption",
            new MobEffect(MobEffectCategory.BENEFICIAL, 0x2552A5) {
                @Override
                public void onEffectStarted(LivingEntity entity, int amplifier) {
                    entity.setAbsorptionAmount(Math.max(entity.getAbsorptionAmount(), 4.0F * (amplifier + 1)));
                }
            });
    public static final Holder<MobEffect> GLOWING = register("glowing",
            new MobEffect(MobEffectCategory.NEUTRAL, 0x94A061));
    public static final Holder<MobEffect> LEVITATION = register("levitation",
            new MobEffect(MobEffectCategory.HARMFUL, 0xCEFFFF));
    public static final Holder<MobEffect> SLOW_FALLING = register("slow_falling",
            new MobEffect(MobEffectCategory.BENEFICIAL, 0xF3CFB9));
    public static final Holder<MobEffect> DOLPHINS_GRACE = register("dolphins_grace",
            new MobEffect(MobEffectCategory.BENEFICIAL, 0x88A3BE));
    public static final Holder<MobEffect> DARKNESS = register("darkness",
            new MobEffect(MobEffectCategory.HARMFUL, 0x292721));

    /** An effect whose tick runs every (interval >> amplifier) ticks. */
    private static class Periodic extends MobEffect {
        private final int interval;

        Periodic(MobEffectCategory category, int color, int interval) {
            super(category, color);
            this.interval = interval;
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            int every = interval >> amplifier;
            return every <= 0 || duration % every == 0;
        }
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.withDefaultNamespace(path);
    }

    private static Holder<MobEffect> register(String name, MobEffect effect) {
        return BuiltInRegistries.MOB_EFFECT.register(id(name), effect);
    }
}
