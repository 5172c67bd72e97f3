/*
 * Connects NeoForge server events to the cultivation, sect and world systems through static
 * handlers that keep no state of their own. Per-player cultivation state lives in the CULTIVATOR
 * attachment, and each handler reads or changes it, then calls CultivationSync.sync so the client
 * sees the result. Incoming damage passes through several LivingIncomingDamageEvent handlers, with
 * cultivation defense at the lowest priority. The player tick spreads its work over game-time
 * multiples and folds the environment into one gathering multiplier that tickRegen consumes at the
 * end. Deaths route merit, PvP bookkeeping, karma and tiered beast loot, and server stop clears
 * the systems' static state.
 */
package dev.renlarix.event;

import dev.renlarix.ModConfigs;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.core.ModBlocks;
import dev.renlarix.core.ModDataComponents;
import dev.renlarix.core.ModEffects;
import dev.renlarix.core.ModItems;
import dev.renlarix.core.ModParticles;
import dev.renlarix.cultivation.AlchemySystem;
import dev.renlarix.cultivation.ArtRefinement;
import dev.renlarix.cultivation.ArtifactAwakening;
import dev.renlarix.cultivation.ArtifactEffects;
import dev.renlarix.cultivation.AstralBinding;
import dev.renlarix.cultivation.BattleIntent;
import dev.renlarix.cultivation.BeastTaming;
import dev.renlarix.cultivation.BloodlineSystem;
import dev.renlarix.cultivation.BossChoreography;
import dev.renlarix.cultivation.CanonVerbs;
import dev.renlarix.cultivation.CraftSystem;
import dev.renlarix.cultivation.CultivationAttributes;
import dev.renlarix.cultivation.CultivatorPvp;
import dev.renlarix.cultivation.DomainManager;
import dev.renlarix.cultivation.Epiphany;
import dev.renlarix.cultivation.GuSystem;
import dev.renlarix.cultivation.KarmaSystem;
import dev.renlarix.cultivation.LifeEssence;
import dev.renlarix.cultivation.Madness;
import dev.renlarix.cultivation.MinigameHandler;
import dev.renlarix.cultivation.OfflineProgress;
import dev.renlarix.cultivation.PartialFormSystem;
import dev.renlarix.cultivation.PathPalette;
import dev.renlarix.cultivation.PhysiqueEffects;
import dev.renlarix.cultivation.PuppetSystem;
import dev.renlarix.cultivation.QiPurity;
import dev.renlarix.cultivation.SoarFlight;
import dev.renlarix.cultivation.TechniqueCasting;
import dev.renlarix.cultivation.TechniqueVfx;
import dev.renlarix.cultivation.TransformationVerbs;
import dev.renlarix.cultivation.TribulationManager;
import dev.renlarix.cultivation.WisdomPath;
import dev.renlarix.data.ArtifactManager;
import dev.renlarix.data.AstralStarManager;
import dev.renlarix.data.BiomeBossManager;
import dev.renlarix.data.BloodlineManager;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.DesolateBeastManager;
import dev.renlarix.data.FormationManager;
import dev.renlarix.data.FusionManager;
import dev.renlarix.data.GuManager;
import dev.renlarix.data.LoreManager;
import dev.renlarix.data.NovelMobManager;
import dev.renlarix.data.PhysiqueManager;
import dev.renlarix.data.PillManager;
import dev.renlarix.data.RealmManager;
import dev.renlarix.data.ScriptureDefinition;
import dev.renlarix.data.ScriptureManager;
import dev.renlarix.data.SpiritPlantManager;
import dev.renlarix.data.TechniqueManager;
import dev.renlarix.network.CultivationSync;
import dev.renlarix.sect.CultivationFormation;
import dev.renlarix.sect.Sect;
import dev.renlarix.sect.SectConstruction;
import dev.renlarix.sect.SectData;
import dev.renlarix.sect.SectDiplomacy;
import dev.renlarix.sect.SectEffects;
import dev.renlarix.sect.SectLife;
import dev.renlarix.sect.SectRaid;
import dev.renlarix.sect.SectSiege;
import dev.renlarix.sect.SectWar;
import dev.renlarix.sect.WorldSect;
import dev.renlarix.sect.WorldSects;
import dev.renlarix.world.AuctionHouse;
import dev.renlarix.world.BeastScaling;
import dev.renlarix.world.BiomeHazards;
import dev.renlarix.world.BlessedLandTracker;
import dev.renlarix.world.CaveHeavenTracker;
import dev.renlarix.world.CelestialApparition;
import dev.renlarix.world.DesolateBeastSystem;
import dev.renlarix.world.HazardRegion;
import dev.renlarix.world.HeavenlyPhenomena;
import dev.renlarix.world.LegacyLoot;
import dev.renlarix.world.NovelMobSystem;
import dev.renlarix.world.QiAspect;
import dev.renlarix.world.QiDensity;
import dev.renlarix.world.QiDepletion;
import dev.renlarix.world.QiVisuals;
import dev.renlarix.world.SpiritVeinTracker;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "sundered_firmament")
public final class PlayerEvents {
    /**
     * Used as a modulus on game time in onPlayerTick, so qi density and the vein bonus are sampled
     * on every 20th tick and held in CultivatorData between samples.
     */
    private static final int ENV_INTERVAL = 20;  // scan environment once a second
    /**
     * Limits the regen-driven client sync to ticks whose game time divides by 20, and only when
     * tickRegen reports a change, so that path syncs at most once a second; other handlers sync
     * straight away.
     */
    private static final int SYNC_INTERVAL = 20;

    /**
     * Only static handlers are registered from this class, so it is never instantiated.
     */
    private PlayerEvents() {
    }

    @SubscribeEvent
    public static void addReloadListeners(AddReloadListenerEvent event) {
        // Each reload event gets a fresh instance of every data manager. The rest of this class
        // reads the loaded definitions through the managers' static methods, such as
        // ScriptureManager.get and LoreManager.rollFor.
        event.addListener(new RealmManager());
        event.addListener(new ScriptureManager());
        event.addListener(new AstralStarManager());
        event.addListener(new TechniqueManager());
        event.addListener(new GuManager());
        event.addListener(new BloodlineManager());
        event.addListener(new DesolateBeastManager());
        event.addListener(new NovelMobManager());
        event.addListener(new BiomeBossManager());
        event.addListener(new PillManager());
        event.addListener(new ArtifactManager());
        event.addListener(new FormationManager());
        event.addListener(new FusionManager());
        event.addListener(new SpiritPlantManager());
        event.addListener(new PhysiqueManager());
        event.addListener(new LoreManager());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Static state held by these systems would otherwise carry over into the next server
        // started in the same process. An example is an integrated server reopening a world.
        SpiritVeinTracker.clear();
        CaveHeavenTracker.clear();
        TribulationManager.clear();
        AstralBinding.clear();
        TechniqueCasting.clear();
        DomainManager.clear();
        MinigameHandler.clear();
        GuSystem.clear();
        DesolateBeastSystem.clear();
        AlchemySystem.clear();
        CraftSystem.clear();
        ArtifactEffects.clear();
        BlessedLandTracker.clear();
        QiDepletion.clear();
        HeavenlyPhenomena.clear();
        CelestialApparition.clear();
        SectRaid.clear();
        SectSiege.clear();
        // Called by its full name because it is not among the imports.
        dev.renlarix.sect.SectTerraceIndex.clear();
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // The attachment is read before anything changes it, because the offline gap below depends
        // on the stored last-seen time.
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        PhysiqueEffects.apply(player);
        long now = player.level().getGameTime();
        // A stored time of 0 counts as never seen and gives no offline gap, and a negative
        // difference is clamped to 0. For example, last seen 1000 and now 25000 gives away = 24000
        // ticks for OfflineProgress.
        long away = data.getLastSeenGameTime() == 0 ? 0 : Math.max(0, now - data.getLastSeenGameTime());
        // The stamp is written right after the gap is measured, so a later logout stamp or login
        // computes from this login.
        data.setLastSeenGameTime(now);
        // Players without an opened aperture get the altar recipe and placement hints on every
        // login, not only the first.
        if (!data.isApertureOpened()) {
            player.sendSystemMessage(Component.literal("You are mortal.").withStyle(ChatFormatting.GRAY));
            player.sendSystemMessage(Component.literal(
                            "  Craft an Awakening Altar: stone bricks in the corners and bottom row, gold ingots at"
                            + " top-centre and both sides, lapis lazuli in the middle.")
                    .withStyle(ChatFormatting.DARK_AQUA));
            player.sendSystemMessage(Component.literal(
                            "  Build it where the qi is thick (/cultivation qi) \u2014 the ground you awaken on decides"
                            + " your aptitude for good.")
                    .withStyle(ChatFormatting.DARK_AQUA));
        }
        // The hint is shown once per player, because the SfToldGuide flag in persistent data
        // survives between sessions.
        if (!player.getPersistentData().getBoolean("SfToldGuide")) {
            player.getPersistentData().putBoolean("SfToldGuide", true);
            player.sendSystemMessage(Component.literal(
                            "  Lost? /cultivation guide always tells you the next step.")
                    .withStyle(ChatFormatting.YELLOW));
        }
        // Attributes from cultivation, bloodline and artifacts are applied before the offline
        // progress for the measured gap. The sync comes last so the client receives the final
        // state.
        CultivationAttributes.apply(player);
        BloodlineSystem.applyAttributes(player);
        ArtifactEffects.apply(player);
        OfflineProgress.apply(player, away);
        CultivationSync.sync(player);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Both instanceof tests match the same ServerPlayer, so a logout always forgets flight,
        // abandons any tribulation and stamps the last-seen time.
        if (event.getEntity() instanceof ServerPlayer fl) {
            SoarFlight.forget(fl);
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            TribulationManager.abandon(player);
            // The game time stored here becomes the base for the away gap computed on the next
            // login.
            player.getData(ModAttachments.CULTIVATOR).setLastSeenGameTime(player.level().getGameTime());
        }
    }

    /**
     * A hard hit at critical health jolts the soul: at 25% the cicada returns,
     * at 15% an awakened cultivator may have a near-death epiphany.
     */
    @SubscribeEvent
    public static void onNearDeath(LivingDamageEvent.Post event) {
        // This is the Post phase, so getHealth already reflects the damage taken.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // With 20 max health, a hit leaving 5 or less triggers the cicada return. Below, 3 or less
        // may also give an epiphany, so one hit can fire both.
        if (player.getHealth() <= player.getMaxHealth() * 0.25F) {
            CanonVerbs.cicadaReturn(player);
        }
        // Only health at or under 15% of max goes on to the epiphany attempt.
        if (player.getHealth() > player.getMaxHealth() * 0.15F) {
            return;
        }
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        if (!data.isApertureOpened()) {
            return;
        }
        // Without a known scripture the epiphany is attempted with an empty path string.
        ScriptureDefinition method = ScriptureManager.get(data.getScriptureId());
        Epiphany.tryFor(player, Epiphany.Trigger.NEAR_DEATH,
                method == null ? "" : method.path());
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Death also clears meditation and any partial form or transformation. The attributes are
        // reapplied first so that the setHealth below uses the recomputed max health.
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        data.setMeditating(false);  // death breaks meditation
        CultivationAttributes.apply(player);
        BloodlineSystem.applyAttributes(player);
        ArtifactEffects.apply(player);
        PhysiqueEffects.apply(player);
        // The partial form is released with false, and the transformation ends with this narrated
        // message.
        PartialFormSystem.release(player, false);
        TransformationVerbs.leave(player,
                "Whatever you were, you are not it any more.");
        player.setHealth(player.getMaxHealth());  // respawn at full health under the reapplied attributes
        CultivationSync.sync(player);
    }

    @SubscribeEvent
    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        // A dimension change only resends the cultivation state to the client.
        if (event.getEntity() instanceof ServerPlayer player) {
            CultivationSync.sync(player);
        }
    }

    /**
     * A killing blow is escaped by soul emergence, at the cost of all essence and some deviation.
     * Needs the configured realm and half essence, unless the bloodline grants a second wind.
     */
    @SubscribeEvent
    public static void onLethalDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Mortals and players below the configured realm get no soul emergence. The bloodline
        // passive second_wind lifts both the realm gate and the half-essence gate.
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        if (!data.isApertureOpened()) {
            return;
        }
        boolean secondWind = BloodlineSystem.hasPassive(data, "second_wind");
        if (!secondWind && data.getRealm() < ModConfigs.SOUL_EMERGENCE_FROM_REALM.get()) {
            return;
        }
        // Only hits at least as large as current health count as killing blows. The amount is
        // compared after cultivation defense, since this handler has default priority and the
        // defense handler runs at lowest.
        float afterDefense = Math.min(event.getAmount(), dev.renlarix.cultivation.CultivationDefense
                .apply(player, event.getSource(), event.getAmount()));
        // Example: health 6, raw hit 10, defense result 7 gives min 7, and 7 ≥ 6 counts as a
        // killing blow. A defense result of 5 makes it survivable, so the handler returns. The min
        // stops a defense result above the raw amount from being used.
        if (afterDefense < player.getHealth()) {
            return;
        }
        // With max essence 200, at least 100 essence is needed unless second_wind applies.
        if (!secondWind && data.getEssence() < data.getMaxEssence() * 0.5) {
            return;
        }
        // Cancelling drops the whole hit. Health is then set to 4 (two hearts), all essence is
        // spent and deviation rises by 0.2.
        event.setCanceled(true);
        player.setHealth(4.0F);
        data.setEssence(0.0);
        data.addDeviation(0.2);
        // Sixty soul particles spread around the body centre, one block above the feet.
        player.serverLevel().sendParticles(ParticleTypes.SOUL,
                player.getX(), player.getY() + 1.0, player.getZ(), 60, 0.4, 0.8, 0.4, 0.1);
        player.sendSystemMessage(Component.literal(
                "Your soul tears free of the killing blow. Every drop of essence is spent.")
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        // Sent at once so the client sees the emptied essence and the added deviation.
        CultivationSync.sync(player);
    }

    /** Blood boil: every strike hurts the attacker too, and hits the target with extra magic damage. */
    @SubscribeEvent
    public static void onBoilingStrike(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Strikes without Blood Boil are left alone.
        MobEffectInstance boil = player.getEffect(ModEffects.BLOOD_BOIL);
        if (boil == null) {
            return;
        }
        // Amplifier 0 (level I) gives amp 1, so the toll is 1 or 2 with backlash and the target
        // takes 3 extra. Amplifier 1 gives 2 or 4, and 6 to the target.
        int amp = boil.getAmplifier() + 1;
        // qi backlash doubles the self-inflicted toll
        boolean backlashing = player.hasEffect(ModEffects.QI_BACKLASH);
        float toll = amp * (backlashing ? 2.0F : 1.0F);
        // The toll is dealt to the attacker as plain magic damage, before the bonus hits the
        // target.
        player.hurt(player.serverLevel().damageSources().magic(), toll);
        // Only living targets take the bonus. Other entities still get the normal strike.
        if (event.getTarget() instanceof net.minecraft.world.entity.LivingEntity target) {
            // The bonus is indirect magic with the player as both direct and causing entity, so
            // the hit is attributed to the player.
            target.hurt(player.serverLevel().damageSources().indirectMagic(player, player), amp * 3.0F);
            target.invulnerableTime = 0;   // let the player's own strike land after the bonus
        }
    }

    /** Spiral aura in the colour of the learned scripture's path, while stanced, in a form or meditating. */
    private static void practitionerAura(ServerPlayer player, long time) {
        // Runs every 4th tick. The phase wraps every 80 ticks, so the spiral turns once every four
        // seconds; at time 20 the phase is 20/80 × 2π = π/2.
        if (time % 4 != 0) {
            return;
        }
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        if (!data.isApertureOpened()) {
            return;
        }
        boolean stanced = !data.getStance().isEmpty();
        boolean formed = !data.getActiveForm().isEmpty();
        boolean meditating = data.isMeditating();
        // Nothing is drawn unless the player holds a stance, has an active form or is meditating.
        if (!stanced && !formed && !meditating) {
            return;
        }
        ScriptureDefinition scripture = ScriptureManager.get(data.getScriptureId());
        // The spirit colour is used when the scripture id has no loaded definition.
        Vector3f colour = PathPalette.of(scripture == null ? "spirit" : scripture.path());
        double phase = (time % 80) / 80.0 * Math.PI * 2.0;
        // wider while meditating; taller and brighter while a form is up
        double radius = meditating ? 0.75 : 0.55;
        // Meditation gives radius 0.75, otherwise 0.55. An active form raises the height from 1.8
        // to 2.2 and the last argument from 1.0 to 1.3.
        TechniqueVfx.spiral(player.serverLevel(), player.position(), radius, formed ? 2.2 : 1.8,
                phase, colour, formed ? 1.3F : 1.0F);
    }

    /** Particle motifs for the player's active cultivation conditions. */
    private static void conditionAura(ServerPlayer player, long time) {
        // Runs every 6th tick. Offsets are fractions of the bounding-box height, so the motifs
        // follow the current pose, and each effect adds its own particles independently.
        if (time % 6 != 0) {
            return;
        }
        ServerLevel level = player.serverLevel();
        double x = player.getX();
        double y = player.getY();
        double z = player.getZ();
        double h = player.getBbHeight();

        // meridian seal: seals ring the body
        if (player.hasEffect(ModEffects.MERIDIAN_SEAL)) {
            // Three seals sit 120° apart at radius 0.7, turning 0.15 rad per tick, which is 0.9
            // rad between drawn frames.
            double angleBase = time * 0.15;
            for (int i = 0; i < 3; i++) {
                double ang = angleBase + i * (Math.PI * 2.0 / 3.0);
                level.sendParticles(ParticleTypes.SCULK_SOUL,
                        x + Math.cos(ang) * 0.7, y + h * 0.5, z + Math.sin(ang) * 0.7,
                        1, 0, 0, 0, 0);
            }
        }
        // qi backlash: embers of the broken rhythm
        if (player.hasEffect(ModEffects.QI_BACKLASH)) {
            level.sendParticles(ModParticles.KARMA_EMBER.get(),
                    x, y + h * 0.7, z, 3, 0.35, 0.4, 0.35, 0.02);
        }
        // blood boil
        if (player.hasEffect(ModEffects.BLOOD_BOIL)) {
            level.sendParticles(ParticleTypes.DAMAGE_INDICATOR,
                    x, y + h * 0.6, z, 2, 0.3, 0.35, 0.3, 0);
        }
        // soul fracture
        if (player.hasEffect(ModEffects.SOUL_FRACTURE)) {
            level.sendParticles(ParticleTypes.SOUL,
                    x, y + h * 0.9, z, 2, 0.25, 0.2, 0.25, 0.01);
        }
        // marrow freeze
        if (player.hasEffect(ModEffects.MARROW_FREEZE)) {
            level.sendParticles(ParticleTypes.SNOWFLAKE,
                    x, y + h * 0.4, z, 3, 0.3, 0.4, 0.3, 0);
        }
        // aperture bind
        if (player.hasEffect(ModEffects.APERTURE_BIND)) {
            level.sendParticles(ParticleTypes.GLOW,
                    x, y + h * 0.55, z, 2, 0.3, 0.25, 0.3, 0);
        }
        // dao insight: sparks above the head
        if (player.hasEffect(ModEffects.DAO_INSIGHT)) {
            level.sendParticles(ModParticles.TRIBULATION_SPARK.get(),
                    x, y + h + 0.35, z, 2, 0.28, 0.12, 0.28, 0.005);
        }
        // spirit nourishment: qi motes at the feet
        if (player.hasEffect(ModEffects.SPIRIT_NOURISHMENT)) {
            level.sendParticles(ModParticles.QI_MOTE.get(),
                    x, y + 0.15, z, 2, 0.4, 0.05, 0.4, 0.01);
        }
        // atavism: flame and rising smoke
        if (player.hasEffect(ModEffects.ATAVISM)) {
            level.sendParticles(ParticleTypes.FLAME,
                    x, y + h * 0.5, z, 3, 0.4, 0.5, 0.4, 0.01);
            level.sendParticles(ParticleTypes.LARGE_SMOKE,
                    x, y + h, z, 1, 0.2, 0.1, 0.2, 0);
        }
        // the body working the pills out
        if (player.hasEffect(ModEffects.PILL_TOXICITY)) {
            level.sendParticles(ParticleTypes.SNEEZE,
                    x, y + h * 0.5, z, 1, 0.3, 0.3, 0.3, 0);
        }
    }

    @SubscribeEvent
    public static void onHeal(net.neoforged.neoforge.event.entity.living.LivingHealEvent event) {
        // Applies to any living entity, not only players. It also cancels the physique regen heal
        // in the player tick while Marrow Freeze lasts.
        if (event.getEntity().hasEffect(ModEffects.MARROW_FREEZE)) {
            event.setCanceled(true);
        }
    }

    /** Cultivation defense reduces incoming damage; runs at the lowest priority. */
    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
    public static void onCultivationDefense(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // The defense result is applied only when it lowers the amount, so the result can never
        // raise damage.
        float reduced = dev.renlarix.cultivation.CultivationDefense.apply(player,
                event.getSource(), event.getAmount());
        if (reduced < event.getAmount()) {
            event.setAmount(reduced);
        }
    }

    @SubscribeEvent
    public static void onBloodlineDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        if (!data.hasBloodline()) {
            return;
        }
        // Fall damage is cancelled outright for bloodlines with fall_immunity, before thorns are
        // considered.
        if (event.getSource().is(DamageTypeTags.IS_FALL)
                && BloodlineSystem.hasPassive(data, "fall_immunity")) {
            event.setCanceled(true);
            return;
        }
        // The thorns value is used as seconds of fire, so 3.0 sets the attacker burning for three
        // seconds. It reaches the causing entity, which for a projectile is its shooter.
        double thorns = BloodlineSystem.passiveValue(data, "thorns");
        if (thorns > 0.0 && event.getSource().getEntity() instanceof LivingEntity attacker) {
            attacker.igniteForSeconds((float) thorns);
        }
    }

    @SubscribeEvent
    public static void onHurt(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        // taking a hit breaks meditation
        if (data.isMeditating()) {
            // Any incoming hit ends meditation, and the sync is immediate so the client's
            // meditation state drops at once.
            data.setMeditating(false);
            player.displayClientMessage(Component.literal("Your meditation shatters!"), true);
            CultivationSync.sync(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Every ServerPlayer runs this in the Post phase. Most work below is spread over multiples
        // of game time, so a step runs only on ticks divisible by its interval.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        if (!data.isApertureOpened()) {
            return;  // mortals do not cultivate
        }
        long time = player.level().getGameTime();
        // The cached environment feeds tickRegen and is refreshed only on environment ticks.
        if (time % ENV_INTERVAL == 0) {
            float qi = QiDensity.at(player.level(), player.blockPosition());
            float vein = SpiritVeinTracker.bonusAt(player.level(), player.blockPosition());
            data.setEnvironment(qi, vein);
        }
        // Horizontal speed squared above 0.001 (about 0.032 blocks per tick) ends meditation,
        // while purely vertical motion such as falling does not.
        if (data.isMeditating() && player.getDeltaMovement().horizontalDistanceSqr() > 0.001) {
            data.setMeditating(false);
        }
        // These systems advance every tick, before the timed steps below.
        TribulationManager.tick(player);
        DomainManager.tick(player);
        data.tickBuffs();
        GuSystem.tickHunger(player);
        KarmaSystem.tick(player);
        PartialFormSystem.tick(player);
        // This is the same attachment as data, read again for the physique checks.
        dev.renlarix.data.CultivatorData pdata = player.getData(
                ModAttachments.CULTIVATOR);
        // Fire is cleared every tick, so a fire-immune physique never keeps burning past the tick
        // it caught.
        if (PhysiqueEffects.has(pdata, "fire_immunity")) {
            if (player.isOnFire()) {
                player.clearFire();
            }
            player.setRemainingFireTicks(0);
        }
        if (PhysiqueEffects.has(pdata, "freeze_immunity")) {
            player.setTicksFrozen(0);
        }
        if (PhysiqueEffects.has(pdata, "fall_immunity")) {
            player.resetFallDistance();
        }
        double physiqueRegen = PhysiqueEffects.modifier(pdata, "regen");
        // Every 40 ticks (two seconds) a wounded player heals by the physique regen value; 1.0
        // restores half a heart each time.
        if (physiqueRegen > 0.0 && time % 40 == 0 && player.getHealth() < player.getMaxHealth()) {
            player.heal((float) physiqueRegen);
        }
        // The prediction interval comes from WisdomPath per player, so its frequency depends on
        // the cultivator's data.
        if (time % WisdomPath.intervalFor(data) == 0) {
            WisdomPath.predict(player);
        }
        // Formation cultivation ticks once a second and only while the player stands inside a sect
        // formation.
        if (time % 20 == 0 && SectEffects.insideFormation(player)) {
            CultivationFormation.tick(player, player.serverLevel());
        }
        SoarFlight.tick(player);
        // Every 40 ticks, each other living entity in the bounding box grown by 28 blocks on each
        // side is glimpsed for beast scaling. The area is a box, not a sphere.
        if (player.level().getGameTime() % 40 == 0) {
            long now = player.level().getGameTime();
            for (net.minecraft.world.entity.LivingEntity e : player.serverLevel().getEntitiesOfClass(
                    net.minecraft.world.entity.LivingEntity.class,
                    player.getBoundingBox().inflate(28.0), o -> o != player && o.isAlive())) {
                BeastScaling.glimpse(e, now);
            }
        }
        // Madness advances once a second.
        if (player.level().getGameTime() % 20 == 0) {
            Madness.tick(player, player.serverLevel());
        }
        LifeEssence.tick(player);
        // Every 200 ticks (ten seconds) the world sects around the player's column are generated
        // if needed and ticked, and every sect may challenge this player. With several players
        // online this runs once per player.
        if (player.level().getGameTime() % 200 == 0) {
            WorldSects world = WorldSects.get(player.serverLevel());
            world.ensureAround(player.serverLevel(), player.getBlockX(), player.getBlockZ());
            world.tick(player.serverLevel(), player);
            for (WorldSect ws : world.all()) {
                SectDiplomacy.maybeChallenge(player.serverLevel(), player, ws);
            }
        }
        BattleIntent.tickPresence(player);
        // While meditating, an epiphany is attempted every ten seconds. The trigger is PHENOMENON
        // if a heavenly phenomenon is active, otherwise BLESSED_GROUND on a blessed land,
        // otherwise DEEP_MEDITATION.
        if (data.isMeditating() && time % 200 == 0) {
            ScriptureDefinition method = ScriptureManager.get(data.getScriptureId());
            Epiphany.Trigger trigger = HeavenlyPhenomena.active() != null
                    ? Epiphany.Trigger.PHENOMENON
                    : BlessedLandTracker.at(player.level(), player.blockPosition()) != null
                            ? Epiphany.Trigger.BLESSED_GROUND
                            : Epiphany.Trigger.DEEP_MEDITATION;
            Epiphany.tryFor(player, trigger, method == null ? "" : method.path());
        }
        // puppets and tamed beasts
        PuppetSystem.tick(player);
        BeastTaming.tick(player);
        TransformationVerbs.tick(player);
        conditionAura(player, time);
        practitionerAura(player, time);
        // Checked once a minute (1200 ticks). For example, toxicity 10 drops to 7 while meditating
        // or to 8.8 otherwise.
        if (time % 1200 == 0 && data.getPillToxicity() > 0.0) {
            // the body works the poison out; meditation burns it away faster
            data.addToxicity(data.isMeditating() ? -3.0 : -1.2);
        }
        // Bloodline passives run every 100 ticks (five seconds).
        if (time % 100 == 0) {
            BloodlineSystem.tickPassives(player);
        }
        // Once a minute, the region's deviation rate is added. Above 0.5 deviation there is a 30%
        // chance of a warning in the action bar.
        if (time % 1200 == 0 && data.isApertureOpened()) {
            double regionDeviation = dev.renlarix.world.RegionTraits.deviationPerMinute(
                    player.level());
            if (regionDeviation > 0.0) {
                data.addDeviation(regionDeviation);
                if (data.getDeviation() > 0.5 && player.getRandom().nextDouble() < 0.3) {
                    player.displayClientMessage(Component.literal(
                            "The burnt qi here is working its way into you.").withStyle(
                            ChatFormatting.DARK_RED), true);
                }
            }
        }
        // Artifact effects are reapplied every two seconds and artifact passives tick every
        // second.
        if (time % 40 == 0) {
            ArtifactEffects.apply(player);
        }
        if (time % 20 == 0) {
            ArtifactEffects.tickPassives(player);
        }
        // deviation: purged while meditating; above 0.7 it hurts
        if (data.isMeditating() && data.getDeviation() > 0.0 && time % 20 == 0) {
            // The purge runs once a second at the configured rate.
            data.addDeviation(-ModConfigs.DEVIATION_PURGE_PER_SECOND.get());
        }
        // While deviation stays above 0.7, the player takes 1 magic damage every ten seconds.
        if (data.getDeviation() > 0.7 && time % 200 == 0) {
            player.hurt(player.level().damageSources().magic(), 1.0F);
            player.displayClientMessage(Component.literal("Your qi churns violently.").withStyle(ChatFormatting.DARK_RED), true);
        }
        // The gathering multiplier starts from the config and is then scaled in steps. Meridian
        // Seal sets it to 0, and later factors keep it at 0. Spirit Nourishment multiplies it by 1
        // + 0.5·(amplifier+1): amplifier 0 gives ×1.5 and amplifier 1 gives ×2.0.
        double envMultiplier = ModConfigs.GLOBAL_REGEN_MULTIPLIER.get();
        if (player.hasEffect(ModEffects.MERIDIAN_SEAL)) {
            envMultiplier = 0.0;
        } else if (player.hasEffect(ModEffects.SPIRIT_NOURISHMENT)) {
            MobEffectInstance nourish = player.getEffect(ModEffects.SPIRIT_NOURISHMENT);
            envMultiplier *= 1.0 + 0.5 * (nourish.getAmplifier() + 1);
        }
        // the ground's aspect scales gathering by its affinity with the scripture's path
        ScriptureDefinition method = ScriptureManager.get(data.getScriptureId());
        // Example: global 1.0, Nourishment ×1.5, affinity 1.2, then art refinement 1.1 gives 1.5 ×
        // 1.2 × 1.1 = 1.98. Without a loaded scripture the affinity step is skipped.
        if (method != null) {
            String ground = QiAspect.at(player.level(), player.blockPosition());
            envMultiplier *= QiAspect.affinity(method.path(), ground);
        }
        // gathering draws down the ground's qi, more so while meditating
        QiDepletion.draw(player.level(), player.blockPosition(), data.isMeditating() ? 2.5 : 1.0);
        // Every 400 ticks (20 seconds), a depletion of 0.22 or more at the player's block brings a
        // warning to move on.
        if (time % 400 == 0) {
            double drained = QiDepletion.at(player.level(), player.blockPosition());
            if (drained >= 0.22) {
                player.displayClientMessage(Component.literal(
                                "You have drawn this ground thin. Move on and let it recover.")
                        .withStyle(ChatFormatting.GRAY), true);
            }
        }
        if (time % 1200 == 0) {
            // QiPurity receives the multiplier before art refinement is folded in at the step
            // after this block.
            QiPurity.tick(player, envMultiplier);
            // deathly ground feeds the demon-sealing hexes
            if ("deathly".equals(QiAspect.at(player.level(), player.blockPosition()))) {
                // On deathly ground the demon-sealing hexes gather 3.0 once a minute.
                dev.renlarix.cultivation.DemonSealingHexes
                        .gather(player, 3.0, "the ground");
            }
        }
        envMultiplier *= ArtRefinement.gatheringMultiplier(data);
        if (time % 100 == 0) {
            // Awakening artifacts are nourished by 1.0 every five seconds.
            ArtifactAwakening.nourish(player, 1.0);
        }
        if (time % 20 == 0) {
            // Biome hazards and region hazards tick once a second, ambient qi visuals every 10
            // ticks and arrival visuals every 40.
            BiomeHazards.tick(player, player.serverLevel());
        }
        if (time % 20 == 0) {
            HazardRegion.tick(player, player.serverLevel());
        }
        if (time % 10 == 0) {
            QiVisuals.tickAmbient(player, player.serverLevel());
        }
        if (time % 40 == 0) {
            QiVisuals.tickArrival(player, player.serverLevel());
        }
        // The time is recorded before regen, so tickRegen runs with this tick's time already
        // stored.
        data.noteTime(time);
        // The return value reports whether regen changed anything; it gates the throttled sync at
        // the end.
        boolean changed = data.tickRegen(envMultiplier);
        // While meditating, one enchant particle circles at radius 0.8, 0.4 above the feet, moving
        // 0.2 rad per tick and drawn every 5th tick.
        if (data.isMeditating() && time % 5 == 0 && player.level() instanceof ServerLevel serverLevel) {
            double angle = time * 0.2;
            serverLevel.sendParticles(ParticleTypes.ENCHANT,
                    player.getX() + Math.cos(angle) * 0.8, player.getY() + 0.4, player.getZ() + Math.sin(angle) * 0.8,
                    1, 0.0, 0.25, 0.0, 0.0);
        }
        if (changed && time % SYNC_INTERVAL == 0) {
            CultivationSync.sync(player);
        }
    }

    /**
     * Server-side tick for monsters and animals: desolate-beast bosses run their own tick,
     * everything else is scaled by realm and shows its aura.
     */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // Only server-side monsters and animals pass these filters. Players, other living entities
        // and client copies are skipped.
        if (!(event.getEntity() instanceof LivingEntity beast)) {
            return;
        }
        if (beast instanceof ServerPlayer) {
            return;
        }
        if (!(beast instanceof net.minecraft.world.entity.monster.Monster)
                && !(beast instanceof net.minecraft.world.entity.animal.Animal)) {
            return;
        }
        if (beast.level().isClientSide) {
            return;
        }
        // Desolate-beast bosses use their own tick in place of realm scaling and aura.
        if (DesolateBeastSystem.isBoss(beast)) {
            DesolateBeastSystem.tick(beast);
        } else {
            BeastScaling.evaluate(beast);
            BeastScaling.tickAura(beast);
        }
    }

    /**
     * Wraps the entity's own random source for the death rolls below.
     */
    private static net.minecraft.util.RandomSource rngFor(LivingEntity e) {
        return e.getRandom();
    }

    /** Biome bosses run their choreography every tick. */
    @SubscribeEvent
    public static void onBossTick(EntityTickEvent.Post event) {
        // Subscribes to the same event as onEntityTick, so a mob carrying a non-empty SfBiomeBoss
        // string also gets its choreography tick here.
        if (!(event.getEntity() instanceof Mob mob)) {
            return;
        }
        String bossId = mob.getPersistentData().getString("SfBiomeBoss");
        if (bossId.isEmpty()) {
            return;
        }
        BossChoreography.tick(mob, bossId);
    }

    /** Hands natural spawns to the novel-mob system. */
    @SubscribeEvent
    public static void onMobSpawn(net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent event) {
        // Every FinalizeSpawnEvent on a server level is handed over, whatever its spawn type.
        if (event.getLevel() instanceof ServerLevel server) {
            NovelMobSystem.onNaturalSpawn(event.getEntity(), server);
        }
    }

    /**
     * Handles deaths in stages. Sect merit for desolate-beast kills and PvP or sect-war
     * bookkeeping come first. Then novel-mob kill uses, and finally the fate of a spirit beast:
     * boss death, tamed loss, or rolled drops.
     */
    @SubscribeEvent
    public static void onBeastDeath(LivingDeathEvent event) {
        // a sect member who slays a desolate beast earns merit, scaled by the beast's realm
        if (event.getEntity() instanceof dev.renlarix.entity.DesolateBeastEntity beast
                && beast.getLastHurtByMob() instanceof ServerPlayer hunter) {
            Sect sect = SectData.get(hunter.server).of(hunter.getUUID());
            dev.renlarix.data.DesolateBeastDefinition def =
                    dev.renlarix.data.DesolateBeastManager.get(beast.beastId());
            if (sect != null && def != null) {
                // Merit grows with the square of the realm. Realm 3 gives 30 + 9·12 = 138 and
                // realm 5 gives 30 + 25·12 = 330; sectless hunters or unknown beasts get none.
                int earned = 30 + def.realm() * def.realm() * 12;
                sect.addMerit(hunter.getUUID(), earned);
                // The sect data is marked dirty so the new merit is saved.
                SectData.get(hunter.server).setDirty();
                hunter.sendSystemMessage(Component.literal(String.format(
                        "The %s records the deed: +%d merit.", sect.name(), earned))
                        .withStyle(ChatFormatting.GOLD));
            }
        }
        // a slain cultivator goes to the PvP and sect-war bookkeeping
        if (event.getEntity() instanceof ServerPlayer victim) {
            // The slayer is null when the kill credit is not a player, such as an environmental
            // death. The return keeps a player victim out of all beast handling below.
            ServerPlayer slayer = victim.getKillCredit() instanceof ServerPlayer sp ? sp : null;
            CultivatorPvp.onCultivatorKilled(victim, slayer);
            SectWar.onKill(victim.server, victim, slayer);
            return;
        }
        // A disciple killed by a player counts toward the sect war. A disciple then continues into
        // the beast handling below.
        if (event.getEntity() instanceof dev.renlarix.entity.DiscipleEntity fallen
                && fallen.getLastHurtByMob() instanceof ServerPlayer fallenSlayer
                && fallen.getServer() != null) {
            SectWar.onKill(fallen.getServer(), fallen, fallenSlayer);
        }
        if (event.getEntity() instanceof LivingEntity beast) {
            if (beast.level().isClientSide) {
                return;
            }
            // Novel-mob death handling and kill uses run where a player dealt the final source.
            if (event.getSource().getEntity() instanceof ServerPlayer killer) {
                if (event.getEntity().level() instanceof ServerLevel sl) {
                    NovelMobSystem.onDeath(event.getEntity(), sl);
                }
                String mobId = event.getEntity().getPersistentData().getString("SfNovelMob");
                if (!mobId.isEmpty()) {
                    dev.renlarix.data.NovelMobDefinition mdef =
                            dev.renlarix.data.NovelMobManager.get(mobId);
                    if (mdef != null) {
                        dev.renlarix.cultivation.NovelMobUses.onKill(killer, mdef,
                                event.getEntity());
                    }
                }
            }
            // A boss's death is handled entirely by DesolateBeastSystem, so it gets none of the
            // spirit-beast drops.
            if (DesolateBeastSystem.isBoss(beast)) {
                DesolateBeastSystem.onDeath(beast);
                return;
            }
            // a tamed beast's fall is a loss, never a haul
            if (beast instanceof net.minecraft.world.entity.Mob mob
                    && dev.renlarix.cultivation.BeastTaming.isTamed(mob)) {
                // A tamed beast drops nothing, and the kill credit, if a player, only gets the
                // notice.
                if (beast.getKillCredit() instanceof ServerPlayer witness) {
                    witness.sendSystemMessage(Component.literal(
                            "Something that followed you has fallen.")
                            .withStyle(ChatFormatting.GRAY));
                }
                return;
            }
            // Beasts without spirit cultivation keep only their vanilla drops.
            if (!BeastScaling.isSpirit(beast)) {
                return;
            }
            // sometimes the whole corpse drops, more often from beast kings
            if (beast.getLastHurtByMob() instanceof ServerPlayer corpseTaker
                    && rngFor(beast).nextDouble() < (BeastScaling.isKing(beast) ? 0.35 : 0.18)) {
                beast.spawnAtLocation(dev.renlarix.item.BeastCorpseItem.of(
                        ModItems.BEAST_CORPSE.get(), beast, BeastScaling.realmOf(beast)));
            }
            // a spirit beast sometimes leaves a plant of its element behind
            String beastAspect = BeastScaling.aspectOf(beast);
            // An aspect other than neutral has a 45% chance to yield a plant. Aspects outside the
            // five named cases fall back to the dreamcap family.
            if (!beastAspect.equals("neutral") && rngFor(beast).nextDouble() < 0.45) {
                String family = switch (beastAspect) {
                    case "verdant" -> "cloudmoss";
                    case "solar" -> "emberleaf";
                    case "deathly" -> "bloodthorn";
                    case "adamant" -> "ironvein";
                    case "tempest" -> "frostbell";
                    default -> "dreamcap";
                };
                // The roll uses the qi density where the beast died. An empty result means no
                // plant, otherwise one or two are dropped.
                String plant = dev.renlarix.data.SpiritPlantManager.roll(rngFor(beast),
                        family, dev.renlarix.world.QiDensity.at(beast.level(),
                                beast.blockPosition()));
                if (!plant.isEmpty()) {
                    beast.spawnAtLocation(dev.renlarix.item.SpiritPlantItem.of(
                            ModItems.SPIRIT_PLANT.get(), plant, 1 + rngFor(beast).nextInt(2)));
                }
            }
            // The hexes gather 2.0 + 1.5 × realm, so realm 4 gives 8.0.
            if (beast.getLastHurtByMob() instanceof ServerPlayer reaper) {
                dev.renlarix.cultivation.DemonSealingHexes.gather(
                        reaper, 2.0 + BeastScaling.realmOf(beast) * 1.5, "an ending");
            }
            // killing a cultivated beast weighs on karma
            if (beast.getLastHurtByMob() instanceof ServerPlayer slayer) {
                KarmaSystem.add(slayer, BeastScaling.isKing(beast) ? KarmaSystem.BEAST_KING_KILL : KarmaSystem.SPIRIT_BEAST_KILL,
                        "You killed something that had cultivated.");
            }
            // This helper drops a plain stack of the given item and count at the beast's position.
            java.util.function.BiConsumer<Item, Integer> drop = (item, count) ->
                    beast.spawnAtLocation(new net.minecraft.world.item.ItemStack(item, count));
            int realm = BeastScaling.realmOf(beast);
            boolean king = BeastScaling.isKing(beast);
            var rng = beast.getRandom();
            // Kings drop 1–2 king cores, 2–4 greater cores, 1–2 legacy loot rolls with 0.5 and a
            // horn roll with 0.35. nextInt(n) yields 0 to n−1, hence the ranges.
            if (king) {
                drop.accept(ModItems.BEAST_KING_CORE.get(), 1 + rng.nextInt(2));
                drop.accept(ModItems.BEAST_CORE_GREATER.get(), 2 + rng.nextInt(3));
                for (net.minecraft.world.item.ItemStack stack
                        : LegacyLoot.roll(rng, realm, 0.5, 1 + rng.nextInt(2))) {
                    beast.spawnAtLocation(stack);
                }
                net.minecraft.world.item.ItemStack kingHorn =
                        LegacyLoot.horn(rng, realm, 0.35);
                if (!kingHorn.isEmpty()) {
                    beast.spawnAtLocation(kingHorn);
                }
            } else if (realm >= 4) {
                drop.accept(ModItems.BEAST_CORE_GREATER.get(), 1 + rng.nextInt(2));
                if (rng.nextDouble() < 0.25) {
                    for (net.minecraft.world.item.ItemStack stack
                            : LegacyLoot.roll(rng, realm, 0.0, 1)) {
                        beast.spawnAtLocation(stack);
                    }
                }
            } else {
                // Lower realms drop 1–2 lesser cores, 40% of the time 1–2 ironvein roots, and at
                // realm 3 a 35% chance of one greater core.
                drop.accept(ModItems.BEAST_CORE_LESSER.get(), 1 + rng.nextInt(2));
                if (rng.nextDouble() < 0.4) {
                    drop.accept(ModItems.IRONVEIN_ROOT.get(), 1 + rng.nextInt(2));
                }
                if (realm >= 3 && rng.nextDouble() < 0.35) {
                    drop.accept(ModItems.BEAST_CORE_GREATER.get(), 1);
                }
            }
        }
    }

    /** Breaking a wild spirit plant drops a rolled spirit plant, richer where the qi is dense. */
    @SubscribeEvent
    public static void onHerbBroken(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        // Creative breaks roll nothing. In survival the break itself is not cancelled; the rolled
        // plant is added as an extra drop.
        if (player.isCreative()) {
            return;
        }
        net.minecraft.world.level.block.Block block = event.getState().getBlock();
        String family;
        // Only these three wild blocks map to a plant family; any other block leaves the handler.
        if (block == ModBlocks.WILD_CLOUDMOSS.get()) {
            family = "cloudmoss";
        } else if (block == ModBlocks.WILD_STILLHEART_LOTUS.get()) {
            family = "stillheart";
        } else if (block == ModBlocks.WILD_IRONVEIN_ROOT.get()) {
            family = "ironvein";
        } else {
            return;
        }
        net.minecraft.server.level.ServerLevel level = player.serverLevel();
        net.minecraft.core.BlockPos pos = event.getPos();
        // Qi density at the broken block sets how rich the roll is, and an empty roll gives
        // nothing.
        double richness = dev.renlarix.world.QiDensity.at(level, pos);
        String plant = dev.renlarix.data.SpiritPlantManager.roll(
                player.getRandom(), family, richness);
        if (plant.isEmpty()) {
            return;
        }
        net.minecraft.world.item.ItemStack stack = dev.renlarix.item.SpiritPlantItem.of(
                ModItems.SPIRIT_PLANT.get(), plant, 1 + player.getRandom().nextInt(2));
        // The plant stack of one or two spawns at the centre of the broken block.
        level.addFreshEntity(new net.minecraft.world.entity.item.ItemEntity(
                level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
    }

    /** Using a beast item feeds it to the bloodline; it is consumed if accepted. */
    @SubscribeEvent
    public static void onCoreUse(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        net.minecraft.world.item.Item item = event.getItemStack().getItem();
        // Any item whose registry id starts with the sundered_firmament:beast_ prefix is offered
        // to the bloodline.
        String coreId = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item).toString();
        if (!coreId.startsWith("sundered_firmament:beast_")) {
            return;
        }
        // One item is taken only when feedCore accepts it, and the event is not cancelled.
        if (BloodlineSystem.feedCore(player, coreId)) {
            event.getItemStack().shrink(1);
        }
    }

    // ---- spirit veins ------------------------------------------------------------------------------------------

    /**
     * Breaking a spirit vein may shake loose stillheart lotuses and, by config chance,
     * legacy loot scaled by the breaker's realm.
     */
    @SubscribeEvent
    public static void onVeinBroken(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        // Checked alongside onHerbBroken on the same event, and only spirit vein blocks go further
        // here.
        if (!event.getState().is(ModBlocks.SPIRIT_VEIN.get())) {
            return;
        }
        if (player.isCreative()) {
            return;
        }
        net.minecraft.server.level.ServerLevel level = player.serverLevel();
        net.minecraft.util.RandomSource rng = player.getRandom();
        // veins grow herbs: often a stillheart lotus shakes loose
        if (rng.nextDouble() < 0.5) {
            net.minecraft.world.entity.item.ItemEntity herb = new net.minecraft.world.entity.item.ItemEntity(
                    level, event.getPos().getX() + 0.5, event.getPos().getY() + 0.5,
                    event.getPos().getZ() + 0.5,
                    new net.minecraft.world.item.ItemStack(ModItems.STILLHEART_LOTUS.get(), 1 + rng.nextInt(2)));
            level.addFreshEntity(herb);
        }
        // The loot passes only when the roll is at or below the configured chance, so a chance of
        // 0.2 gives loot about 20% of the time.
        if (rng.nextDouble() > ModConfigs.VEIN_LOOT_CHANCE.get()) {
            return;
        }
        // buried finds scale with the breaker's realm
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        // Realm 0 still rolls at tier 1. The roll is passed 0.1 and a count of 1.
        int tier = Math.max(1, data.getRealm());
        for (net.minecraft.world.item.ItemStack stack : LegacyLoot.roll(rng, tier, 0.1, 1)) {
            net.minecraft.core.BlockPos pos = event.getPos();
            net.minecraft.world.entity.item.ItemEntity drop = new net.minecraft.world.entity.item.ItemEntity(
                    level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
            level.addFreshEntity(drop);
            // The notice is sent once for each stack dropped.
            player.displayClientMessage(Component.literal(
                    "Something was buried with this vein.").withStyle(ChatFormatting.GOLD), true);
        }
    }

    /** When a player starts tracking another player, the subject's partial form is synced to them. */
    @SubscribeEvent
    public static void onStartTracking(net.neoforged.neoforge.event.entity.player.PlayerEvent
            .StartTracking event) {
        if (event.getEntity() instanceof ServerPlayer viewer
                && event.getTarget() instanceof ServerPlayer subject) {
            // Only player-to-player tracking is synced; other tracked entities are ignored.
            PartialFormSystem.syncTo(viewer, subject);
        }
    }

    /** The placing click of a pending sect build. */
    @SubscribeEvent
    public static void onSectBuildClick(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Acts only while the player has a pending sect build.
        if (SectConstruction.pending(player) == null)  {
            return;
        }
        if (!player.getMainHandItem().isEmpty()) {
            return;  // only bare-hand clicks place; block use proceeds normally
        }
        // The build goes on the block above the one clicked, so clicking grass at y 64 places at y
        // 65. A non-null string is the refusal reason.
        String refusal = SectConstruction.place(player, event.getPos().above());
        if (refusal != null) {
            player.displayClientMessage(Component.literal(refusal)
                    .withStyle(ChatFormatting.RED), true);
        }
        // Cancelled even after a refusal, so the clicked block's own use never runs for a
        // bare-hand click with a build pending.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onServerTick(net.neoforged.neoforge.event.tick.ServerTickEvent.Post event) {
        // Delayed technique effects run every server tick with the server tick count. Everything
        // after this runs only when that count divides by 20.
        TechniqueCasting.runDelayed(event.getServer().getTickCount());
        if (event.getServer().getTickCount() % 20 != 0) {
            return;
        }
        SectSiege.tick(event.getServer());
        SectRaid.tick(event.getServer());
        HeavenlyPhenomena.tick(event.getServer());
        CelestialApparition.tick(event.getServer());
        CelestialApparition.rollBirth(event.getServer());
        // desolate-beast spawns are ticked per level
        for (net.minecraft.server.level.ServerLevel lvl : event.getServer().getAllLevels()) {
            DesolateBeastSystem.tickSpawns(lvl);
        }
        // The month test uses overworld game time and is checked only on the once-per-second ticks
        // above.
        if (event.getServer().overworld().getGameTime() % SectLife.MONTH == 0) {
            SectLife.monthly(event.getServer());
        }
        AuctionHouse.tick(event.getServer());
    }

    /** Offering a beast core to a creature attempts to tame it. */
    @SubscribeEvent
    public static void onOfferCore(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        net.minecraft.world.item.ItemStack held = player.getItemInHand(event.getHand());
        // Only the three beast core items start a taming attempt, and only on a living target.
        boolean isCore = held.is(ModItems.BEAST_CORE_LESSER.get())
                || held.is(ModItems.BEAST_CORE_GREATER.get())
                || held.is(ModItems.BEAST_KING_CORE.get());
        if (!isCore || !(event.getTarget() instanceof LivingEntity beast)) {
            return;
        }
        String refusal = BeastTaming.offer(player, beast, held);
        if (refusal != null) {
            player.displayClientMessage(Component.literal(refusal)
                    .withStyle(ChatFormatting.GRAY), true);
        }
        // Cancelled whether or not taming succeeds, so the vanilla interaction with the creature
        // does not also run.
        event.setCanceled(true);
    }

    /**
     * Unstamped scripture manuals and lore fragments get their contents rolled on pickup,
     * chosen by where the player stands.
     */
    @SubscribeEvent
    public static void onLoreFragmentPickup(
            net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent.Pre event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        net.minecraft.world.item.ItemStack stack = event.getItemEntity().getItem();
        // A manual with no scripture id gets one rolled as it is picked up, stamped onto the stack
        // itself.
        if (stack.is(ModItems.CULTIVATION_MANUAL.get())
                && stack.get(ModDataComponents.SCRIPTURE_ID.get()) == null) {
            // Qi density above 0.55 gives floor 2, otherwise below y 30 gives 1, otherwise 0. For
            // example, density 0.4 at y 12 gives floor 1.
            int floor = dev.renlarix.world.QiDensity.at(player.level(), player.blockPosition()) > 0.55f
                    ? 2 : (player.blockPosition().getY() < 30 ? 1 : 0);
            String method = ScriptureManager.roll(player.getRandom(), floor);
            // An empty roll leaves the manual unstamped, so it is tried again on a later pickup.
            if (!method.isEmpty()) {
                stack.set(ModDataComponents.SCRIPTURE_ID.get(), method);
            }
        }
        if (!stack.is(ModItems.LORE_FRAGMENT.get())) {
            return;
        }
        // A fragment that already has a lore id keeps it.
        if (stack.get(ModDataComponents.LORE_ID.get()) != null) {
            return;  // already stamped
        }
        // A bone block underfoot means den, otherwise below y 45 means tomb, and anything else is
        // ruin.
        String place = player.level().getBlockState(player.blockPosition().below())
                .is(Blocks.BONE_BLOCK) ? "den"
                : player.blockPosition().getY() < 45 ? "tomb" : "ruin";
        String id = LoreManager.rollFor(player.getRandom(), place);
        // An empty roll leaves the fragment unstamped, so a later pickup rolls again.
        if (!id.isEmpty()) {
            stack.set(ModDataComponents.LORE_ID.get(), id);
        }
    }
}
