// Stand-in for Minecraft's BlockState: a block with a value for each of its properties.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;
    private StateDefinition<Block, BlockState> definition;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    void bind(StateDefinition<Block, BlockState> definition) { this.definition = definition; }

    Map<Property<?>, Comparable<?>> getValues() { return values; }

    public Block getBlock() { return block; }

    public boolean is(Block other) { return block == other; }

    public boolean is(TagKey<Block> tag) { return BuiltInRegistries.BLOCK.wrapAsHolder(block).is(tag); }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property.getName() + " as it does not exist in " + block);
        return property.getValueClass().cast(v);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        return definition.with(this, property, value);
    }

    public boolean isAir() { return block.properties().isAir; }

    /** Full-ish blocks with collision; not air, fluids, plants or thin blocks. */
    public boolean isSolid() {
        BlockBehaviour.Properties p = block.properties();
        // Minecraft also weighs the collision shape's size and can force solid on; here only these
        // flags decide, so any colliding block that is not air or liquid counts.
        return p.hasCollision && !p.isAir && !p.liquid && !p.forceSolidOff;
    }

    /**
     * Minecraft leaves out cobweb and bamboo sapling; here it is just isSolid.
     */
    public boolean blocksMotion() { return isSolid(); }

    public boolean canBeReplaced() { return block.properties().replaceable; }

    public boolean canBeReplaced(BlockPlaceContext context) { return block.canBeReplaced(this, context); }

    /** Whether breaking it drops anything at all. */
    public boolean hasDrops() { return !block.properties().noLootTable; }

    public void attack(Level level, BlockPos pos, Player player) { block.attack(this, level, pos, player); }

    public boolean hasBlockEntity() { return block instanceof EntityBlock; }

    public float getDestroySpeed(LevelReader level, BlockPos pos) { return block.properties().destroyTime; }

    /**
     * Minecraft asks the block, so flowing and waterlogged states differ; here every liquid block
     * gives SOURCE and nothing else has fluid.
     */
    public FluidState getFluidState() { return block.properties().liquid ? FluidState.SOURCE : FluidState.EMPTY; }

    public boolean canSurvive(LevelReader level, BlockPos pos) { return block.canSurvive(this, level, pos); }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand,
                                           BlockHitResult hit) {
        return block.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        block.onRemove(this, level, pos, newState, movedByPiston);
    }

    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockEntityType<T> type) {
        return block instanceof EntityBlock eb ? eb.getTicker(level, this, type) : null;
    }

    @Override
    public String toString() {
        // Minecraft starts with the block's own toString, as Block{id}; here it is the bare
        // registry id.
        String id = String.valueOf(BuiltInRegistries.BLOCK.getKey(block));
        if (values.isEmpty()) return id;
        return id + values.entrySet().stream().map(e -> e.getKey().getName() + "=" + e.getKey().nameOf(e.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }
}
