// Stand-in for Minecraft's Level: stores blocks, block entities, entities, biomes and time in memory.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = dimensionKey("overworld");
    public static final ResourceKey<Level> NETHER = dimensionKey("the_nether");
    public static final ResourceKey<Level> END = dimensionKey("the_end");

    public static final int MIN_Y = -64;
    public static final int MAX_Y = 320;

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();

    private final ResourceKey<Level> dimension;
    private final Holder<DimensionType> dimensionType = Holder.direct(DimensionType.OVERWORLD);
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<Long, Holder<Biome>> biomes = new HashMap<>();
    private final GameRules gameRules = new GameRules();
    private final DamageSources damageSources = new DamageSources();
    private Function<BlockPos, BlockState> ground = p -> Blocks.AIR.defaultBlockState();
    private Holder<Biome> defaultBiome;
    private BiConsumer<BlockPos, BlockState> drops = (p, s) -> {};
    private long gameTime;
    private long dayTime;
    private boolean raining;
    private boolean thundering;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    private static ResourceKey<Level> dimensionKey(String path) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("minecraft", path));
    }

    // ---- set-up hooks the host uses

    /** The block at a position nothing was placed at (the host makes the flat ground with it). */
    public void setGround(Function<BlockPos, BlockState> ground) { this.ground = ground; }

    /** The biome of every position /fillbiome has not set. */
    public void setDefaultBiome(Holder<Biome> biome) { this.defaultBiome = biome; }

    /** Sets the biome of the 4x4x4 cell holding the position, as /fillbiome does. */
    public void setBiome(BlockPos pos, Holder<Biome> biome) { biomes.put(biomeCell(pos), biome); }

    /** Called with the position and old state of each block destroyed with drops. */
    public void setDrops(BiConsumer<BlockPos, BlockState> drops) { this.drops = drops; }

    private static long biomeCell(BlockPos pos) {
        return BlockPos.asLong(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2);
    }

    // ---- blocks

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(pos);
        if (s != null) return s;
        if (pos.getY() < MIN_Y || pos.getY() >= MAX_Y) return Blocks.AIR.defaultBlockState();
        return ground.apply(pos);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are never read here, so a change triggers no neighbour updates and no onPlace
        // call. Minecraft performs these according to the flags.
        if (pos.getY() < MIN_Y || pos.getY() >= MAX_Y) return false;
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        blocks.put(pos, state);
        if (old.getBlock() != state.getBlock()) {
            old.onRemove(this, pos, state, false);
            if (state.getBlock() instanceof EntityBlock eb) {
                BlockEntity be = eb.newBlockEntity(pos, state);
                if (be != null) setBlockEntity(be);
            }
        } else {
            BlockEntity be = blockEntities.get(pos);
            if (be != null) be.setBlockState(state);
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, Block.UPDATE_ALL); }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        BlockState old = getBlockState(pos);
        if (old.isAir()) return false;
        if (dropBlock) drops.accept(pos.immutable(), old);
        // A block holding a fluid is left as it is here. Minecraft instead replaces it with its
        // fluid's own block.
        return setBlock(pos, old.getFluidState().isEmpty() ? Blocks.AIR.defaultBlockState() : old, Block.UPDATE_ALL);
    }

    /**
     * Any position within the height range counts as loaded here. Minecraft answers by whether the
     * chunk there is loaded.
     */
    public boolean isLoaded(BlockPos pos) { return pos.getY() >= MIN_Y && pos.getY() < MAX_Y; }

    public boolean hasChunkAt(BlockPos pos) { return isLoaded(pos); }

    public int getSeaLevel() { return 63; }

    public int getMinBuildHeight() { return MIN_Y; }

    /** The y just above the highest block of the column the heightmap counts. */
    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = MAX_Y - 1; y >= MIN_Y; y--) {
            if (type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) return y + 1;
        }
        return MIN_Y;
    }

    public boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
    }

    /** Marches along the ray in short steps and stops in the first block with collision. */
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo();
        Vec3 delta = to.subtract(from);
        double length = delta.length();
        int steps = Math.max(1, (int) Math.ceil(length / 0.05));
        BlockPos last = BlockPos.containing(from.x, from.y, from.z);
        for (int i = 0; i <= steps; i++) {
            Vec3 at = from.add(delta.scale((double) i / steps));
            BlockPos p = BlockPos.containing(at.x, at.y, at.z);
            // A whole block cell counts as hit whenever its state blocks motion. Unlike Minecraft,
            // the clip context's block and fluid modes and the blocks' actual shapes are ignored.
            if (getBlockState(p).blocksMotion()) {
                return new BlockHitResult(at, faceEntered(last, p, delta), p, false);
            }
            last = p;
        }
        Vec3 d = delta.normalize();
        Direction facing = Math.abs(d.x) > Math.abs(d.z) ? (d.x > 0 ? Direction.WEST : Direction.EAST)
                : (d.z > 0 ? Direction.NORTH : Direction.SOUTH);
        return BlockHitResult.miss(to, facing, BlockPos.containing(to.x, to.y, to.z));
    }

    private static Direction faceEntered(BlockPos from, BlockPos to, Vec3 delta) {
        if (to.getY() != from.getY()) return to.getY() < from.getY() ? Direction.UP : Direction.DOWN;
        if (to.getX() != from.getX()) return to.getX() < from.getX() ? Direction.EAST : Direction.WEST;
        if (to.getZ() != from.getZ()) return to.getZ() < from.getZ() ? Direction.SOUTH : Direction.NORTH;
        return delta.y > 0 ? Direction.DOWN : Direction.UP;
    }

    // ---- block entities

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.get(pos);
        return be == null || be.isRemoved() ? null : be;
    }

    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.getBlockPos();
        if (!be.getType().isValid(getBlockState(pos))) return;
        be.setLevel(this);
        be.clearRemoved();
        BlockEntity old = blockEntities.put(pos, be);
        if (old != null && old != be) old.setRemoved();
        be.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    /** Every live block entity, in placing order. */
    public List<BlockEntity> blockEntities() {
        return blockEntities.values().stream().filter(be -> !be.isRemoved()).toList();
    }

    /** Runs each block entity's ticker, as its block's getTicker gives it for this side. */
    public void tickBlockEntities() {
        for (BlockEntity be : blockEntities()) {
            if (!be.isRemoved()) tickBlockEntity(be);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T be) {
        BlockState state = getBlockState(be.getBlockPos());
        BlockEntityType<T> type = (BlockEntityType<T>) be.getType();
        BlockEntityTicker<T> ticker = state.getTicker(this, type);
        if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
    }

    // ---- entities

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved()) return false;
        entity.setLevel(this);
        entities.put(entity.getId(), entity);
        return true;
    }

    /** Takes an entity out of the level (a player logging out, a removed entity being cleared). */
    public void removeEntity(Entity entity) { entities.remove(entity.getId()); }

    /** Every entity still in the level; removed ones are cleared out on the way. */
    public List<Entity> getAllEntities() {
        entities.values().removeIf(Entity::isRemoved);
        return new ArrayList<>(entities.values());
    }

    public Entity getEntity(int id) {
        Entity e = entities.get(id);
        return e == null || e.isRemoved() ? null : e;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    /** Players are looked for among the players alone. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : Player.class.isAssignableFrom(type) ? players() : entities.values()) {
            if (!e.isRemoved() && type.isInstance(e) && e.getBoundingBox().intersects(box)) {
                T t = type.cast(e);
                if (filter.test(t)) out.add(t);
            }
        }
        return out;
    }

    public abstract List<? extends Player> players();

    public Player getPlayerByUUID(java.util.UUID uuid) {
        for (Player p : players()) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    /** True when no block with collision overlaps the entity's box. */
    public boolean noCollision(Entity entity) {
        AABB b = entity.getBoundingBox();
        for (int x = (int) Math.floor(b.minX); x < Math.ceil(b.maxX); x++)
            for (int y = (int) Math.floor(b.minY); y < Math.ceil(b.maxY); y++)
                for (int z = (int) Math.floor(b.minZ); z < Math.ceil(b.maxZ); z++)
                    if (getBlockState(new BlockPos(x, y, z)).blocksMotion()) return false;
        return true;
    }

    // ---- world state

    public ResourceKey<Level> dimension() { return dimension; }

    public Holder<DimensionType> dimensionTypeRegistration() { return dimensionType; }

    public boolean isClientSide() { return isClientSide; }

    public MinecraftServer getServer() { return null; }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        Holder<Biome> b = biomes.get(biomeCell(pos));
        return b != null ? b : defaultBiome;
    }

    public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }
    public void setDayTime(long dayTime) { this.dayTime = dayTime; }

    /** One tick of time: the game clock, and the day clock while daylight cycles. */
    public void tickTime() {
        gameTime++;
        // The day clock advances on every tick here, whatever the daylight-cycle game rule says;
        // Minecraft advances it only while that rule is on.
        dayTime++;
    }

    public boolean isDay() {
        long t = Math.floorMod(dayTime, 24000L);
        return t < 13000 || t >= 23000;
    }

    public int getMoonPhase() { return (int) Math.floorMod(dayTime / 24000L, 8L); }

    /** The weather /weather sets: rain, or rain with thunder; clear by default. */
    public void setWeather(boolean raining, boolean thundering) {
        this.raining = raining || thundering;
        this.thundering = thundering;
    }

    public boolean isRaining() { return raining; }
    public boolean isThundering() { return thundering; }

    public RandomSource getRandom() { return random; }

    public GameRules getGameRules() { return gameRules; }

    public DamageSources damageSources() { return damageSources; }

    // ---- effects: not played or drawn

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    /** A particle seen by this side only. */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}
}
