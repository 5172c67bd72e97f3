package dev.renlarix.sect;

import dev.renlarix.advancement.SfTriggers;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.cultivation.BattleIntent;
import dev.renlarix.cultivation.PathPalette;
import dev.renlarix.cultivation.TechniqueVfx;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.network.CultivationSync;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Group cultivation formation. A leader gathers nearby cultivators sharing the
 * same dominant intent and, at essence cost, channels it onto every other
 * living thing in range.
 *
 * <p>Size is the function: more participants means a wider reach and a
 * deeper strike, scaled by realm, intent tier and how many share the leader's sect.
 */
public final class GroupFormation {
    private GroupFormation() {}

    public static final double RADIUS = 8.0;
    public static final int MIN_PARTICIPANTS = 3;        // you + 2 kin minimum

    /** What the gathered kin would become, before any of it is spent. */
    public record Result(String path, int participants, int sectMates, double power) {}

    /** Kin within range sharing the leader's dominant intent, and the strike that would follow. */
    public static Result assess(ServerPlayer leader) {
        CultivatorData data = leader.getData(ModAttachments.CULTIVATOR);
        String path = data.dominantIntent();
        // Returns null when there is no dominant intent; callers treat null as "no formation".
        if (path.isEmpty()) return null;

        SectData sects = SectData.get(leader.server);
        Sect sect = sects.of(leader.getUUID());

        List<ServerPlayer> sharing = new ArrayList<>();
        sharing.add(leader);
        int sectMates = 0;
        for (ServerPlayer other : leader.serverLevel().getPlayers(
                p -> p != leader && p.distanceToSqr(leader) <= RADIUS * RADIUS)) {
            CultivatorData od = other.getData(ModAttachments.CULTIVATOR);
            if (!od.isApertureOpened() || !path.equals(od.dominantIntent())) continue;
            sharing.add(other);
            // Sect-mates count only when the leader belongs to a sect; the leader is never counted
            // as one.
            if (sect != null && sect.isMember(other.getUUID())) sectMates++;
        }
        // The leader counts toward MIN_PARTICIPANTS.
        if (sharing.size() < MIN_PARTICIPANTS) return null;

        // Power: each participant scaled by realm and intent tier, the whole group
        // scaled by size, with sect-mates counting twice.
        double effective = sharing.size() + sectMates;
        double power = 0;
        for (ServerPlayer p : sharing) {
            CultivatorData pd = p.getData(ModAttachments.CULTIVATOR);
            power += 4.0 + pd.getRealm() * 2.5 + BattleIntent.tier(pd.intentIn(path)) * 3.0;
        }
        // Example: 3 participants with 1 sect-mate give effective 4, so the scale is sqrt(4/3) *
        // 1.72, about 1.99.
        power *= Math.pow(effective / sharing.size(), 0.5)
                * (1.0 + effective * 0.18);
        return new Result(path, sharing.size(), sectMates, power);
    }

    /** Spend the leader's essence and release the formation. */
    public static String invoke(ServerPlayer leader) {
        Result r = assess(leader);
        // Returning text means failure, and no essence is spent.
        if (r == null) return "A formation needs " + MIN_PARTICIPANTS + " cultivators within " + (int) RADIUS + " blocks sharing your intent.";

        CultivatorData data = leader.getData(ModAttachments.CULTIVATOR);
        // Example: 4 participants cost 60 + 100 = 160 essence.
        double cost = 60 + r.participants() * 25;
        if (data.getEssence() < cost) return String.format("Leading a formation costs %.0f essence.", cost);
        // Essence is paid before anyone is struck.
        data.addEssence(-cost);

        ServerLevel level = leader.serverLevel();
        Vector3f colour = PathPalette.of(r.path());

        // a spreading ring of the converged path, sized to the participants
        Vec3 centre = leader.position();
        double reach = RADIUS + r.participants();
        // The step is a third of (reach - 2), so about four rings are drawn from radius 2 out to
        // reach; reach is always at least 11, so the step stays positive.
        for (double rr = 2; rr <= reach; rr += (reach - 2) / 3.0) {
            TechniqueVfx.ring(level, centre, rr, colour, 1.6f);
        }

        int struck = 0;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(leader.blockPosition()).inflate(reach),
                e -> e.isAlive() && !(e instanceof ServerPlayer sp && sharesFormation(leader, sp, r.path())))) {
            // Damage is attributed to the leader.
            e.hurt(level.damageSources().indirectMagic(leader, leader), (float) r.power());
            TechniqueVfx.seal(level, e.position().add(0, e.getBbHeight() * 0.6, 0),
                    e.position().subtract(centre).normalize(), 0.7, colour, 1.3f);
            struck++;
        }

        level.playSound(null, leader.blockPosition(), SoundEvents.BEACON_POWER_SELECT,
                SoundSource.PLAYERS, 2.0f, 0.55f);

        String label = String.format("%s formation of %d%s", r.path(), r.participants(),
                r.sectMates() > 0 ? " (" + r.sectMates() + " sect-mates)" : "");
        // The message reaches everyone within reach, struck or not.
        for (ServerPlayer p : level.getPlayers(p -> p.distanceToSqr(leader) <= reach * reach)) {
            p.sendSystemMessage(Component.literal("The " + label + " closes. " + struck + " struck.")
                    .withStyle(ChatFormatting.GOLD));
        }
        SfTriggers.fire(leader, "formation", r.participants());
        SectActions.earnRenown(leader, struck > 0 ? 3 : 1, "A formation was held.");
        CultivationSync.sync(leader);
        // A null return means the formation was released.
        return null;
    }

    private static boolean sharesFormation(ServerPlayer leader, ServerPlayer other, String path) {
        // The leader always counts as a participant and is never struck.
        if (other == leader) return true;
        // A player in the strike box but outside RADIUS is struck even when they share the intent.
        if (other.distanceToSqr(leader) > RADIUS * RADIUS) return false;
        return path.equals(other.getData(ModAttachments.CULTIVATOR).dominantIntent());
    }
}
