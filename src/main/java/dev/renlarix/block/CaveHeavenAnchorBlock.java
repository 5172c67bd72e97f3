/*
 * Enforces ownership rules for the anchor and routes player actions to its block entity. A server
 * player who places it claims it. From then on, the owner collects with a plain use and upgrades
 * with a sneaking use, while anyone else only sees the owner's name. A player breaking the anchor
 * makes the entity spill its contents. Ticking runs only on the server through the entity's
 * serverTick, and the client side of a use returns before any check.
 */
package dev.renlarix.block;

import com.mojang.serialization.MapCodec;

import dev.renlarix.core.ModBlockEntities;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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
 * The anchor of a manmade Cave Heaven. Whoever places it owns it; the owner draws its banked
 * essence with a use and deepens it with a sneaking use. Breaking it spills what it holds.
 */
public class CaveHeavenAnchorBlock extends BaseEntityBlock {

    public static final MapCodec<CaveHeavenAnchorBlock> CODEC = simpleCodec(CaveHeavenAnchorBlock::new);

    public CaveHeavenAnchorBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }

    @Override
    protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CaveHeavenAnchorBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Returning null on the client means the entity is never ticked there; on the server a
        // ticker exists only when the type matches the anchor's registered type.
        return level.isClientSide ? null
                : createTickerHelper(type, ModBlockEntities.CAVE_HEAVEN_ANCHOR.get(), (lvl, p, st, cave) -> cave.serverTick());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Only a ServerPlayer placer claims the anchor, so one placed by a non-player or seen on
        // the client stays unclaimed by this path.
        if (placer instanceof ServerPlayer player && level.getBlockEntity(pos) instanceof CaveHeavenAnchorBlockEntity cave) {
            cave.claim(player);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                                Player player, BlockHitResult hit) {
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer sp && level.getBlockEntity(pos) instanceof CaveHeavenAnchorBlockEntity cave) {
            // Ownership is checked before the sneak test, so a non-owner can neither collect nor
            // upgrade, sneaking or not.
            if (!cave.isOwner(sp)) {
                sp.displayClientMessage(Component.literal("This Cave Heaven answers to " + cave.getOwnerName() + ".")
                        .withStyle(ChatFormatting.GRAY), true);
            } else if (sp.isShiftKeyDown()) {
                cave.upgrade(sp);
            } else {
                cave.collect(sp);
            }
            // CONSUME for every branch, including the refusal message, so the use goes no further.
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Runs before the block is removed, while the entity is still there to read. Only a server
        // player triggers the spill, so breaking by other means skips it.
        if (player instanceof ServerPlayer sp && level.getBlockEntity(pos) instanceof CaveHeavenAnchorBlockEntity cave) {
            cave.spillOnBreak(sp);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }
}
