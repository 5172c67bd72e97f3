/*
 * Wires the formation core block to its block entity. The server ticks the entity through
 * serverTick. A server-side use looks up the entity's formation id in FormationManager. The player
 * is then told either that the core is dormant or the formation's name and remaining charge. The
 * block keeps no state; the id and the charge both come from the entity.
 */
package dev.renlarix.block;

import com.mojang.serialization.MapCodec;

import dev.renlarix.core.ModBlockEntities;
import dev.renlarix.data.FormationDefinition;
import dev.renlarix.data.FormationManager;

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

/** The core of an etched formation, placed by CraftSystem; its block entity runs the field. */
public class FormationCoreBlock extends BaseEntityBlock {

    public static final MapCodec<FormationCoreBlock> CODEC = simpleCodec(FormationCoreBlock::new);

    public FormationCoreBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }

    @Override
    protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FormationCoreBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client; on the server one exists only for the core's registered type.
        return level.isClientSide ? null
                : createTickerHelper(type, ModBlockEntities.FORMATION_CORE.get(), (lvl, p, st, core) -> core.serverTick());
    }

    /** Using the core reports which formation it holds and how long its charge lasts. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                                Player player, BlockHitResult hit) {
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (level.getBlockEntity(pos) instanceof FormationCoreBlockEntity core) {
            // Any id without a definition gives null here and is reported as a dormant core.
            FormationDefinition def = FormationManager.get(core.getFormationId());
            if (def == null) {
                player.displayClientMessage(Component.literal("The core is dormant. No array is etched in it.")
                        .withStyle(ChatFormatting.GRAY), true);
            } else {
                // Ticks become seconds by integer division by 20, which truncates: 59 ticks read
                // as 2 seconds and 19 ticks as 0. The message is tinted with the formation's grade
                // colour.
                player.displayClientMessage(Component.literal(String.format("%s  -  %d seconds of charge left.",
                        def.name(), core.getTicksRemaining() / 20)).withStyle(def.gradeColor()), true);
            }
            // CONSUME after either message, so the use goes no further.
            return InteractionResult.CONSUME;
        }
        // PASS when the position holds no core entity.
        return InteractionResult.PASS;
    }
}
