// Stand-in for Minecraft's BlockBehaviour: block properties and the hooks blocks override.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public Properties properties() { return properties; }

    protected abstract MapCodec<? extends Block> codec();

    public float getExplosionResistance() { return properties.explosionResistance; }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /** The old state's block leaves: its block entity goes with it. */
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (state.hasBlockEntity() && !newState.is(state.getBlock())) level.removeBlockEntity(pos);
    }

    /** A player starts hitting the block. */
    protected void attack(BlockState state, Level level, BlockPos pos, Player player) {}

    /**
     * The context is ignored here; Minecraft also needs the replaceable state and answers false
     * when the held item is this block's own item.
     */
    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) { return properties.replaceable; }

    protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return true; }

    /**
     * Only XZ here; Minecraft also has NONE and XYZ.
     */
    public enum OffsetType { XZ }

    /** What a block is made of: hardness, resistance, collision and so on. */
    public static class Properties {
        float destroyTime;
        float explosionResistance;
        boolean hasCollision = true;
        boolean isAir;
        boolean liquid;
        boolean replaceable;
        boolean forceSolidOff;
        boolean noLootTable;

        public static Properties of() { return new Properties(); }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0, explosionResistance);
            return this;
        }

        public Properties strength(float strength) { return strength(strength, strength); }

        public Properties instabreak() { return strength(0); }

        /**
         * Minecraft's noCollission also stops the block occluding; here only collision goes.
         */
        public Properties noCollission() { hasCollision = false; return this; }

        public Properties air() { isAir = true; return this; }

        public Properties liquid() { liquid = true; return this; }

        public Properties replaceable() { replaceable = true; return this; }

        /** Broken, the block drops nothing. */
        public Properties noLootTable() { noLootTable = true; return this; }

        public Properties forceSolidOff() { forceSolidOff = true; return this; }

        // Map colour, tool needs, light, sound, occlusion and offset are not modelled: these keep nothing.

        public Properties mapColor(MapColor color) { return this; }

        public Properties requiresCorrectToolForDrops() { return this; }

        public Properties lightLevel(ToIntFunction<BlockState> light) { return this; }

        public Properties sound(SoundType sound) { return this; }

        public Properties noOcclusion() { return this; }

        public Properties offsetType(OffsetType type) { return this; }
    }
}
