/*
 * Runs the desolate beast boss encounter. summon places a beast six blocks ahead of the caster,
 * and makeBoss then writes the boss tags into the entity's persistent data, sets its attributes
 * from the definition and registers a boss bar under its UUID in BARS. tick takes any living
 * entity: growth runs for all of them, but bar, phase and attack handling run only for tagged
 * bosses, with each phase derived from the health fraction. onDeath takes down the bar, drops the
 * spoils and rewards nearby players. clear empties BARS, which is static in-memory state shared by
 * every method here.
 */
package dev.renlarix.world;

import dev.renlarix.core.ModAttachments;
import dev.renlarix.core.ModEntities;
import dev.renlarix.core.ModItems;
import dev.renlarix.cultivation.KarmaSystem;
import dev.renlarix.data.DesolateBeastDefinition;
import dev.renlarix.data.DesolateBeastManager;
import dev.renlarix.entity.DesolateBeastEntity;
import dev.renlarix.item.BloodlineEssenceItem;
import dev.renlarix.sect.SectActions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** The boss encounter: summon rituals, phases, the bar, death spoils. */
public final class DesolateBeastSystem {

    /**
     * Holds only static members, so it is never instantiated.
     */
    private DesolateBeastSystem() {}

    /**
     * Holds the beast id in persistent data. isBoss checks only that the key is present, and tick
     * and onDeath read the id back to look up the definition.
     */
    private static final String TAG_BOSS = "sf_desolate_beast";
    /**
     * Remembers the last phase that was announced, so the announcement fires once per change and
     * not on every tick.
     */
    private static final String TAG_PHASE = "sf_boss_phase";

    /**
     * Maps a boss's UUID to its bar. The map lives only in memory, so tick rebuilds a bar for any
     * tagged boss that lacks an entry.
     */
    private static final Map<UUID, ServerBossEvent> BARS = new HashMap<>();

    /** Summons a beast near the caster. Returns null on success, else reason. */
    public static String summon(ServerPlayer summoner, String beastId) {
        // A null return means success and a string is the reason for failure. An unknown id fails
        // here before anything is spawned.
        DesolateBeastDefinition def = DesolateBeastManager.get(beastId);
        if (def == null) return "Nothing answers that call.";
        ServerLevel level = summoner.serverLevel();
        // Only the caster's own block is checked for open sky, not the spawn spot.
        if (!level.canSeeSky(summoner.blockPosition()))
            return "A Desolate Beast will not come to a hole in the ground. Find open sky.";

        // Only the horizontal parts of the look vector are used, at the caster's height. Looking
        // due east from x=100 gives x=106. Looking steeply up or down shrinks the offset toward
        // the caster's own block.
        Vec3 look = summoner.getLookAngle();
        BlockPos at = BlockPos.containing(
                summoner.getX() + look.x * 6, summoner.getY(), summoner.getZ() + look.z * 6);
        DesolateBeastEntity beast = ModEntities.DESOLATE_BEAST.get().create(level);
        // create can return null. In that case nothing has been added to the level yet.
        if (beast == null) return "The summoning fails.";
        beast.setBeast(beastId);
        // Centres the beast in its block and turns it 180 degrees from the caster's yaw so it
        // faces them.
        beast.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5,
                summoner.getYRot() + 180, 0);
        // The entity is added first and scaled after, matching makeBoss's expectation of a beast
        // already in the level.
        level.addFreshEntity(beast);
        makeBoss(beast, beastId, def);

        level.playSound(null, at, SoundEvents.WARDEN_ROAR, SoundSource.HOSTILE, 3f, 0.6f);
        level.sendParticles(ParticleTypes.SCULK_SOUL, at.getX(), at.getY() + 1, at.getZ(),
                120, 1.2, 1.0, 1.2, 0.05);
        summoner.sendSystemMessage(net.minecraft.network.chat.Component
                .literal(def.name() + " answers.")
                .withStyle(net.minecraft.ChatFormatting.DARK_RED, net.minecraft.ChatFormatting.BOLD));
        // A definition with an empty description sends only the name line.
        if (!def.description().isEmpty())
            summoner.sendSystemMessage(net.minecraft.network.chat.Component
                    .literal("  " + def.description()).withStyle(net.minecraft.ChatFormatting.GRAY));
        return null;
    }

    /**
     * Scales a beast just added to the level to its definition — these are not vanilla mobs — and
     * gives it the boss tag and bar. Summoned and wild desolate beasts both come through here.
     */
    static void makeBoss(Mob boss, String beastId, DesolateBeastDefinition def) {
        // All boss state lives in persistent data, which is saved with the entity, so the tags
        // outlive a restart even though BARS does not.
        CompoundTag tag = boss.getPersistentData();
        tag.putString(TAG_BOSS, beastId);
        // Starts at phase 1, which matches full health: a fraction of 1.0 is above 0.66.
        tag.putInt(TAG_PHASE, 1);
        tag.putInt("sf_beast_realm", def.realm());
        tag.putBoolean("sf_beast_king", false);   // a desolate beast is not a king
        tag.putBoolean("sf_beast_checked", true); // the spirit-beast trait roll is for other mobs
        // setAttr skips any attribute the mob does not have, so the stat is silently left
        // unchanged.
        setAttr(boss, Attributes.MAX_HEALTH, def.health());
        setAttr(boss, Attributes.ATTACK_DAMAGE, def.damage());
        setAttr(boss, Attributes.ARMOR, def.armor());
        setAttr(boss, Attributes.MOVEMENT_SPEED, def.speed());
        setAttr(boss, Attributes.KNOCKBACK_RESISTANCE, 0.85);
        setAttr(boss, Attributes.FOLLOW_RANGE, 48);
        // Health is refilled only after max health is raised. Without this the beast would keep
        // its old health under the new maximum.
        boss.setHealth(boss.getMaxHealth());
        boss.setCustomName(net.minecraft.network.chat.Component.literal(def.name())
                .withStyle(net.minecraft.ChatFormatting.DARK_RED));
        // The name is hidden above the head because the bar already shows it.
        boss.setCustomNameVisible(false);
        // Keeps the boss from despawning when players move away.
        boss.setPersistenceRequired();

        // Built with the same settings as tick's fallback bar, so the two should be changed
        // together.
        ServerBossEvent bar = new ServerBossEvent(
                net.minecraft.network.chat.Component.literal(def.name()),
                BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);
        bar.setDarkenScreen(true);
        BARS.put(boss.getUUID(), bar);
    }

    /**
     * Any value under the key counts. Wild and summoned beasts both pass, because both go through
     * makeBoss.
     */
    public static boolean isBoss(LivingEntity e) {
        return e.getPersistentData().contains(TAG_BOSS);
    }

    /**
     * Rolls a possible boss encounter for each player. Checked every 30 seconds.
     */
    public static void tickSpawns(ServerLevel level) {
        // Runs only on game times that are a multiple of INTERVAL, and each player then gets an
        // independent roll.
        if (level.getGameTime() % BeastSpawnTable.INTERVAL != 0) return;
        for (ServerPlayer player : level.players()) {
            String id = BeastSpawnTable.trySpawn(level, player);
            if (id == null) continue;
            // An id whose definition cannot be found sends no message.
            DesolateBeastDefinition def = DesolateBeastManager.get(id);
            if (def == null) continue;
            // Beasts of realm 10 or higher get the dark red warning and lower realms get gold.
            player.sendSystemMessage(net.minecraft.network.chat.Component
                    .literal("Something " + BeastScaling.strengthWord(def.realm()).toLowerCase()
                            + " has come into the qi nearby.")
                    .withStyle(def.realm() >= 10 ? net.minecraft.ChatFormatting.DARK_RED
                            : net.minecraft.ChatFormatting.GOLD));
        }
    }

    /**
     * Every 200 game ticks, BeastGrowth.tick runs for any entity passed in. When it returns true,
     * each player within 48 blocks of the bounding box hears of the new stage.
     */
    public static void tick(LivingEntity boss) {
        // Growth applies to every beast, summoned bosses included.
        if (boss.level().getGameTime() % 200 == 0 && BeastGrowth.tick(boss)) {
            var stage = BeastGrowth.of(boss);
            if (boss.level() instanceof ServerLevel sl) {
                for (ServerPlayer p : sl.getEntitiesOfClass(
                        ServerPlayer.class, boss.getBoundingBox().inflate(48))) {
                    p.sendSystemMessage(net.minecraft.network.chat.Component
                            .literal((boss.getCustomName() == null ? "Something"
                                    : boss.getCustomName().getString())
                                    + " has become " + stage.label + ". " + stage.blurb)
                            .withStyle(net.minecraft.ChatFormatting.GOLD));
                }
            }
        }
        // Everything below applies only to tagged bosses on the server side.
        if (!isBoss(boss) || !(boss.level() instanceof ServerLevel level)) return;
        CompoundTag tag = boss.getPersistentData();
        DesolateBeastDefinition def = DesolateBeastManager.get(tag.getString(TAG_BOSS));
        // An id whose definition has vanished leaves the bar and phase untouched.
        if (def == null) return;

        double fraction = boss.getHealth() / boss.getMaxHealth();
        // Recreates a bar that BARS lost, for example for a tagged boss loaded after a restart.
        ServerBossEvent bar = BARS.computeIfAbsent(boss.getUUID(), u -> {
            ServerBossEvent b = new ServerBossEvent(
                    net.minecraft.network.chat.Component.literal(def.name()),
                    BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);
            b.setDarkenScreen(true);
            return b;
        });
        bar.setProgress((float) fraction);
        // The viewers are alive players within 64 blocks, compared as squared distance below 4096.
        List<ServerPlayer> nearby = level.getPlayers(p ->
                p.distanceToSqr(boss) < 64 * 64 && p.isAlive());
        for (ServerPlayer p : nearby) if (!bar.getPlayers().contains(p)) bar.addPlayer(p);
        // The loop iterates over a copy because removePlayer changes the set being looped over.
        for (ServerPlayer p : new ArrayList<>(bar.getPlayers()))
            if (!nearby.contains(p)) bar.removePlayer(p);

        // ── Phases ───────────────────────────────────────────
        int phase = fraction > 0.66 ? 1 : fraction > 0.33 ? 2 : 3;
        // The phase is 1 above 0.66, 2 above 0.33 and 3 otherwise. At 50 of 100 health the
        // fraction is 0.5, giving phase 2. Healing back over a threshold lowers the phase and
        // announces it again.
        if (phase != tag.getInt(TAG_PHASE)) {
            tag.putInt(TAG_PHASE, phase);
            announcePhase(level, boss, def, phase, nearby);
        }

        long t = level.getGameTime();
        // Attacks key off global game time, so every boss in the same phase strikes on the same
        // ticks. In phase 2 the howl and slam coincide every 840 ticks, and in phase 3 all three
        // attacks coincide every 1200.
        switch (phase) {
            case 1 -> {
                if (t % 90 == 0) groundSlam(level, boss, def, nearby);
            }
            case 2 -> {
                if (t % 70 == 0) soulHowl(level, boss, def, nearby);
                if (t % 120 == 0) groundSlam(level, boss, def, nearby);
            }
            default -> { // Phase 3: adds, tribulation strikes, faster howls
                if (t % 100 == 0) summonAdds(level, boss, def);
                if (t % 80 == 0) tribulationStrike(level, boss, nearby);
                if (t % 60 == 0) soulHowl(level, boss, def, nearby);
            }
        }
    }

    private static void announcePhase(ServerLevel level, LivingEntity boss,
                                      DesolateBeastDefinition def, int phase, List<ServerPlayer> nearby) {
        // The default branch also covers a return to phase 1 after healing.
        String msg = switch (phase) {
            case 2 -> def.name() + " draws breath — and the sound reaches past your armour.";
            case 3 -> def.name() + " is dying, and has stopped fighting carefully.";
            default -> def.name() + " rouses.";
        };
        for (ServerPlayer p : nearby) p.sendSystemMessage(
                net.minecraft.network.chat.Component.literal(msg)
                        .withStyle(net.minecraft.ChatFormatting.DARK_RED));
        level.playSound(null, boss.blockPosition(), SoundEvents.WARDEN_ROAR,
                SoundSource.HOSTILE, 2.5f, 0.7f);
        level.sendParticles(ParticleTypes.EXPLOSION, boss.getX(), boss.getY() + 1, boss.getZ(),
                8, 1.5, 0.8, 1.5, 0);
    }

    private static void groundSlam(ServerLevel level, LivingEntity boss,
                                   DesolateBeastDefinition def, List<ServerPlayer> nearby) {
        level.playSound(null, boss.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.HOSTILE, 1.6f, 0.5f);
        level.sendParticles(ParticleTypes.EXPLOSION, boss.getX(), boss.getY(), boss.getZ(),
                12, 2.0, 0.2, 2.0, 0);
        for (ServerPlayer p : nearby) {
            // Only players within 8 blocks are hit, each taking the full definition damage.
            if (p.distanceToSqr(boss) > 8 * 8) continue;
            p.hurt(level.damageSources().mobAttack(boss instanceof Mob m ? m : null),
                    (float) def.damage());
            // The push points from the boss toward the player, scaled to 1.1 and lifted by 0.45. A
            // player standing above the boss is thrown more steeply.
            Vec3 kb = p.position().subtract(boss.position()).normalize()
                    .scale(1.1).add(0, 0.45, 0);
            p.push(kb.x, kb.y, kb.z);
            // Marks the player's velocity to be sent to the client, which otherwise would not see
            // a push applied on the server.
            p.hurtMarked = true;
        }
    }

    /** Bypasses armour — the beast howls at the soul, where defence is fainter. */
    private static void soulHowl(ServerLevel level, LivingEntity boss,
                                 DesolateBeastDefinition def, List<ServerPlayer> nearby) {
        level.playSound(null, boss.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM,
                SoundSource.HOSTILE, 2.0f, 0.8f);
        for (ServerPlayer p : nearby) {
            // Reaches 14 blocks. Damage is 70% of the base, cut by soul defence capped at 0.8.
            // With a base of 20 and soul defence 0.5 the hit is 7, and the floor at the cap is
            // 2.8.
            if (p.distanceToSqr(boss) > 14 * 14) continue;
            double soulDef = p.getData(ModAttachments.CULTIVATOR).getSoulDefense();
            float dmg = (float) (def.damage() * 0.7 * (1.0 - Math.min(0.8, soulDef)));
            // Magic damage is not reduced by armour, which is what the howl relies on.
            p.hurt(level.damageSources().magic(), dmg);
            level.sendParticles(ParticleTypes.SCULK_SOUL, p.getX(), p.getY() + 1.2,
                    p.getZ(), 14, 0.3, 0.4, 0.3, 0.02);
            // The true flag shows the line above the hotbar rather than in chat.
            p.displayClientMessage(net.minecraft.network.chat.Component
                    .literal("The howl passes through your guard.")
                    .withStyle(net.minecraft.ChatFormatting.DARK_PURPLE), true);
        }
    }

    private static void summonAdds(ServerLevel level, LivingEntity boss, DesolateBeastDefinition def) {
        // A definition with no summons makes phase 3 spawn no adds.
        if (def.summons().isEmpty()) return;
        // Picks one type per call, so both adds share it. ResourceLocation.parse throws on a
        // malformed id.
        String id = def.summons().get(level.random.nextInt(def.summons().size()));
        var type = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE
                .get(net.minecraft.resources.ResourceLocation.parse(id));
        if (type == null) return;
        // Spawns two adds at random angles, 4 blocks out and level with the boss. Any that fail to
        // spawn or are not living are skipped without being scaled.
        for (int i = 0; i < 2; i++) {
            double ang = level.random.nextDouble() * Math.PI * 2;
            BlockPos at = BlockPos.containing(
                    boss.getX() + Math.cos(ang) * 4, boss.getY(), boss.getZ() + Math.sin(ang) * 4);
            net.minecraft.world.entity.Entity add = type.spawn(level, at,
                    net.minecraft.world.entity.MobSpawnType.REINFORCEMENT);
            if (add instanceof LivingEntity le)
                BeastScaling.markAsScaled(le, def.realm() - 1); // Adds are weaker than the caller.
        }
        level.playSound(null, boss.blockPosition(), SoundEvents.WOLF_HOWL,
                SoundSource.HOSTILE, 1.5f, 0.6f);
    }

    private static void tribulationStrike(ServerLevel level, LivingEntity boss, List<ServerPlayer> nearby) {
        for (ServerPlayer p : nearby) {
            // Reaches 20 blocks. The bolt is only visual, so each player takes a fixed 6 lightning
            // damage from the hurt call alone.
            if (p.distanceToSqr(boss) > 20 * 20) continue;
            net.minecraft.world.entity.LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
            if (bolt == null) continue;
            bolt.moveTo(p.getX(), p.getY(), p.getZ());
            bolt.setVisualOnly(true);
            level.addFreshEntity(bolt);
            p.hurt(level.damageSources().lightningBolt(), 6f);
        }
    }

    public static void onDeath(LivingEntity boss) {
        if (!isBoss(boss) || !(boss.level() instanceof ServerLevel level)) return;
        DesolateBeastDefinition def = DesolateBeastManager.get(boss.getPersistentData().getString(TAG_BOSS));
        // The bar is removed before the definition check, so viewers lose it even when the
        // definition is gone.
        ServerBossEvent bar = BARS.remove(boss.getUUID());
        if (bar != null) bar.removeAllPlayers();
        if (def == null) return;

        // Drops 3 to 5 king cores and 4 to 8 greater cores, since nextInt's bound is exclusive.
        boss.spawnAtLocation(new ItemStack(ModItems.BEAST_KING_CORE.get(),
                3 + level.random.nextInt(3)));
        boss.spawnAtLocation(new ItemStack(ModItems.BEAST_CORE_GREATER.get(),
                4 + level.random.nextInt(5)));
        // Bloodline essence drops only when the definition names a bloodline.
        if (!def.bloodline().isEmpty())
            boss.spawnAtLocation(BloodlineEssenceItem.of(ModItems.BLOODLINE_ESSENCE.get(), def.bloodline()));
        // Legacy loot rolled at full weight for the beast's realm.
        for (ItemStack rare : LegacyLoot.roll(level.random, def.realm(), 1.0,
                2 + level.random.nextInt(2)))
            boss.spawnAtLocation(rare);
        ItemStack horn = LegacyLoot.horn(level.random, def.realm(), 1.0);
        // Nothing drops when the horn roll returns an empty stack.
        if (!horn.isEmpty()) boss.spawnAtLocation(horn);
        // Souls rise from the body.
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, boss.getX(), boss.getY() + 1, boss.getZ(),
                160, 1.0, 1.0, 1.0, 0.08);
        level.playSound(null, boss.blockPosition(), SoundEvents.WARDEN_DEATH,
                SoundSource.HOSTILE, 3.0f, 0.7f);
        // Every player within 64 blocks is rewarded, whether or not they fought.
        for (ServerPlayer p : level.getPlayers(pl -> pl.distanceToSqr(boss) < 64 * 64)) {
            KarmaSystem.add(p, KarmaSystem.BOSS_KILL, "A Desolate Beast does not die unremarked.");
            SectActions.earnRenown(p, 12, "A Desolate Beast fell to the sect.");
            p.sendSystemMessage(net.minecraft.network.chat.Component
                    .literal(def.name() + " falls.")
                    .withStyle(net.minecraft.ChatFormatting.GOLD, net.minecraft.ChatFormatting.BOLD));
        }
    }

    private static void setAttr(Mob mob, net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> a, double v) {
        var inst = mob.getAttribute(a);
        // Attributes the mob lacks are left unset without error.
        if (inst != null) inst.setBaseValue(v);
    }

    /**
     * Removes every viewer before emptying the map. Bosses still alive then get fresh bars on
     * their next tick.
     */
    public static void clear() {
        BARS.values().forEach(ServerBossEvent::removeAllPlayers);
        BARS.clear();
    }
}
