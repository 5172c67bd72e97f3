/*
 * Mirrors the vein entity's loaded lifetime into SpiritVeinTracker. onLoad adds the entry and
 * setRemoved takes it out again, both keyed by level and position.
 */
package dev.renlarix.block;

import dev.renlarix.core.ModBlockEntities;
import dev.renlarix.world.SpiritVeinTracker;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Registers its vein with the {@link SpiritVeinTracker} while loaded; the tracker ignores the client. */
public class SpiritVeinBlockEntity extends BlockEntity {

    public SpiritVeinBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SPIRIT_VEIN.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // level is null for an entity not yet placed in a world, so the tracker is skipped then.
        if (level != null) SpiritVeinTracker.add(level, worldPosition);
    }

    @Override
    public void setRemoved() {
        // Drops the entry before the parent's removal logic runs, using the same level and
        // position that onLoad added.
        if (level != null) SpiritVeinTracker.remove(level, worldPosition);
        super.setRemoved();
    }
}
