/*
 * Keeps a blessed land's aspect, radius, density and owning sect, and keeps BlessedLandTracker in
 * step with them. The unsaved registered flag starts false and is reset by configure and by
 * loading. The next server tick then registers the current values, and removal unregisters the
 * position. Every eighth game tick, the same tick also emits a coloured dust spiral and qi motes.
 */
package dev.renlarix.block;

import dev.renlarix.core.ModBlockEntities;
import dev.renlarix.core.ModParticles;
import dev.renlarix.world.BlessedLandTracker;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;

/** Holds a blessed land's tuning and emits its ambience for as long as it stands. */
public class QiFontBlockEntity extends BlockEntity {

    /**
     * These defaults stay until configure or a load replaces them.
     */
    private String aspect = "neutral";
    private int radius = 24;
    private float density = 0.5F;
    /**
     * Not written to NBT, so every load forces a fresh registration on the first tick.
     */
    private boolean registered = false;
    /** Owning sect, if the land has been claimed. */
    private java.util.UUID owner;

    public QiFontBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.QI_FONT.get(), pos, state);
    }

    public void configure(String aspect, int radius, float density) {
        this.aspect = aspect;
        this.radius = radius;
        this.density = density;
        registered = false; // re-register over the new footprint
        setChanged();
    }

    public String getAspect() { return aspect; }
    public int getRadius() { return radius; }
    public float getDensity() { return density; }

    public java.util.UUID getOwner() { return owner; }
    public void setOwner(java.util.UUID sect) { this.owner = sect; setChanged(); }

    public static void serverTick(Level level, BlockPos pos, BlockState state, QiFontBlockEntity font) {
        // Registration runs before the every-eighth-tick gate, so it happens on the very first
        // tick.
        if (!font.registered) {
            BlessedLandTracker.register(level, pos, font.aspect, font.radius, font.density);
            font.registered = true;
        }
        if (level.getGameTime() % 8 != 0 || !(level instanceof ServerLevel server)) return;

        int color = dev.renlarix.world.QiAspect.tint(font.aspect);
        // The packed RGB tint is split into 0–1 floats; for example, 0x66CCFF gives 102/255 = 0.4,
        // 204/255 = 0.8 and 1.0.
        var dust = new DustParticleOptions(new Vector3f(
                ((color >> 16) & 0xFF) / 255f, ((color >> 8) & 0xFF) / 255f, (color & 0xFF) / 255f), 2.0F);

        // A slowly turning halo of the land's colour, plus a few qi motes above the font.
        double spin = (level.getGameTime() % 120) / 120.0 * Math.PI * 2;
        // spin makes a full turn every 120 game ticks, which is 15 drawn frames at one per 8
        // ticks. Each of the four dust particles sits a quarter turn further round a 1.2-block
        // circle and 0.6 higher, climbing from 1.0 to 2.8 above the block.
        for (int i = 0; i < 4; i++) {
            double a = spin + i * Math.PI / 2;
            server.sendParticles(dust, pos.getX() + 0.5 + Math.cos(a) * 1.2,
                    pos.getY() + 1.0 + i * 0.6, pos.getZ() + 0.5 + Math.sin(a) * 1.2, 1, 0, 0.02, 0, 0.0);
        }
        server.sendParticles(ModParticles.QI_MOTE.get(),
                pos.getX() + 0.5, pos.getY() + 1.5, pos.getZ() + 0.5, 3, 0.5, 0.8, 0.5, 0.02);
    }

    @Override
    public void setRemoved() {
        // Unregistering comes before super.setRemoved and frees the tracker entry for this
        // position when the entity goes away.
        if (level != null) BlessedLandTracker.unregister(level, worldPosition);
        super.setRemoved();
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.loadAdditional(tag, lookup);
        aspect = tag.getString("Aspect");
        radius = tag.getInt("Radius");
        density = tag.getFloat("Density");
        // Owner is cleared when the tag lacks it, so a loaded font keeps no sect from before the
        // load.
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        registered = false;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.saveAdditional(tag, lookup);
        tag.putString("Aspect", aspect);
        tag.putInt("Radius", radius);
        tag.putFloat("Density", density);
        if (owner != null) tag.putUUID("Owner", owner);
    }
}
