package dev.renlarix.sect;

import dev.renlarix.core.ModEntities;
import dev.renlarix.entity.DiscipleEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

/**
 * A sect is attacked. Now and then a rival sect's raiders gather in a ring around the
 * hall, and the horn blows.
 *
 * A raid is a countdown first — the hall knows it is coming, and its members have time
 * to get back. When the window closes, a gate with no raiders left standing has held and
 * the sect gains renown; otherwise the raiders take a disciple, the sect loses renown,
 * and they leave.
 */
public final class SectRaid {
    private SectRaid() {}

    /** Base ticks between raids; renown shortens it. */
    public static final int BASE_INTERVAL = 54000;
    /** Four minutes from the horn to the gate. */
    public static final int WINDOW_TICKS = 4800;

    /**
     * Raid state lives only in memory, keyed by sect id, and is not saved with SectData.
     */
    private record Active(UUID sect, long endsAt, int raiders) {}
    private static final Map<UUID, Active> RAIDS = new HashMap<>();
    /**
     * AGE counts ticks per sect in steps of 20, so tick is expected to run once a second.
     */
    private static final Map<UUID, Long> AGE = new HashMap<>();

    public static void tick(MinecraftServer server) {
        SectData data = SectData.get(server);
        if (data == null) return;
        long now = server.overworld().getGameTime();

        for (Sect s : data.all()) {
            Active a = RAIDS.get(s.id());
            if (a != null) {
                if (now >= a.endsAt()) resolve(server, s, a);
                continue;
            }
            // Renowned sects are raided more often.
            long t = AGE.merge(s.id(), 20L, Long::sum);
            // Each point of renown shortens the interval by 120 ticks, down to a floor of 24000;
            // at 100 renown it is 54000 - 12000 = 42000.
            int interval = Math.max(24000, BASE_INTERVAL - s.renown() * 120);
            // With t stepping by 20, t % interval < 20 is true on exactly one call per interval
            // when the interval is a multiple of 20; then an 80% roll decides whether the raid
            // starts.
            if (t % interval < 20 && server.overworld().getRandom().nextFloat() <= 0.8f) {
                begin(server, s, now);
            }
        }
    }

    private static void begin(MinecraftServer server, Sect s, long now) {
        ServerLevel level = server.getLevel(net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.DIMENSION,
                net.minecraft.resources.ResourceLocation.parse(s.dimension())));
        if (level == null || s.hall() == null) return;

        RandomSource rng = level.getRandom();
        // Raiders are 2, plus one per 25 renown up to 6, plus one per three disciples; 60 renown
        // and 7 disciples give 2 + 2 + 2 = 6.
        int raiders = 2 + Math.min(6, s.renown() / 25) + s.disciples() / 3;
        // The raid is recorded before any raider is spawned, so a failed create still leaves the
        // countdown and the count running.
        RAIDS.put(s.id(), new Active(s.id(), now + WINDOW_TICKS, raiders));

        for (int i = 0; i < raiders; i++) {
            DiscipleEntity d = ModEntities.DISCIPLE.get().create(level);
            if (d == null) continue;
            double a = rng.nextDouble() * Math.PI * 2;
            // Raiders are set 16 to 25 blocks from the hall at a random angle, one block above its
            // height.
            double r = 16 + rng.nextInt(10);
            d.moveTo(s.hall().getX() + Math.cos(a) * r, s.hall().getY() + 1, s.hall().getZ() + Math.sin(a) * r);
            // Raider strength is 1 plus one per 20 renown, capped at 9.
            d.makeRaider(Math.min(9, 1 + s.renown() / 20));
            level.addFreshEntity(d);
        }

        broadcast(server, s, net.minecraft.network.chat.Component.literal(
                "A rival sect is at your gate.").withStyle(
                net.minecraft.ChatFormatting.DARK_RED, net.minecraft.ChatFormatting.BOLD));
        broadcast(server, s, net.minecraft.network.chat.Component.literal(
                "  " + raiders + " of them. Four minutes before they have what they came for.")
                .withStyle(net.minecraft.ChatFormatting.GRAY));
        level.playSound(null, s.hall(), net.minecraft.sounds.SoundEvents.RAID_HORN.value(),
                net.minecraft.sounds.SoundSource.HOSTILE, 4.0f, 1.0f);
    }

    private static void resolve(MinecraftServer server, Sect s, Active a) {
        // The raid is removed first, so a missing level or hall ends it silently with no renown
        // change.
        RAIDS.remove(s.id());
        ServerLevel level = server.getLevel(net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.DIMENSION,
                net.minecraft.resources.ResourceLocation.parse(s.dimension())));
        if (level == null || s.hall() == null) return;

        // Any raider still alive near the hall means the raid succeeded.
        long remaining = level.getEntitiesOfClass(DiscipleEntity.class,
                new net.minecraft.world.phys.AABB(s.hall()).inflate(48),
                DiscipleEntity::isRaider).stream().filter(net.minecraft.world.entity.LivingEntity::isAlive).count();

        if (remaining == 0) {
            s.addRenown(12);
            broadcast(server, s, net.minecraft.network.chat.Component.literal("The gate held.")
                    .withStyle(net.minecraft.ChatFormatting.GREEN, net.minecraft.ChatFormatting.BOLD));
            broadcast(server, s, net.minecraft.network.chat.Component.literal(
                    "  Word travels. Your sect is worth more for having been tested.")
                    .withStyle(net.minecraft.ChatFormatting.GRAY));
        } else {
            s.addRenown(-20);
            // Losing a raid costs 20 renown against the 12 a held gate earns.
            s.removeDisciple();   // a disciple is taken
            broadcast(server, s, net.minecraft.network.chat.Component.literal("They took what they came for.")
                    .withStyle(net.minecraft.ChatFormatting.DARK_RED, net.minecraft.ChatFormatting.BOLD));
            broadcast(server, s, net.minecraft.network.chat.Component.literal(
                    "  A disciple is gone, and your name is worth less than it was.")
                    .withStyle(net.minecraft.ChatFormatting.GRAY));
            // The surviving raiders leave.
            level.getEntitiesOfClass(DiscipleEntity.class,
                    new net.minecraft.world.phys.AABB(s.hall()).inflate(48),
                    DiscipleEntity::isRaider).forEach(net.minecraft.world.entity.Entity::discard);
        }
        SectData.get(server).setDirty();
    }

    private static void broadcast(MinecraftServer server, Sect s,
                                  net.minecraft.network.chat.Component msg) {
        SectData data = SectData.get(server);
        if (data == null) return;
        // Only the sect's own members hear it.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            Sect theirs = data.of(p.getUUID());
            if (theirs != null && theirs.id().equals(s.id())) p.sendSystemMessage(msg);
        }
    }

    /**
     * Clearing AGE as well resets every sect's place in its raid interval.
     */
    public static void clear() { RAIDS.clear(); AGE.clear(); }
}
