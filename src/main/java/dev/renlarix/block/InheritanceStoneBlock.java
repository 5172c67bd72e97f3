package dev.renlarix.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The Inheritance Stone: an unbreakable relic. Using it lets its Land Spirit
 * judge the player against the obsession of this site; once satisfied, the
 * spirit hands over its legacy and the stone turns to chiseled deepslate.
 * Striking it only earns a refusal.
 */
public class InheritanceStoneBlock extends Block {

    public InheritanceStoneBlock(BlockBehaviour.Properties properties) {
        // Unbreakable and drops nothing.
        super(properties.strength(-1.0F, 3_600_000.0F).noLootTable());
    }

    /** Deterministic seed for the stone at this position. */
    public static long seedOf(BlockPos pos) {
        // Packs the position into one long and multiplies it by a fixed odd constant, so the same
        // position always gives the same seed.
        return pos.asLong() * 0x9E3779B97F4A7C15L;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                            BlockPos pos, Player player, InteractionHand hand,
                                            BlockHitResult hit) {
        // Any held item is ignored; using the stone with or without an item is handled the same
        // way.
        return use(state, level, pos, player);
    }

    @Override
    public void attack(BlockState state, Level level, BlockPos pos, Player player) {
        // Attempts to break the stone are refused by the spirit.
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            dev.renlarix.cultivation.LandSpirit.refuseForce(sp);
        }
    }

    @Override
    public float getExplosionResistance() { return 3_600_000.0F; }

    @Override
    public boolean canBeReplaced(BlockState state, BlockPlaceContext context) { return false; }

    private ItemInteractionResult use(BlockState state, Level level, BlockPos pos, Player player) {
        if (level.isClientSide) return ItemInteractionResult.SUCCESS;
        if (player instanceof ServerPlayer sp) {
            long siteSeed = seedOf(pos);
            var obsession = dev.renlarix.cultivation.LandSpirit.forSite(siteSeed);
            // The spirit speaks whether or not the player met the obsession, so a failed attempt
            // still gets an answer.
            boolean met = dev.renlarix.cultivation.LandSpirit.satisfied(sp, obsession, siteSeed);

            dev.renlarix.cultivation.LandSpirit.speak(sp, obsession, siteSeed, met);
            if (met) {
                String skipped = dev.renlarix.cultivation.LandSpirit.bequeath(sp, siteSeed);
                // A non-null result means the legacy was not granted, and the stone stays so it
                // can be used again.
                if (skipped == null) {
                    // Legacy granted: the stone is spent and becomes chiseled deepslate.
                    level.setBlockAndUpdate(pos, net.minecraft.world.level.block.Blocks
                            .CHISELED_DEEPSLATE.defaultBlockState());
                }
            }
            return ItemInteractionResult.SUCCESS;
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }
}
