package dev.renlarix.world;

import dev.renlarix.core.ModAttachments;
import dev.renlarix.core.ModEffects;
import dev.renlarix.data.CultivatorData;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.AABB;

/**
 * The qi-forged biomes are not scenery — each wears you down in its own way.
 *
 * <p>Each reads the biome under the player and applies its dangers: the steppe
 * strikes those standing under open sky, the mire drinks years out of your
 * life, the basin strips your sight and burns you by day, the abyss swallows
 * the light, and the scar unsettles your qi.
 */
public final class BiomeHazards {
    private BiomeHazards() {
    }

    public static void tick(ServerPlayer player, ServerLevel level) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        BlockPos at = player.blockPosition();
        Holder<Biome> biome = level.getBiome(at);

        // Only the first matching biome applies, and biomes outside this namespace have no hazard.
        if (is(biome, "thunder_steppe")) thunderSteppe(player, level, at, data);
        else if (is(biome, "bone_mire")) boneMire(player, level, at, data);
        else if (is(biome, "ashfall_basin")) ashfallBasin(player, level, at, data);
        else if (is(biome, "sunless_abyss")) sunlessAbyss(player, level, at, data);
        else if (is(biome, "glassfield_scar")) glassfieldScar(player, level, at, data);
        else if (is(biome, "blood_sea_shallows")) bloodSea(player, level, at, data);
        else if (is(biome, "crimson_fog_reach")) crimsonFog(player, level, at, data);
        else if (is(biome, "purple_rain_waste")) purpleRain(player, level, at, data);
        else if (is(biome, "golden_sand_sea")) goldenSand(player, level, at, data);
    }

    /** Blood: life returns, but tainted. */
    private static void bloodSea(ServerPlayer p, ServerLevel l, BlockPos at, CultivatorData data) {
        // Healing and taint come every 40 ticks; the message every 200 ticks, which always lands
        // on a healing tick since 200 is a multiple of 40.
        if (l.getGameTime() % 40 != 0) return;
        p.heal(p.getMaxHealth() * 0.02f);
        data.addQiPurity(-0.004);
        if (l.getGameTime() % 200 == 0)
            p.displayClientMessage(Component.literal("It closes your wounds and leaves something behind.")
                    .withStyle(ChatFormatting.DARK_RED), true);
    }

    /** The fog blinds you and makes nearby mobs lose track of you. */
    private static void crimsonFog(ServerPlayer p, ServerLevel l, BlockPos at, CultivatorData data) {
        // Blindness is renewed every tick at 80 ticks long, so it only wears off after leaving the
        // fog.
        p.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 80, 0, false, false));
        for (Mob mob : l.getEntitiesOfClass(Mob.class, new AABB(at).inflate(10))) {
            // Each tick, every mob within 10 blocks that targets the player has a 40 percent
            // chance to drop it, so in practice they rarely keep hold for long.
            if (mob.getTarget() == p && l.random.nextFloat() < 0.4f) mob.setTarget(null);
        }
    }

    /** Rain that weakens and warps. */
    private static void purpleRain(ServerPlayer p, ServerLevel l, BlockPos at, CultivatorData data) {
        if (!l.isRaining() || !l.canSeeSky(at)) return;
        p.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, 0, false, false));
        if (l.getGameTime() % 60 == 0) data.addDeviation(0.006);
    }

    /** Wind-sand slows you and wears you out in the open by day. */
    private static void goldenSand(ServerPlayer p, ServerLevel l, BlockPos at, CultivatorData data) {
        if (!l.isDay() || !l.canSeeSky(at)) return;
        p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 0, false, false));
        if (l.getGameTime() % 80 == 0) p.causeFoodExhaustion(2.4f);
    }

    private static boolean is(Holder<Biome> holder, String name) {
        return holder.unwrapKey()
                .map(k -> k.location().getPath().equals(name) && k.location().getNamespace().equals("sundered_firmament"))
                .orElse(false);
    }

    /** Lightning finds those standing upright under the open sky. */
    private static void thunderSteppe(ServerPlayer p, ServerLevel l, BlockPos at, CultivatorData data) {
        if (!l.canSeeSky(at) || p.isCrouching()) return;
        // About 1.4 percent per tick, roughly one strike every 70 ticks.
        if (l.random.nextFloat() > 0.014f) return;
        net.minecraft.world.entity.LightningBolt bolt =
                net.minecraft.world.entity.EntityType.LIGHTNING_BOLT.create(l);
        if (bolt == null) return;
        bolt.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        // The bolt is visual only; damage comes from the hurt call, at 16 percent of max health,
        // so the strike does not set fire or hit others.
        bolt.setVisualOnly(true);
        l.addFreshEntity(bolt);
        p.hurt(l.damageSources().lightningBolt(), p.getMaxHealth() * 0.16f);
        p.displayClientMessage(Component.literal("The sky finds the tallest thing standing.")
                .withStyle(ChatFormatting.YELLOW), true);
    }

    /** The mire slows you and ages you. */
    private static void boneMire(ServerPlayer p, ServerLevel l, BlockPos at, CultivatorData data) {
        p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1, false, false));
        // The slowness applies every tick; aging applies only every 100 ticks.
        if (l.getGameTime() % 100 != 0) return;
        data.addAge(0.35); // years stolen
        data.addLifeEssence(-0.35);
        p.displayClientMessage(Component.literal("Something here is drinking your years.")
                .withStyle(ChatFormatting.DARK_GREEN), true);
    }

    /** The basin blinds you, and burns you under the daytime sky. */
    private static void ashfallBasin(ServerPlayer p, ServerLevel l, BlockPos at, CultivatorData data) {
        p.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0, false, false));
        // Burning costs 3 percent of max health per call, with no tick gating.
        if (l.canSeeSky(at) && l.isDay()) p.hurt(l.damageSources().onFire(), p.getMaxHealth() * 0.03f);
    }

    /** Below y 30 the abyss is dark; below y 0 it seals your meridians. */
    private static void sunlessAbyss(ServerPlayer p, ServerLevel l, BlockPos at, CultivatorData data) {
        // Nothing happens above y 30; below y 0 both effects apply.
        if (at.getY() > 30) return;
        p.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 80, 0, false, false));
        if (at.getY() < 0) p.addEffect(new MobEffectInstance(ModEffects.MERIDIAN_SEAL, 60, 0, false, false));
    }

    /** The scar steadily pushes your qi toward deviation. */
    private static void glassfieldScar(ServerPlayer p, ServerLevel l, BlockPos at, CultivatorData data) {
        // Added every tick with no gating, so 20 ticks add 0.03 deviation.
        data.addDeviation(0.0015); // steady background taint
        if (l.getGameTime() % 160 == 0)
            p.displayClientMessage(Component.literal("Your qi will not settle here. Nothing has, since.")
                    .withStyle(ChatFormatting.GRAY), true);
    }
}
