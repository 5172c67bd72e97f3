package dev.renlarix.cultivation;

import dev.renlarix.ModConfigs;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.core.ModItems;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.RealmManager;
import dev.renlarix.network.CultivationSync;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.scores.PlayerTeam;

/**
 * Player-vs-player consequences on the server.
 *
 * <p>Uses {@link net.minecraft.world.scores.PlayerTeam#isAlliedTo} for allegiance, so
 * allied-team players never count as hostile. Two consequences on a cultivator kill:
 * <ol>
 *   <li>The victim's gathered essence <b>spills</b>: a configured fraction of current essence
 *       is lost and a handful of spirit stones scatter on the ground.</li>
 *   <li>The killer banks <b>Karma</b>, scaled by the victim's realm.</li>
 * </ol>
 */
public final class CultivatorPvp {

    private CultivatorPvp() {}

    /** {@code true} if {@code other} may not be harmed by the cultivator identified by {@code ownerId}. */
    public static boolean isAlly(UUID ownerId, Player other) {
        if (ownerId == null) return false;
        // A player is always its own ally, even when no team exists and the owner is offline.
        if (other.getUUID().equals(ownerId)) return true;            // the owner is always its own ally
        if (!(other.level() instanceof ServerLevel sl)) return false;
        // An owner who is not present in this level, for example offline, makes no one an ally
        // except the owner itself.
        Player owner = sl.getPlayerByUUID(ownerId);
        if (owner == null) return false;
        PlayerTeam ownerTeam = owner.getTeam();
        // With no team on the owner's side nobody is allied; the team's own allegiance rules
        // decide everything else.
        return ownerTeam != null && ownerTeam.isAlliedTo(other.getTeam());
    }

    public static boolean isAlly(Player owner, Player other) {
        return owner != null && isAlly(owner.getUUID(), other);
    }

    public static void onCultivatorKilled(ServerPlayer victim, ServerPlayer killer) {
        if (!ModConfigs.PVP_CONSEQUENCES.get()) return;

        CultivatorData dead = victim.getData(ModAttachments.CULTIVATOR);
        if (!dead.isApertureOpened()) return;

        ServerLevel level = victim.serverLevel();
        double spill = ModConfigs.PVP_ESSENCE_SPILL.get();

        // 1) essence spills, scattered as stones
        double lost = dead.getEssence() * spill;
        // Losses of 20 essence or less are ignored entirely: nothing is removed, no stones drop
        // and no message is sent.
        if (lost > 20) {
            dead.addEssence(-lost);
            // One stone, plus one per 150 essence lost, up to 16: losing 450 gives 4 stones.
            int stones = (int) Math.min(16, 1 + lost / 150.0);
            for (int i = 0; i < stones; i++) {
                ItemEntity stone = new ItemEntity(level,
                        victim.getX(), victim.getY() + 0.5, victim.getZ(),
                        new ItemStack(ModItems.SPIRIT_STONE.get()));
                stone.setDeltaMovement((level.random.nextDouble() - 0.5) * 0.3, 0.25,
                        (level.random.nextDouble() - 0.5) * 0.3);
                level.addFreshEntity(stone);
            }
            level.sendParticles(ParticleTypes.END_ROD, victim.getX(), victim.getY() + 1.0,
                    victim.getZ(), 60, 0.4, 0.6, 0.4, 0.08);
            victim.sendSystemMessage(Component.literal(
                    String.format("Your gathered essence scatters across the ground. (%.0f lost)", lost))
                    .withStyle(ChatFormatting.RED));
        }

        // 2) the killer banks karma
        if (killer != null && killer != victim) {
            // Karma grows with the victim's realm: realm 4 gives 9.0.
            double karma = 3.0 + dead.getRealm() * 1.5;
            KarmaSystem.add(killer, karma, "You killed a cultivator. That is remembered.");
            killer.sendSystemMessage(Component.literal(
                    "You have slain a " + RealmManager.displayName(dead.getRealm()) + " cultivator.")
                    .withStyle(ChatFormatting.DARK_RED));
            level.playSound(null, victim.blockPosition(), SoundEvents.WARDEN_HEARTBEAT,
                    SoundSource.PLAYERS, 1.2f, 0.6f);
        }

        // Syncs even when nothing spilled and no karma was given.
        CultivationSync.sync(victim);
    }

    /** Soul Defense plus artifact bonus, capped at 0.75, reduces karma taken by this player. */
    public static double karmaResistance(ServerPlayer target) {
        CultivatorData data = target.getData(ModAttachments.CULTIVATOR);
        double resist = data.getSoulDefense() + ArtifactEffects.bonusSoulDefense(target);
        return Math.max(0.0, Math.min(0.75, resist));
    }
}
