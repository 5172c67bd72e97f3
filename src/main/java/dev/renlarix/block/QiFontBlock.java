/*
 * Front block for a blessed land. It creates a QiFontBlockEntity to hold the land's tuning and
 * installs a ticker on the server side only, so registration and ambience run there. An empty-hand
 * use on the server fires the blessed_land advancement trigger and prints the aspect's name in its
 * tint, its flavour text, and its reach and density. It then passes the entity to SectClaims for a
 * claim attempt.
 */
package dev.renlarix.block;

import com.mojang.serialization.MapCodec;

import dev.renlarix.core.ModBlockEntities;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;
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
 * The Qi Font: a block that marks a blessed land of a given qi aspect around it,
 * registered through {@link dev.renlarix.world.BlessedLandTracker}.
 * Using it reports the land's aspect and reach and tries to claim it for the
 * player's sect.
 */
public class QiFontBlock extends BaseEntityBlock {

    public static final MapCodec<QiFontBlock> CODEC = simpleCodec(QiFontBlock::new);

    public QiFontBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }

    @Override
    protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new QiFontBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Returning null on the client means no client ticking. createTickerHelper yields a ticker
        // only when the requested type is the QI_FONT type, and it casts the entity for
        // serverTick.
        return level.isClientSide ? null
                : createTickerHelper(type, ModBlockEntities.QI_FONT.get(),
                        (lvl, p, st, be) -> QiFontBlockEntity.serverTick(lvl, p, st, be));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                                Player player, BlockHitResult hit) {
        // The client reports success without doing any work; all messages and the claim happen on
        // the server.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // If no font entity stands at this position, the use falls through to PASS.
        if (level.getBlockEntity(pos) instanceof QiFontBlockEntity font) {
            int color = dev.renlarix.world.QiAspect.tint(font.getAspect());

            // Counts toward the blessed-land advancement trigger.
            if (player instanceof ServerPlayer sp) {
                // Fired with the value 1 on each server-side use that reaches here.
                dev.renlarix.advancement.SfTriggers.fire(sp, "blessed_land", 1);
            }

            player.sendSystemMessage(Component.literal(
                    dev.renlarix.world.QiAspect.displayName(font.getAspect()))
                    .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(color)).withBold(true)));
            player.sendSystemMessage(Component.literal("  "
                    + dev.renlarix.world.QiAspect.flavour(font.getAspect()))
                    .withStyle(ChatFormatting.GRAY));
            // Density is printed to two decimals, so the default 0.5 reads as "+0.50".
            player.sendSystemMessage(Component.literal(String.format(
                    "  Reaches %d blocks. Ambient qi +%.2f at the heart.", font.getRadius(), font.getDensity()))
                    .withStyle(ChatFormatting.DARK_AQUA));
            // Try to claim the land; a non-null result explains why it was refused.
            if (player instanceof ServerPlayer claimant) {
                // A null result shows nothing. Non-null text goes to the action bar rather than
                // chat.
                String contested = dev.renlarix.sect.SectClaims.claim(claimant, font);
                if (contested != null) {
                    claimant.displayClientMessage(
                            Component.literal(contested).withStyle(ChatFormatting.GRAY), true);
                }
            }
            // CONSUME is returned whether or not the claim went through.
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }
}
