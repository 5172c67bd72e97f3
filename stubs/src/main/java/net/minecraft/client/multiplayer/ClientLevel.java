// Stand-in for Minecraft's ClientLevel: the client's view of a level; it reads blocks, biomes, entities, players and time from the level it mirrors.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final Level mirrored;

    /** A client level showing what the given (server) level holds; isClientSide is true. */
    public ClientLevel(Level mirrored) {
        super(mirrored.dimension(), true);
        this.mirrored = mirrored;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return mirrored.getBlockState(pos);
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        return mirrored.getBiome(pos);
    }

    @Override
    public List<Entity> getAllEntities() {
        return mirrored.getAllEntities();
    }

    @Override
    public List<? extends Player> players() {
        return mirrored.players();
    }

    @Override
    public long getGameTime() {
        return mirrored.getGameTime();
    }

    @Override
    public boolean isDay() {
        return mirrored.isDay();
    }

    /** Counts the particle and spawns it in the client's particle engine (when a provider is registered for it). */
    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        super.addParticle(particle, x, y, z, dx, dy, dz);
        Minecraft.getInstance().particleEngine.createParticle(particle, x, y, z, dx, dy, dz);
    }
}
