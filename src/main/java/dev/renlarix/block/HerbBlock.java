package dev.renlarix.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** A wild spirit herb. Its drops on breaking are rolled by PlayerEvents.onHerbBroken. */
public class HerbBlock extends BushBlock {

    /**
     * The codec carries only the block properties; the herb holds no other state.
     */
    public static final MapCodec<HerbBlock> CODEC = simpleCodec(HerbBlock::new);

    public HerbBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected MapCodec<? extends BushBlock> codec() { return CODEC; }
}
