// Stand-in for Minecraft's ServerLevel: the server's Level of one dimension.
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.saveddata.DimensionDataStorage;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final long seed;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private int particlesSent;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        super(dimension, false);
        this.server = server;
        this.seed = seed;
    }

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    public ServerLevel getLevel() { return this; }

    public long getSeed() { return seed; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    @Override
    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(p -> p.level() == this && !p.isRemoved()).toList();
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) {
        return players().stream().filter(filter).toList();
    }

    public Entity getEntity(UUID uuid) {
        for (Entity e : getAllEntities()) if (e.getUUID().equals(uuid)) return e;
        return null;
    }

    /**
     * Counts the particles and sends them to each player within 32 blocks, whose client spawns them: one moving by
     * (dx, dy, dz) * speed when count is 0, else count spread about the point by up to (dx, dy, dz).
     */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        particlesSent += Math.max(count, 1);
        for (ServerPlayer p : players()) {
            if (p.distanceToSqr(x, y, z) > 32 * 32) continue;
            NetworkRegistry.sendVanillaToClient(p, () -> {
                Level client = Minecraft.getInstance().level;
                if (client == null) return;
                if (count == 0) {
                    client.addParticle(type, x, y, z, dx * speed, dy * speed, dz * speed);
                    return;
                }
                for (int i = 0; i < count; i++) {
                    client.addParticle(type, x + spread(client, dx), y + spread(client, dy), z + spread(client, dz),
                            spread(client, speed), spread(client, speed), spread(client, speed));
                }
            });
        }
        // Minecraft returns the number of players the particles were sent to; this stub returns
        // the particles counted, never below 1.
        return Math.max(count, 1);
    }

    private static double spread(Level level, double by) {
        // A triangular spread from two uniform draws; Minecraft's client uses nextGaussian() times
        // the same spread.
        return (level.random.nextDouble() - level.random.nextDouble()) * by;
    }

    public int particlesSent() { return particlesSent; }
}
