// Stand-in for Minecraft's ItemEntity: a dropped stack that falls, waits out its pickup delay, is picked up by a
// touching player (NeoForge's ItemEntityPickupEvent.Pre first) and despawns after five minutes.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;

    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay;
    private int age;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setYRot(random.nextFloat() * 360.0F);
        setDeltaMovement(random.nextDouble() * 0.2 - 0.1, 0.2, random.nextDouble() * 0.2 - 0.1);
        this.item = stack;
        this.pickupDelay = 10;
    }

    public ItemStack getItem() { return item; }

    public void setNoPickUpDelay() { this.pickupDelay = 0; }

    public void setPickUpDelay(int ticks) { this.pickupDelay = ticks; }

    @Override
    public void tick() {
        if (item.isEmpty()) {
            discard();
            return;
        }
        super.tick();
        if (pickupDelay > 0) pickupDelay--;
        applyMotion();
        if (!level().isClientSide && ++age >= LIFETIME) discard();
    }

    /** A player touches the item: after the pickup delay, the stack goes into their inventory as far as it fits. */
    public void playerTouch(Player player) {
        if (level().isClientSide || pickupDelay > 0 || isRemoved() || item.isEmpty()) return;
        // The event's result is ignored here, unlike NeoForge, where it can block the pickup.
        NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Pre(player, this));
        player.getInventory().add(item);
        if (item.isEmpty()) discard();
    }
}
