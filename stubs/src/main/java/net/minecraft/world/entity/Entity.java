// Stand-in for Minecraft's Entity: identity, position, motion and falling, box, persistent data, names, fire, freezing,
// removal.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class Entity extends AttachmentHolder {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public enum RemovalReason { KILLED, DISCARDED }

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.getAndIncrement();
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private EntityDimensions dimensions;
    private AABB bb;
    private boolean onGround;
    public boolean hurtMarked;
    public float fallDistance;
    public int tickCount;
    public int invulnerableTime;
    private int remainingFireTicks;
    private int ticksFrozen;
    private boolean shiftKeyDown;
    private Component customName;
    private CompoundTag persistentData;
    private RemovalReason removalReason;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        this.bb = dimensions.makeBoundingBox(0, 0, 0);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    // ---------- identity ----------

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public UUID getUUID() { return uuid; }

    public EntityType<?> getType() { return type; }

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }

    public RandomSource getRandom() { return random; }

    // ---------- position, rotation, motion ----------

    public double getX() { return position.x; }

    public double getY() { return position.y; }

    public double getZ() { return position.z; }

    public Vec3 position() { return position; }

    public BlockPos blockPosition() { return blockPosition; }

    public int getBlockX() { return blockPosition.getX(); }

    public int getBlockZ() { return blockPosition.getZ(); }

    public float getEyeHeight() { return dimensions.height() * 0.85F; }

    public double getEyeY() { return position.y + getEyeHeight(); }

    public Vec3 getEyePosition() { return new Vec3(position.x, getEyeY(), position.z); }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        blockPosition = BlockPos.containing(x, y, z);
        bb = dimensions.makeBoundingBox(x, y, z);
    }

    public void moveTo(double x, double y, double z) { setPos(x, y, z); }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        moveTo(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z);
        fallDistance = 0;
    }

    public float getYRot() { return yRot; }

    /**
     * Wraps yaw by remainder into (-360, 360) in this stub, while the game's setter stores any
     * finite yaw as given.
     */
    public void setYRot(float yRot) { this.yRot = yRot % 360.0F; }

    public float getXRot() { return xRot; }

    /**
     * Clamps pitch to [-90, 90] in this stub, while the game's setter stores any finite pitch
     * unclamped.
     */
    public void setXRot(float xRot) { this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot)); }

    /** The unit vector this entity looks along, from its pitch and yaw in degrees. */
    public Vec3 getLookAngle() {
        return Vec3.directionFromRotation(xRot, yRot);
    }

    /** Turns this entity so that the anchor (feet or eyes) faces the point, setting yaw and pitch. */
    public void lookAt(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        double fromY = anchor == EntityAnchorArgument.Anchor.EYES ? getEyeY() : getY();
        double dx = target.x - getX();
        double dy = target.y - fromY;
        double dz = target.z - getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        setXRot((float) -Math.toDegrees(Math.atan2(dy, horizontal)));
        setYRot((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }

    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }

    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
    }

    public boolean onGround() { return onGround; }

    public void resetFallDistance() { fallDistance = 0; }

    /** One tick of free motion: gravity, landing on a solid block (with fall damage), drag. */
    protected void applyMotion() {
        Vec3 motion = deltaMovement;
        motion = motion.add(0, -getGravity(), 0);
        double nx = getX() + motion.x;
        double ny = getY() + motion.y;
        double nz = getZ() + motion.z;
        onGround = false;
        if (motion.y <= 0 && level != null) {
            BlockPos below = BlockPos.containing(nx, ny - 1.0E-4, nz);
            if (level.getBlockState(below).isSolid()) {
                ny = below.getY() + 1;
                motion = new Vec3(motion.x, 0, motion.z);
                onGround = true;
            }
        }
        if (onGround) {
            if (fallDistance > 0) causeFallDamage(fallDistance);
            fallDistance = 0;
        } else if (motion.y < 0) {
            fallDistance -= (float) motion.y;
        }
        setPos(nx, ny, nz);
        double drag = onGround ? 0.546 : 0.91;
        setDeltaMovement(new Vec3(motion.x * drag, motion.y * 0.98, motion.z * drag));
    }

    /** Downward acceleration per tick. */
    protected double getGravity() { return 0.08; }

    protected void causeFallDamage(float distance) {
    }

    // ---------- size and distance ----------

    public AABB getBoundingBox() { return bb; }

    public float getBbWidth() { return dimensions.width(); }

    public float getBbHeight() { return dimensions.height(); }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x;
        double dy = getY() - y;
        double dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) { return distanceToSqr(other.getX(), other.getY(), other.getZ()); }

    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }

    // ---------- state flags ----------

    public boolean isShiftKeyDown() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }

    public boolean isCrouching() { return shiftKeyDown; }

    /** In water (the stand-in has no swimming stroke of its own). */
    public boolean isSwimming() {
        return level.getBlockState(blockPosition).is(Blocks.WATER);
    }

    /**
     * Always null in this stub, while the game looks the entity up in its level's scoreboard.
     */
    public PlayerTeam getTeam() { return null; }

    // ---------- fire ----------

    public boolean isOnFire() { return remainingFireTicks > 0; }

    public int getRemainingFireTicks() { return remainingFireTicks; }

    public void setRemainingFireTicks(int ticks) { this.remainingFireTicks = ticks; }

    public void igniteForSeconds(float seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20));
    }

    public void clearFire() { remainingFireTicks = 0; }

    // ---------- freezing ----------

    public int getTicksFrozen() { return ticksFrozen; }

    public void setTicksFrozen(int ticks) { this.ticksFrozen = ticks; }

    /** Frozen through after 140 ticks of cold. */
    public boolean isFullyFrozen() { return ticksFrozen >= 140; }

    // ---------- names ----------

    public Component getName() {
        return customName != null ? customName : type.getDescription();
    }

    public Component getCustomName() { return customName; }

    public void setCustomName(Component name) { this.customName = name; }

    /** Whether the name shows above the entity; the stand-in draws no name tags. */
    public void setCustomNameVisible(boolean visible) {
    }

    /** A message to this entity as a command source; only players show it. */
    public void sendSystemMessage(Component message) {
    }

    // ---------- persistent data ----------

    /** NeoForge's per-entity data compound, saved with the entity. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---------- drops ----------

    /** Drops the stack as an item entity where this entity stands. */
    public ItemEntity spawnAtLocation(ItemStack stack) {
        if (stack.isEmpty() || level.isClientSide) return null;
        // The game also gives the dropped item its default pickup delay, which this stub does not
        // set.
        ItemEntity item = new ItemEntity(level, getX(), getY(), getZ(), stack);
        level.addFreshEntity(item);
        return item;
    }

    // ---------- removal ----------

    public boolean isRemoved() { return removalReason != null; }

    /**
     * Only records the reason in this stub, while the game also unmounts passengers and notifies
     * the level through its callback.
     */
    public void remove(RemovalReason reason) { this.removalReason = reason; }

    public void discard() { remove(RemovalReason.DISCARDED); }

    public void kill() { remove(RemovalReason.KILLED); }

    public boolean isAlive() { return !isRemoved(); }

    // ---------- ticking and damage ----------

    public void tick() { baseTick(); }

    public void baseTick() {
        tickCount++;
        if (invulnerableTime > 0) invulnerableTime--;
        if (ticksFrozen > 0) {
            if (isFullyFrozen() && tickCount % 40 == 0 && level instanceof ServerLevel server) {
                hurt(server.damageSources().freeze(), 1.0F);
            }
            ticksFrozen = Math.max(0, ticksFrozen - 2);
        }
        if (remainingFireTicks > 0) {
            if (remainingFireTicks % 20 == 0 && level instanceof ServerLevel server) {
                hurt(server.damageSources().onFire(), 1.0F);
            }
            remainingFireTicks--;
        }
    }

    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    public boolean isInvulnerableTo(DamageSource source) {
        // Only removal counts in this stub, while the game also honours the invulnerable flag,
        // fire immunity against fire damage and fall-immune entity types.
        return isRemoved();
    }
}
