/*
 * Runs a tilled plot through two interactions. A spirit plant used on an empty plot is sown
 * through the block entity. Every other use falls through to useWithoutItem, which hands the
 * player to the entity's harvest. The sown crop lives in the entity, while AGE is a block-state
 * property registered here with a default of 0. The server ticks the entity through its static
 * serverTick, and the client has no ticker.
 */
package dev.renlarix.block;

import com.mojang.serialization.MapCodec;

import dev.renlarix.core.ModBlockEntities;
import dev.renlarix.core.ModItems;
import dev.renlarix.item.SpiritPlantItem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A tilled spirit plot. A spirit plant used on an empty plot is sown there; any other use
 * harvests a ripe plot or reports how far it has grown. AGE (0..3) shows the growth.
 */
public class SpiritFieldBlock extends BaseEntityBlock {

    public static final MapCodec<SpiritFieldBlock> CODEC = simpleCodec(SpiritFieldBlock::new);
    /**
     * Uses the shared AGE_3 property, which must be added in createBlockStateDefinition before any
     * state can carry it.
     */
    public static final IntegerProperty AGE = BlockStateProperties.AGE_3;

    public SpiritFieldBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The state definition, AGE included, is built during super(properties), so setting AGE
        // here is valid; a new plot starts at age 0.
        registerDefaultState(stateDefinition.any().setValue(AGE, 0));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Without this, AGE would not exist on the state and the setValue in the constructor would
        // throw.
        builder.add(AGE);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SpiritFieldBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The static serverTick reference fits the ticker signature of level, position, state and
        // entity.
        return level.isClientSide ? null
                : createTickerHelper(type, ModBlockEntities.SPIRIT_FIELD.get(), SpiritFieldBlockEntity::serverTick);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Only a spirit plant on an empty plot sows; everything else falls through to the harvest below.
        if (!stack.is(ModItems.SPIRIT_PLANT.get())
                || !(level.getBlockEntity(pos) instanceof SpiritFieldBlockEntity field)
                || !field.getPlanted().isEmpty()) {
            // PASS_TO_DEFAULT_BLOCK_INTERACTION hands the click to useWithoutItem, so holding
            // another item, or a plant over a planted plot, still harvests.
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The client returns SUCCESS only after the same checks pass on its copy of the entity;
        // the sowing itself happens on the server.
        if (level.isClientSide) return ItemInteractionResult.SUCCESS;
        // The species comes from the stack's plant id, and sow decides whether it is accepted.
        field.sow(SpiritPlantItem.plantIdOf(stack), player);
        // A plant of unknown species is not taken: sow leaves the plot empty for it.
        if (!field.getPlanted().isEmpty() && !player.isCreative()) stack.shrink(1);
        // CONSUME even when the unknown species left the plot empty, so that use does not go on to
        // harvest.
        return ItemInteractionResult.CONSUME;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                                Player player, BlockHitResult hit) {
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (level.getBlockEntity(pos) instanceof SpiritFieldBlockEntity field) {
            field.harvest(player);
            // Whether the plot yields a crop or only reports its growth is decided by the entity.
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }
}
