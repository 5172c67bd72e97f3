// Stand-in for Minecraft's SpawnerBlockEntity: remembers which entity type it spawns (it does not spawn here).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.state.BlockState;

public class SpawnerBlockEntity extends BlockEntity {
    private EntityType<?> entityType;

    public SpawnerBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.MOB_SPAWNER, pos, state); }

    public void setEntityId(EntityType<?> type, RandomSource random) {
        entityType = type;
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Minecraft writes SpawnData as a compound holding the entity's id; here it is the id
        // string alone.
        if (entityType != null) tag.putString("SpawnData", String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(entityType)));
    }
}
