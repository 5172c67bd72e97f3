package dev.renlarix.entity;

import dev.renlarix.sect.WorldSect;
import dev.renlarix.sect.WorldSects;
import dev.renlarix.world.QiDensity;
import dev.renlarix.world.SpiritVeinTracker;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** The simulation. Every wanderer cultivates, gathers, and acts for themselves. */
public final class CultivatorBrain {

    /** Ticks between decisions - once a second keeps many minds cheap. */
    public static final int INTERVAL = 20;
    /** Below this richness the ground is too thin to cultivate on. */
    private static final double THIN_QI = 0.55;
    /** Highest realm an NPC cultivator can reach. */
    public static final int NPC_REALM_CAP = 9;

    private CultivatorBrain() {}

    public static void tick(Mob mob, ServerLevel level) {
        // Gate on world time, not per-mob counters, so every cultivator decides on the same tick
        // once every INTERVAL ticks.
        if (level.getGameTime() % INTERVAL != 0) return;

        CultivatorMind m = CultivatorMind.of(mob);
        BlockPos at = mob.blockPosition();
        // Vein bonus counts at 80%: density 0.4 with bonus 0.5 gives richness 0.8.
        double richness = QiDensity.at(level, at) + 0.8 * SpiritVeinTracker.bonusAt(level, at);

        switch (m.pursuit) {
            case CULTIVATING -> cultivate(mob, level, m, richness);
            case SEEKING -> seek(mob, level, m, richness);
            case FOUNDING -> found(mob, level, m);
            case ESTABLISHED -> cultivate(mob, level, m, richness); // founders keep training
        }

        // Pursuit handlers only mutate the in-memory mind; without this write-back nothing they
        // change persists.
        m.store(mob);
    }

    /** Autonomous breakthroughs - the cultivator part. */
    private static void cultivate(Mob mob, ServerLevel level, CultivatorMind m, double richness) {
        // Any current target or attacker breaks meditation, so focus restarts from zero after a
        // fight.
        if (mob.getTarget() != null || mob.getLastHurtByMob() != null) {
            m.focus = 0;
            return;
        }
        if (richness < THIN_QI) {
            // The qi here is too thin; go looking for better ground.
            m.pursuit = CultivatorMind.Pursuit.SEEKING;
            return;
        }

        m.focus++;
        // Focus keeps climbing after six, so every later decision step also adds essence.
        if (m.focus < 6) return;          // about six quiet seconds of meditation
        // Past the cap there is nowhere higher to climb, so essence does not accumulate.
        if (m.realm >= CultivatorBrain.NPC_REALM_CAP) {
            m.essence = 0;
            return;
        }

        // At richness 1.0 this gains 0.14 per step; realm 1 needs 60, so about 429 steps after the
        // first six.
        m.essence += 0.04 + richness * 0.10;
        if (m.essence < m.breakthroughAt()) return;

        m.essence = 0;
        m.realm++;
        m.focus = 0;

        announce(level, mob, String.format("%s breaks through. Realm %d.", name(mob), m.realm),
                ChatFormatting.AQUA);

        // Each breakthrough raises maximum health by 18% and heals fully.
        AttributeInstance hp = mob.getAttribute(Attributes.MAX_HEALTH);
        // Compounds per breakthrough: a 20-health mob reaches about 23.6, then about 27.9.
        if (hp != null) hp.setBaseValue(hp.getBaseValue() * 1.18);
        mob.setHealth(mob.getMaxHealth());

        // At the founding realm they go looking for ground to found a sect on.
        if (m.realm >= CultivatorMind.FOUNDING_REALM && m.pursuit != CultivatorMind.Pursuit.ESTABLISHED)
            m.pursuit = CultivatorMind.Pursuit.SEEKING;
    }

    /** Territory hunting: gather stores until they are ready to found, or settle on rich ground. */
    private static void seek(Mob mob, ServerLevel level, CultivatorMind m, double richness) {
        // Founders-to-be keep seeking even on rich ground; only those below the founding realm, or
        // already in a sect, settle back.
        boolean entering = m.realm >= CultivatorMind.FOUNDING_REALM && m.sectName.isEmpty();

        // Those not out to found a sect settle back down once the ground is rich enough.
        if (!entering && richness >= 0.80) {
            m.pursuit = CultivatorMind.Pursuit.CULTIVATING;
            m.focus = 0;
            return;
        }

        // Richer ground fills their stores faster.
        if (level.random.nextFloat() < 0.10 + richness * 0.12) m.stores++;

        if (m.readyToFound()) {
            m.pursuit = CultivatorMind.Pursuit.FOUNDING;
            announce(level, mob, name(mob) + " has stopped looking for a master.", ChatFormatting.GOLD);
        }
    }

    /** Found a sect on rich ground that is far enough from any other sect. */
    private static void found(Mob mob, ServerLevel level, CultivatorMind m) {
        BlockPos at = mob.blockPosition();
        double richness = QiDensity.at(level, at) + 0.8 * SpiritVeinTracker.bonusAt(level, at);
        // Founding needs richness of at least 0.7, lower than the 0.80 that ends a plain search.
        if (richness < 0.7000000000000001) return;       // keep walking until the qi here is worth a school

        WorldSects sects = WorldSects.get(level);
        if (sects == null) return;
        // Only one sect claims a territory: too close to another and they keep looking.
        for (WorldSect w : sects.all())
            if (w.distanceTo(at.getX(), at.getZ()) < 600) return;

        // A null result leaves the mind in FOUNDING, so the attempt repeats on the next decision.
        WorldSect s = sects.foundFrom(level, mob, m, at);
        if (s == null) return;

        m.sectName = s.name;
        m.pursuit = CultivatorMind.Pursuit.ESTABLISHED;
        announce(level, mob, String.format("%s has founded the %s at %d, %d.",
                name(mob), s.name, s.x, s.z), ChatFormatting.GOLD);
    }

    private static String name(Mob mob) {
        return mob.getCustomName() != null ? mob.getCustomName().getString()
                : mob.getType().getDescription().getString();
    }

    private static void announce(ServerLevel level, Mob mob, String text, ChatFormatting style) {
        // Every player within 96 blocks sees what they do.
        for (ServerPlayer p : level.getEntitiesOfClass(ServerPlayer.class,
                mob.getBoundingBox().inflate(96.0)))
            p.sendSystemMessage(Component.literal(text).withStyle(style));
    }
}
