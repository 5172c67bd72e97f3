/*
 * Ties the altar block to its block entity and holds no state of its own. It creates the entity
 * and hands ticking on both sides to the entity's static tick method. On a server-side use it asks
 * the entity to begin a ritual and shows any refusal text on the player's action bar. Everything
 * about the ritual's progress lives in the entity.
 */
package dev.renlarix.block;

import com.mojang.serialization.MapCodec;

import dev.renlarix.core.ModBlockEntities;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The Awakening Altar: using it starts the ritual that tears a mortal's aperture open
 * (see {@link AwakeningAltarBlockEntity}).
 */
public class AwakeningAltarBlock extends BaseEntityBlock {

    /**
     * simpleCodec builds the block from its properties alone, which fits because the constructor
     * takes nothing else.
     */
    public static final MapCodec<AwakeningAltarBlock> CODEC = simpleCodec(AwakeningAltarBlock::new);

    public AwakeningAltarBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }

    @Override
    protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AwakeningAltarBlockEntity(pos, state);
    }

    /**
     * createTickerHelper gives a ticker only when the requested type is the altar's registered
     * type, so no other block entity sitting on this block is ticked with the altar's method.
     */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Both sides tick: the client draws the spiral, the server counts the ritual down.
        return createTickerHelper(type, ModBlockEntities.AWAKENING_ALTAR.get(), AwakeningAltarBlockEntity::tick);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                                Player player, BlockHitResult hit) {
        // The client only reports success; the ritual is checked and started on the server alone.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (level.getBlockEntity(pos) instanceof AwakeningAltarBlockEntity altar) {
            // A non-null answer is the altar's refusal.
            String refusal = altar.beginRitual(player);
            if (refusal != null) {
                player.displayClientMessage(Component.literal(refusal).withStyle(ChatFormatting.GRAY), true);
            }
            // CONSUME whether the altar refused or began, so the use ends here in both cases.
            return InteractionResult.CONSUME;
        }
        // PASS when the position holds no altar entity, leaving the use to other handlers.
        return InteractionResult.PASS;
    }
}
