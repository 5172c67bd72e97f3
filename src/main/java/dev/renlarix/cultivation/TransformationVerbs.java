/*
 * Turns certain techniques into temporary body shapes that add flat health, damage, armour and
 * speed for as long as essence pays the upkeep. shapeOf picks a Shape by matching the technique's
 * name. enter checks and records the held technique id on the player's CultivatorData and adds the
 * attribute modifiers. tick drains upkeep once a second and grants path gifts, and leave strips
 * the four modifiers again. The transformation string is the shared state: empty means no shape is
 * held, and enter, tick and leave each read it before acting.
 */
package dev.renlarix.cultivation;

import dev.renlarix.advancement.SfTriggers;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.TechniqueDefinition;
import dev.renlarix.data.TechniqueManager;
import dev.renlarix.network.CultivationSync;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;

/**
 * Transformation techniques: taking on a shape that reshapes the body's
 * attributes for as long as essence holds it.
 */
public final class TransformationVerbs {

    private TransformationVerbs() {}

    /**
     * Builds ids like sundered_firmament:transform_health; set and leave both derive their ids
     * here from the same key, which is how leave finds the exact modifier set added.
     */
    private static ResourceLocation id(String key) {
        return ResourceLocation.fromNamespaceAndPath("sundered_firmament", "transform_" + key);
    }

    /** A shape: what it looks like, what it adds, and what upkeep costs. */
    public record Shape(String display, double health, double damage,
                        double armour, double speed, double upkeep,
                        String gains, String loses) {}

    /** Map a technique to its shape by name, or null if it has none. */
    public static Shape shapeOf(TechniqueDefinition def) {
        // Names are matched by substring, top to bottom, and the first hit wins. A name containing
        // both "Allheaven" and "Fire Dragon" becomes the fire dragon. Health, damage and armour
        // are base values later scaled by tier, speed is used unscaled, and upkeep is essence per
        // second. The gains and loses texts are only shown to the player, except that tick reads
        // "frighten" out of gains.
        String n = def.name();

        if (n.contains("Fire Dragon")) return new Shape(
                "a dragon of fire", 20, 12, 4, 0.02, 2.4,
                "fire immunity, and your strikes burn",
                "you cannot swim");

        if (n.contains("Ice Dragon")) return new Shape(
                "a dragon of ice", 22, 10, 6, 0.0, 2.4,
                "you do not freeze, and your strikes chill",
                "fire hurts you more");

        if (n.contains("Heavenly Dome")) return new Shape(
                "a dome of the heavens", 34, 4, 12, -0.01, 2.6,
                "you take a third less of everything", "you are slow");

        if (n.contains("Battle Saint")) return new Shape(
                "a battle saint", 16, 14, 2, 0.03, 1.8,
                "every blow you land makes the next one harder",
                "");

        if (n.contains("Fiend-Devouring")) return new Shape(
                "something that eats", 12, 10, 0, 0.02, 2.0,
                "you heal from what you wound", "healing from other sources is halved");

        if (n.contains("Fiend Transformation")) return new Shape(
                "a fiend", 14, 11, 3, 0.02, 2.0,
                "you frighten what is weaker", "");

        if (n.contains("Violet Pupil")) return new Shape(
                "violet-eyed", 6, 8, 0, 0.01, 1.4,
                "you see through what is hidden", "");

        if (n.contains("Vermilion Ash")) return new Shape(
                "winged in ash", 8, 7, 0, 0.05, 1.6,
                "you do not fall", "");

        if (n.contains("Thunder-Feather")) return new Shape(
                "feathered in lightning", 8, 9, 0, 0.06, 1.6,
                "you move like the storm", "");

        if (n.contains("Stone Sovereign")) return new Shape(
                "a shell of stone", 26, 3, 10, -0.015, 1.6,
                "almost nothing moves you", "you are slow");

        if (n.contains("Great Strength")) return new Shape(
                "true martial", 24, 13, 5, 0.0, 2.2,
                "your body is the weapon", "");

        if (n.contains("Pure Dream")) return new Shape(
                "a dream seeking reality", 10, 6, 2, 0.03, 2.0,
                "what strikes you may simply miss", "");

        if (n.contains("Allheaven")) return new Shape(
                "allheaven", 40, 18, 10, 0.02, 4.0,
                "very little can reach you", "");

        if (n.contains("Ancient Godly")) return new Shape(
                "an ancient god descended", 45, 20, 12, 0.02, 4.5,
                "you are briefly beyond the realm you occupy", "");

        // Callers treat null differently: enter returns as if it succeeded, while tick drops any
        // held shape that no longer resolves.
        return null;
    }

    /** Become the shape. Returns null on success, or the reason not. */
    public static String enter(ServerPlayer player, TechniqueDefinition def,
                               String techniqueId, int tier) {
        Shape shape = shapeOf(def);
        // A technique with no shape gives no refusal message, since null is also the success
        // value.
        if (shape == null) return null;

        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        // Using the held technique a second time toggles the shape off instead of refusing.
        if (techniqueId.equals(data.getTransformation())) { leave(player, "You let the shape go."); return null; }
        // Only one shape can be held, because the state is a single technique id.
        if (!data.getTransformation().isEmpty())
            return "You are already something else. You cannot be two things.";
        // Requires twenty seconds of upkeep up front, without spending it; for example, Fire
        // Dragon at 2.4 needs 48 essence. The first charge comes from tick.
        if (data.getEssence() < shape.upkeep() * 20) return "Not enough essence to hold a shape.";

        // The id is recorded before the modifiers go on, because leave only removes modifiers
        // while this is non-empty.
        data.setTransformation(techniqueId);
        apply(player, shape, tier);
        SfTriggers.fire(player, "transformed", 1);

        player.sendSystemMessage(Component.literal("You become " + shape.display() + ".")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        if (!shape.gains().isEmpty())
            player.sendSystemMessage(Component.literal("  " + shape.gains()).withStyle(ChatFormatting.GREEN));
        if (!shape.loses().isEmpty())
            player.sendSystemMessage(Component.literal("  " + shape.loses()).withStyle(ChatFormatting.RED));

        // The change should read as one.
        ServerLevel level = player.serverLevel();
        // The pillar takes its colours from the technique's path, so each path looks different.
        TechniqueVfx.pillar(level, player.position(), 1.3, 3.2,
                PathPalette.of(def.path()), 2.6F);
        level.playSound(null, player.blockPosition(),
                SoundEvents.ENDER_DRAGON_GROWL, SoundSource.PLAYERS, 1.4F, 1.2F);

        CultivationSync.sync(player);
        return null;
    }

    private static void apply(ServerPlayer player, Shape shape, int tier) {
        // Tier scales the flat bonuses by twelve percent per tier. At tier 3 the scale is 1.36, so
        // Fire Dragon adds 27.2 max health, 16.32 damage and 5.44 armour, plus an unscaled 0.02
        // speed.
        double scale = 1.0 + tier * 0.12;
        set(player, Attributes.MAX_HEALTH, "health", shape.health() * scale);
        set(player, Attributes.ATTACK_DAMAGE, "damage", shape.damage() * scale);
        set(player, Attributes.ARMOR, "armour", shape.armour() * scale);
        set(player, Attributes.MOVEMENT_SPEED, "speed", shape.speed());
        // Raises current health by the same amount, so the new max health arrives filled rather
        // than empty.
        player.setHealth(player.getHealth() + (float) (shape.health() * scale));
    }

    /** Set-or-remove one modifier, so reshaping never stacks. */
    private static void set(ServerPlayer player, Holder<Attribute> attr,
                            String key, double value) {
        // Attributes the player lacks are skipped silently.
        AttributeInstance inst = player.getAttribute(attr);
        if (inst == null) return;
        // Removing before adding makes a repeat call replace the modifier instead of stacking. A
        // zero value, such as Ice Dragon's speed, leaves no modifier at all.
        inst.removeModifier(id(key));
        if (value != 0)
            inst.addTransientModifier(new AttributeModifier(id(key), value,
                    AttributeModifier.Operation.ADD_VALUE));
    }

    /** Once a second: hold the shape, or lose it. */
    public static void tick(ServerPlayer player) {
        // Runs only on game ticks divisible by 20, that is once per second at the normal 20 ticks
        // a second.
        if (player.level().getGameTime() % 20L != 0) return;
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        String held = data.getTransformation();
        if (held.isEmpty()) return;

        // If the technique is no longer registered or no longer maps to a shape, the shape is
        // dropped.
        TechniqueDefinition def = TechniqueManager.get(held);
        Shape shape = def == null ? null : shapeOf(def);
        if (shape == null) { leave(player, "The shape slips."); return; }

        // Checked before draining, so essence is never pushed below zero here. At 2.4 upkeep, 2.0
        // essence ends the shape.
        if (data.getEssence() < shape.upkeep()) {
            leave(player, "You cannot hold it any longer.");
            return;
        }
        data.addEssence(-shape.upkeep());

        // Path-specific gifts, held for as long as we remain.
        switch (def.path()) {
            // Flame clears burning and frost clears freezing each second. The effects below last
            // 40 ticks and are renewed every 20, so they never lapse, and they are hidden.
            case "flame" -> player.setRemainingFireTicks(0);
            case "frost" -> player.setTicksFrozen(0);
            case "wind", "lightning" -> player.addEffect(new MobEffectInstance(
                    MobEffects.SLOW_FALLING, 40, 0, false, false));
            case "space" -> player.addEffect(new MobEffectInstance(
                    MobEffects.DAMAGE_RESISTANCE, 40, 0, false, false));
            default -> {}
        }

        // Presence: shapes that frighten weaken what is near.
        if (shape.gains().contains("frighten")) {
            // The box is a cube reaching six blocks each way from the player's block. It includes
            // other players; only the caster is excluded.
            for (LivingEntity e : player.serverLevel().getEntitiesOfClass(LivingEntity.class,
                    new AABB(player.blockPosition()).inflate(6), en -> en != player)) {
                e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 40, 0, false, false));
            }
        }

        // This check only runs on ticks already divisible by 20, so it passes every 40 ticks. The
        // spiral angle is then only ever 0 (time%80 = 0) or π (time%80 = 40).
        if (player.level().getGameTime() % 8 == 0) {
            // A slow spiral around the body.
            TechniqueVfx.spiral(player.serverLevel(), player.position(), 0.7, 2.0,
                    (player.level().getGameTime() % 80) / 80.0 * Math.PI * 2,
                    PathPalette.of(def.path()), 1.4F);
        }
        // Synced every second so the client sees the essence drain.
        CultivationSync.sync(player);
    }

    /** Let the shape go. */
    public static void leave(ServerPlayer player, String reason) {
        // Returns without a message when nothing is held, so calling it twice is harmless.
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        if (data.getTransformation().isEmpty()) return;
        data.setTransformation("");

        // These are the same four keys apply uses, and the default branch covers "speed".
        for (String key : new String[]{"health", "damage", "armour", "speed"}) {
            var attr = switch (key) {
                case "health" -> Attributes.MAX_HEALTH;
                case "damage" -> Attributes.ATTACK_DAMAGE;
                case "armour" -> Attributes.ARMOR;
                default -> Attributes.MOVEMENT_SPEED;
            };
            AttributeInstance inst = player.getAttribute(attr);
            if (inst != null) inst.removeModifier(id(key));
        }
        // Once the health bonus is gone, current health is clamped down to the lowered max.
        if (player.getHealth() > player.getMaxHealth()) player.setHealth(player.getMaxHealth());
        player.sendSystemMessage(Component.literal(reason).withStyle(ChatFormatting.GRAY));
        CultivationSync.sync(player);
    }
}
