package dev.renlarix.cultivation;

import dev.renlarix.core.ModAttachments;
import dev.renlarix.core.ModEffects;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.TechniqueDefinition;
import dev.renlarix.network.CultivationSync;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Special technique verbs with their own server-side effects.
 */
public final class CanonVerbs {
    private CanonVerbs() {}

    /**
     * "The Mountain Sees". Needs terrain at least 12 blocks above the caster nearby.
     * Grants body progress and purity scaled by the height found, plus Resistance and
     * Slowness afterward.
     */
    public static void consumeMountain(ServerPlayer player, TechniqueDefinition def, int tier) {
        ServerLevel level = player.serverLevel();
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);

        // The gate: there must be a mountain. Approximate by finding the highest surface
        // y-level on a coarse grid around the caster.
        BlockPos at = player.blockPosition();
        int highest = at.getY();
        int samples = 0;
        // Nine offsets per axis (-24 to 24 in steps of 6) give 81 surface samples, so a peak
        // narrower than 6 blocks can fall between columns and go unseen.
        for (int dx = -24; dx <= 24; dx += 6) {
            for (int dz = -24; dz <= 24; dz += 6) {
                int h = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        at.getX() + dx, at.getZ() + dz);
                if (h > highest) highest = h;
                samples++;
            }
        }
        // Relief is measured from the caster's own block y, so standing on the summit leaves
        // nothing higher and fails the gate.
        int relief = highest - at.getY();
        if (relief < 12) {
            player.displayClientMessage(Component.literal(
                    "The first step of the incantation is to observe a mountain. There is none here.")
                    .withStyle(ChatFormatting.GRAY), true);
            return;
        }

        // Reward scales linearly up to 90 blocks of relief and then caps; the 12-block minimum
        // yields a share of about 0.13, and 45 blocks yields 0.5.
        double share = Math.min(1.0, relief / 90.0);
        // Worked number: at tier 2 with 45 blocks of relief, body = (6 + 6) * 0.5 = 6.
        double body = (6.0 + tier * 3.0) * share;
        data.addBodyProgress(body);
        data.addQiPurity(0.004 * share);

        // Resistance and Slowness share the same duration; 200 + tier * 60 ticks is 13 seconds at
        // tier 1.
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 200 + tier * 60, 0, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 200 + tier * 60, 0, false, true));

        player.sendSystemMessage(Component.literal("You observe the mountain. It observes you back.")
                .withStyle(ChatFormatting.GOLD));
        player.sendSystemMessage(Component.literal(String.format(
                "  %d blocks of stone stand above you. Your body takes %.0f of it.", relief, body))
                .withStyle(ChatFormatting.GRAY));

        TechniqueVfx.pillar(level, player.position(), 1.6, 4.0, PathPalette.of("earth"), 2.4f);
        level.playSound(null, at, SoundEvents.DEEPSLATE_BREAK, SoundSource.PLAYERS, 2.0f, 0.4f);
        CultivationSync.sync(player);
    }

    /**
     * "Cicada Mark". Records the current health, essence and game time so that
     * {@link #cicadaReturn} can restore them later.
     */
    public static void cicadaMark(ServerPlayer player, TechniqueDefinition def, int tier) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        // All three values are captured together; only health and essence are read back in
        // cicadaReturn, and the game time is stored alongside them.
        data.setCicadaMark(player.getHealth(), data.getEssence(), player.level().getGameTime());
        player.sendSystemMessage(Component.literal("This moment is set aside.")
                .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
        player.sendSystemMessage(Component.literal("  Should you be brought low, the past will disperse like smoke and you will be here again.")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        player.serverLevel().sendParticles(ParticleTypes.SOUL,
                player.getX(), player.getY() + 1.0, player.getZ(), 40, 0.5, 0.7, 0.5, 0.02);
        player.serverLevel().playSound(null, player.blockPosition(),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.2f, 0.6f);
        CultivationSync.sync(player);
    }

    /**
     * Restores the player to the Cicada Mark if one exists: health is raised to at least
     * the marked value, essence is set back to the marked value, poison and wither are
     * removed and a short Resistance is granted. The Mark is consumed.
     *
     * @return true if the rewind fired.
     */
    public static boolean cicadaReturn(ServerPlayer player) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        // Returns false with no message when no Mark exists, so the caller can tell that nothing
        // was restored.
        if (!data.hasCicadaMark()) return false;

        // Cannot rewind during a Tribulation.
        if (dev.renlarix.cultivation.TribulationManager.isActive(player)) {
            player.displayClientMessage(Component.literal(
                    "The past will not disperse here. The sky is watching.")
                    .withStyle(ChatFormatting.DARK_RED), true);
            return false;
        }

        // Health is never lowered; a player above the marked health keeps the current value.
        player.setHealth(Math.max(player.getHealth(), data.getCicadaHealth()));
        // Essence rolls back to the marked value
        data.addEssence(data.getCicadaEssence() - data.getEssence());
        // Cleared before the effects are applied, so every Mark fires at most once.
        data.clearCicadaMark();

        player.sendSystemMessage(Component.literal("The past disperses like smoke.")
                .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
        player.removeEffect(MobEffects.POISON);
        player.removeEffect(MobEffects.WITHER);
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 60, 2));   // three seconds of grace
        ServerLevel level = player.serverLevel();
        TechniqueVfx.ring(level, player.position(), 3.0, PathPalette.of("time"), 2.0f);
        level.playSound(null, player.blockPosition(),
                SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 1.6f, 1.8f);
        CultivationSync.sync(player);
        return true;
    }

    /**
     * "Sixth Hex". Judges living targets in range that lie roughly in the caster's view.
     * Targets at or below 30% health take magic damage; the rest get Soul Fracture
     * (duration scaled by tier) and Wither.
     */
    public static void lifeDeathHex(ServerPlayer player, TechniqueDefinition def, int tier, double power) {
        ServerLevel level = player.serverLevel();
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        int judged = 0;

        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(player.blockPosition()).inflate(def.range()),
                e -> e != player && e.isAlive())) {
            // The direction is taken from the eye to the target's feet, so tall targets seen up
            // close may fail the cone test even when the caster looks straight at them.
            Vec3 to = target.position().subtract(eye).normalize();
            // A dot product of 0.6 against the unit look vector admits targets within about 53
            // degrees of the line of sight.
            if (to.dot(look) < 0.6) continue;
            // The divisor is at least 1 so an entity with zero max health cannot divide by zero.
            double share = target.getHealth() / Math.max(1.0f, target.getMaxHealth());
            // Exactly 30% still counts as dying and takes damage instead of the effects.
            if (share <= 0.30) {
                // The dying are finished
                target.hurt(level.damageSources().indirectMagic(player, player), (float) (power * 2.4));
                level.sendParticles(ParticleTypes.SOUL, target.getX(), target.getY() + 1.0, target.getZ(),
                        30, 0.3, 0.5, 0.3, 0.04);
            } else {
                // Soul Fracture lasts 200 + tier * 60 ticks, while Wither stays fixed at 80 ticks
                // whatever the tier.
                target.addEffect(new MobEffectInstance(ModEffects.SOUL_FRACTURE, 200 + tier * 60, 0));
                target.addEffect(new MobEffectInstance(MobEffects.WITHER, 80, 0));
            }
            TechniqueVfx.seal(level, target.position().add(0, target.getBbHeight() * 0.7, 0),
                    look, 0.8, PathPalette.of("sealing"), 1.5f);
            judged++;
        }
        player.displayClientMessage(Component.literal(judged == 0
                ? "Nothing stands in the hex's view."
                : "The Sixth Hex weighs " + judged + ". The dying it finishes.")
                .withStyle(ChatFormatting.DARK_PURPLE), true);
    }

    /**
     * "Myriad Self". Shows illusory pillars around the caster, makes nearby mobs drop the
     * caster as target and grants brief Invisibility and Speed. Tier scales the number of
     * images and the effect durations.
     */
    public static void myriadSelf(ServerPlayer player, TechniqueDefinition def, int tier) {
        ServerLevel level = player.serverLevel();
        // Place 3 + tier illusion images in a ring around the player
        int copies = 3 + tier;
        for (int i = 0; i < copies; i++) {
            // Images are spaced at equal angles, and only the radius, between 2.0 and 4.5 blocks,
            // is random.
            double a = (i / (double) copies) * Math.PI * 2;
            double r = 2.0 + level.random.nextDouble() * 2.5;
            Vec3 at = player.position().add(Math.cos(a) * r, 0, Math.sin(a) * r);
            TechniqueVfx.pillar(level, at, 0.4, 1.9, PathPalette.of("dream"), 1.6f);
        }
        // Mobs hunting the caster lose track of them
        for (Mob mob : level.getEntitiesOfClass(Mob.class,
                new AABB(player.blockPosition()).inflate(24))) {
            // Only mobs currently aimed at the caster are cleared; other mobs keep their targets.
            if (mob.getTarget() == player) mob.setTarget(null);
        }
        // Speed outlasts Invisibility (120 + tier * 40 against 60 + tier * 20 ticks), and neither
        // shows particles.
        player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 60 + tier * 20, 0, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 120 + tier * 40, 1, false, false));
        player.displayClientMessage(Component.literal("One real among " + copies + " fakes.")
                .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        level.playSound(null, player.blockPosition(),
                SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.PLAYERS, 1.2f, 1.0f);
    }

    /**
     * "Sky Canopy". Raises the caster's absorption to a shell scaled by power and tier
     * and grants Resistance.
     */
    public static void skyCanopy(ServerPlayer player, TechniqueDefinition def, int tier, double power) {
        // Absorption shell plus Resistance, with a dome of rings as the visual
        float shell = (float) (power * 1.6 + tier * 6);
        // Never reduces an existing larger absorption, so repeated casts do not stack beyond the
        // biggest shell.
        player.setAbsorptionAmount(Math.max(player.getAbsorptionAmount(), shell));
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 100 + tier * 40, 0, false, true));
        ServerLevel level = player.serverLevel();
        // Stacked rings narrowing upward into a dome
        for (int i = 0; i < 5; i++) {
            double h = i * 0.45;
            // The radius follows a quarter cosine from 2.2 at ground level down to about 0.34 at
            // the fifth ring; i never reaches 5, so no ring has zero radius.
            double r = 2.2 * Math.cos((i / 5.0) * Math.PI / 2);
            TechniqueVfx.ring(level, player.position().add(0, h, 0), r,
                    PathPalette.of("adamant"), 1.4f);
        }
        player.displayClientMessage(Component.literal(String.format(
                "A canopy closes over you. It will take %.0f.", shell))
                .withStyle(ChatFormatting.AQUA), true);
        level.playSound(null, player.blockPosition(),
                SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 1.4f, 0.7f);
    }

    /**
     * "Seize". Pulls every item entity in range to the caster, and drags living targets
     * in range and roughly in view to a spot in front of the caster, slowing them.
     */
    public static void seize(ServerPlayer player, TechniqueDefinition def, int tier, double power) {
        ServerLevel level = player.serverLevel();
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        int taken = 0;
        // Pull nearby item entities first
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class,
                new AABB(player.blockPosition()).inflate(def.range()))) {
            // Items land slightly above the caster's feet, and clearing the pickup delay lets them
            // be collected at once.
            item.teleportTo(player.getX(), player.getY() + 0.4, player.getZ());
            item.setNoPickUpDelay();
            taken++;
        }
        // Then living targets in view
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(player.blockPosition()).inflate(def.range()),
                e -> e != player && e.isAlive())) {
            Vec3 to = target.position().subtract(eye).normalize();
            // Uses the same roughly 53-degree view cone as the Sixth Hex.
            if (to.dot(look) < 0.6) continue;
            // Teleport the target to a point just in front of the caster
            Vec3 dest = player.position().add(look.x * 1.6, 0, look.z * 1.6);
            target.teleportTo(dest.x, dest.y, dest.z);
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40 + tier * 10, 2));
            // Flags the entity so its new position and motion are sent to clients.
            target.hurtMarked = true;
            taken++;
        }
        player.displayClientMessage(Component.literal(taken == 0
                ? "Nothing answers your reach."
                : "You close your hand and " + taken + " thing(s) are in it.")
                .withStyle(ChatFormatting.GOLD), true);
        TechniqueVfx.seal(level, eye.add(look.scale(1.2)), look, 1.0, PathPalette.of("star"), 1.6f);
    }
}
