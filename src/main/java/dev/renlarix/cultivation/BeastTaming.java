package dev.renlarix.cultivation;

import dev.renlarix.advancement.SfTriggers;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.core.ModParticles;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.world.BeastScaling;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/**
 * Taming: weaken a spirit beast to at most 35% health, then feed it cores
 * until its trust reaches a threshold that grows with its realm. It then
 * follows its owner, fights the owner's enemies, and grows as the bond deepens.
 *
 * Most players may keep one beast; realm 7 and above opens a second slot.
 */
public final class BeastTaming {

    private BeastTaming() {}

    public static final String TAG_TAMED = "sf_tamed_owner";
    public static final String TAG_TRUST = "sf_tamed_trust";
    public static final String TAG_BOND  = "sf_tamed_bond";

    /** Max health fraction below which an offered core will be accepted. */
    public static final double SUBDUED_HEALTH = 0.35;
    /** Trust granted per offered core. */
    public static final int TRUST_PER_CORE = 34;

    /** How many beasts this player may command at their current realm. */
    public static int capacity(CultivatorData data) {
        return data.getRealm() >= 7 ? 2 : 1;
    }

    /**
     * Offer a cultivation core to a beast. Returns null when the core was
     * consumed, or a short reason string when it was refused.
     */
    public static String offer(ServerPlayer player, LivingEntity beast, ItemStack core) {
        if (!(beast instanceof Mob mob)) return "That is not something you can win over.";
        if (!BeastScaling.isSpirit(beast)) return "An ordinary animal has nothing to offer you.";
        if (isTamed(mob)) return "It already follows someone.";

        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        int realm = BeastScaling.realmOf(beast);
        if (realm > data.getRealm() + 1) return "It is too far above you to take you seriously.";

        // The max health is floored at 1 so a zero or fractional maximum cannot divide by zero.
        // Exactly 35% still passes.
        if (beast.getHealth() / Math.max(1f, beast.getMaxHealth()) > SUBDUED_HEALTH) {
            return "It is not beaten enough to listen.";
        }
        // count() scans a 64-block area, so beasts farther away do not count toward capacity.
        if (count(player) >= capacity(data)) {
            return "You already keep " + count(player) + ". A beast is a bond, not a collection.";
        }

        var tag = beast.getPersistentData();
        // Adds 34 trust per core. A realm-2 beast needs 60 + 60 = 120, so it takes four cores (34,
        // 68, 102, 136).
        int trust = tag.getInt(TAG_TRUST) + TRUST_PER_CORE;
        // The core is spent before the threshold check, so every accepted offer costs one item
        // whether or not it completes the bond.
        core.shrink(1);

        // Trust needed scales with the beast's realm.
        int needed = 60 + realm * 30;
        // Healing 25% each feed can lift the beast above 35%, so it may need to be beaten down
        // again before the next core.
        beast.heal(beast.getMaxHealth() * 0.25f); // you are feeding it

        if (trust < needed) {
            // Progress is kept on the beast itself.
            tag.putInt(TAG_TRUST, trust);
            player.displayClientMessage(Component.literal(
                    String.format("It eats, and watches you. (%d/%d)", trust, needed))
                    .withStyle(ChatFormatting.GRAY), true);
            return null;
        }

        // Trust is not stored on this path because bond() removes it once the beast is owned.
        bond(mob, player, realm);

        ServerLevel level = player.serverLevel();
        level.sendParticles(ModParticles.QI_MOTE.get(), beast.getX(), beast.getY() + beast.getBbHeight() * 0.6,
                beast.getZ(), 60, 0.4, 0.5, 0.4, 0.03);
        level.playSound(null, beast.blockPosition(), SoundEvents.BEACON_POWER_SELECT,
                SoundSource.NEUTRAL, 1.2f, 1.3f);
        player.sendSystemMessage(Component.literal("It stops fighting you. It follows now.")
                .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));
        SfTriggers.fire(player, "tamed", realm);
        return null;
    }

    /**
     * Make it someone's: clears its goals except attack goals, and all target goals, records the
     * owner, names it, and makes it persistent so it does not despawn while
     * following its owner.
     */
    private static void bond(Mob mob, ServerPlayer owner, int realm) {
        // Removing every goal but its attack goals strips the beast's own AI, including wandering
        // and hostility. tick() drives it afterwards, through setTarget and navigation, and the
        // kept attack goals act on that target.
        mob.goalSelector.removeAllGoals(g -> !(g instanceof MeleeAttackGoal
                || g instanceof RangedAttackGoal || g instanceof RangedBowAttackGoal));
        mob.targetSelector.removeAllGoals(g -> true);

        var tag = mob.getPersistentData();
        tag.putUUID(TAG_TAMED, owner.getUUID());
        tag.putInt(TAG_BOND, 0);
        tag.remove(TAG_TRUST);

        mob.setCustomName(Component.literal(title(realm, 0) + " of " + owner.getGameProfile().getName())
                .withStyle(ChatFormatting.GREEN));
        // The name is set but hidden unless the beast is looked at directly.
        mob.setCustomNameVisible(false);
        mob.setPersistenceRequired(); // do not despawn a thing following its owner
        mob.setHealth(mob.getMaxHealth());
    }

    private static String title(int realm, int bond) {
        if (bond >= 3) return "Sworn Beast";
        if (bond >= 1) return "Spirit Companion";
        return realm >= 5 ? "Wary Beast" : "Spirit Beast";
    }

    // ── Ongoing ──────────────────────────────────────────────────────────────

    /**
     * Keep a tamed beast bonded to its owner. Run from the server tick.
     *
     * Once a second, each beast attacks the owner's current enemy, or walks
     * back to the owner when it strays too far, and its bond grows with time.
     */
    public static void tick(ServerPlayer owner) {
        // Runs once a second, so each pass adds 20 ticks of shared time.
        if (owner.level().getGameTime() % 20L != 0L) return;
        List<Mob> beasts = find(owner);
        if (beasts.isEmpty()) return;

        // Whatever the owner last hit, else whatever last hit the owner.
        LivingEntity quarry = owner.getLastHurtMob();
        // An owner who has died, or a self-hit, is dropped before falling back to whoever last
        // hurt the owner.
        if (quarry != null && (!quarry.isAlive() || quarry == owner)) quarry = null;
        if (quarry == null) quarry = owner.getLastHurtByMob();
        if (quarry != null && !quarry.isAlive()) quarry = null;

        for (Mob beast : beasts) {
            var tag = beast.getPersistentData();

            // A beast never targets itself, and with a live quarry it does not walk back even when
            // it is far from the owner.
            if (quarry != null && quarry != beast) {
                beast.setTarget(quarry);
            } else if (beast.distanceToSqr(owner) > 16.0 * 16.0) {
                beast.getNavigation().moveTo(owner.getX(), owner.getY(), owner.getZ(), 1.2);
            }
            // Never let it fix on the owner.
            if (beast.getTarget() == owner) beast.setTarget(null);

            // Bond deepens with simple shared time at present.
            int bond = tag.getInt(TAG_BOND);
            int ticks = tag.getInt("sf_tamed_ticks") + 20;
            tag.putInt("sf_tamed_ticks", ticks);
            // 12000 ticks, about ten minutes, per bond step, up to bond 3. The timer keeps running
            // at bond 3 but is never reset.
            if (ticks >= 20 * 600 && bond < 3) { // ~10 minutes per tier
                tag.putInt(TAG_BOND, bond + 1);
                tag.putInt("sf_tamed_ticks", 0);
                // The counter is reset before grow(). Each grow multiplies base health and damage
                // by 1.18, so three steps compound to about 1.64 times.
                grow(beast, bond + 1);
                owner.sendSystemMessage(Component.literal(
                        beast.getName().getString() + " has grown closer to you.")
                        .withStyle(ChatFormatting.GREEN));
            }

            // Verdant beasts regenerate while hurt.
            if ("verdant".equals(BeastScaling.aspectOf(beast)) && beast.getHealth() < beast.getMaxHealth()) {
                // A 40-tick effect renewed every 20 ticks keeps regeneration going without a gap
                // while the beast is hurt.
                beast.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 40, 0, false, false));
            }
        }
    }

    private static void grow(Mob beast, int bond) {
        var hp = beast.getAttribute(Attributes.MAX_HEALTH);
        var dmg = beast.getAttribute(Attributes.ATTACK_DAMAGE);
        if (hp != null) hp.setBaseValue(hp.getBaseValue() * 1.18);
        if (dmg != null) dmg.setBaseValue(dmg.getBaseValue() * 1.18);
        // Refilling health after the raise keeps the beast from being left below its new maximum.
        beast.setHealth(beast.getMaxHealth());
        // Swap the title in front of " of <owner>".
        beast.setCustomName(Component.literal(
                title(BeastScaling.realmOf(beast), bond)
                        + (beast.getCustomName() == null ? "" : beast.getCustomName().getString()
                            .replaceAll("^.*? of", " of")))
                .withStyle(ChatFormatting.GREEN));
    }

    // ── Queries ──────────────────────────────────────────────────────────────

    public static boolean isTamed(Mob mob) {
        return mob.getPersistentData().hasUUID(TAG_TAMED);
    }

    public static boolean isTamedBy(Mob mob, UUID owner) {
        var tag = mob.getPersistentData();
        return tag.hasUUID(TAG_TAMED) && tag.getUUID(TAG_TAMED).equals(owner);
    }

    /** Every mob within 64 blocks bonded to this player. */
    public static List<Mob> find(ServerPlayer owner) {
        List<Mob> out = new ArrayList<>();
        for (Mob m : owner.serverLevel().getEntitiesOfClass(Mob.class,
                new AABB(owner.blockPosition()).inflate(64))) {
            // Ownership is checked by UUID, so beasts belonging to other players inside the box
            // are ignored.
            if (isTamedBy(m, owner.getUUID())) out.add(m);
        }
        return out;
    }

    public static int count(ServerPlayer owner) { return find(owner).size(); }
}
