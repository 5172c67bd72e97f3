/*
 * Holds the growth state of one sown plot and drives it. sow records a plant id and zeroes
 * progress. serverTick adds qi-scaled progress once per second and mirrors it onto the block's AGE
 * property. harvest drops items and clears the plot once progress reaches MATURITY. The planted id
 * and progress are the only saved state. Ids are resolved through SpiritPlantManager on each use,
 * so an id that no longer resolves is dropped on the next tick or harvest.
 */
package dev.renlarix.block;

import dev.renlarix.advancement.SfTriggers;
import dev.renlarix.core.ModBlockEntities;
import dev.renlarix.core.ModItems;
import dev.renlarix.core.ModParticles;
import dev.renlarix.data.SpiritPlantDefinition;
import dev.renlarix.data.SpiritPlantManager;
import dev.renlarix.item.SpiritPlantItem;
import dev.renlarix.world.QiDensity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * State of one sown plot: which plant is growing and how far along it is.
 * Growth is an abstract progress value (0..MATURITY) advanced each second
 * in {@link #serverTick}.
 */
public class SpiritFieldBlockEntity extends BlockEntity {
    /** Progress at which a plot reads as Mature. */
    private static final double MATURITY = 2400.0;

    /**
     * Plant id, or the empty string when the plot is bare; serverTick and harvest both test
     * isEmpty before doing anything else.
     */
    private String planted = "";
    /**
     * Accumulated growth; it can end slightly above MATURITY, since the last tick adds a whole
     * rate step.
     */
    private double progress = 0.0;

    public SpiritFieldBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SPIRIT_FIELD.get(), pos, state);
    }

    public String getPlanted() {
        return this.planted;
    }

    /** Sow the given plant, restarting growth. */
    public void sow(String plantId, Player player) {
        // An id with no definition is ignored silently, leaving any current crop and its progress
        // untouched.
        SpiritPlantDefinition def = SpiritPlantManager.get(plantId);
        if (def == null) return;
        this.planted = plantId;
        this.progress = 0.0;
        this.setChanged();
        if (this.level != null) {
            // Resetting AGE to 0 makes the block show a fresh sprout even if an older crop was
            // further along.
            this.level.setBlock(this.worldPosition, this.getBlockState().setValue(SpiritFieldBlock.AGE, 0), Block.UPDATE_ALL);
            this.level.playSound(null, this.worldPosition, SoundEvents.CROP_PLANTED, SoundSource.BLOCKS, 0.8f, 1.0f);
        }
        player.displayClientMessage(Component.literal(def.name() + " sown.").withStyle(def.gradeColor()), true);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, SpiritFieldBlockEntity field) {
        // Runs once every 20 game ticks, so each rate below is progress per second at normal tick
        // speed.
        if (field.planted.isEmpty() || level.getGameTime() % 20L != 0L) return;
        if (field.progress >= MATURITY) return; // ripe; only the harvest resets it
        SpiritPlantDefinition def = SpiritPlantManager.get(field.planted);
        // A definition removed since sowing empties the plot; progress is left as is and is zeroed
        // on the next sow.
        if (def == null) {
            field.planted = "";
            return;
        }
        // Land qi speeds growth; higher grades grow slower.
        double qi = QiDensity.at(level, pos);
        // Example: qi 0.5 and grade 2 give (0.6 + 2.0) / 1.2 ≈ 2.17 per second, about 1108 seconds
        // to maturity. With qi 0 and grade 1 or below the divisor is 1, so 0.6 per second takes
        // 4000 seconds.
        double rate = (0.6 + qi * 4.0) / Math.max(1.0, def.grade() * 0.6);
        field.progress += rate;

        // Below 600 is age 0, 600 to 1199 is 1, 1200 to 1799 is 2, 1800 onward is 3; min keeps
        // overshoot from reaching 4. The block is only rewritten when the stage changes.
        int age = (int) Math.min(3, field.progress / MATURITY * 4);
        if (age != state.getValue(SpiritFieldBlock.AGE)) {
            level.setBlock(pos, state.setValue(SpiritFieldBlock.AGE, age), Block.UPDATE_ALL);
        }
        // Inside the once-a-second gate this fires every fifth second.
        if (level instanceof ServerLevel server && level.getGameTime() % 100L == 0L) {
            server.sendParticles(ModParticles.QI_MOTE.get(), pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                    2, 0.3, 0.1, 0.3, 0.01);
        }
        field.setChanged();
    }

    /** Harvest a ripe plot, or report its state if it isn't ready. */
    public void harvest(Player player) {
        if (this.level == null || this.level.isClientSide) return;
        if (this.planted.isEmpty()) {
            player.displayClientMessage(Component.literal("Nothing sown. Use a spirit plant on it.")
                    .withStyle(ChatFormatting.GRAY), true);
            return;
        }
        SpiritPlantDefinition def = SpiritPlantManager.get(this.planted);
        if (def == null) {
            this.planted = "";
            return;
        }
        if (this.progress < MATURITY) {
            // For example, progress 1200 shows as 50% grown.
            player.displayClientMessage(Component.literal(String.format("%s, %.0f%% grown.", def.name(),
                    this.progress / MATURITY * 100)).withStyle(ChatFormatting.GRAY), true);
            return;
        }
        RandomSource rng = this.level.random;
        double qi = QiDensity.at(this.level, this.worldPosition);
        // High-qi land sometimes yields a plant of the next grade up
        // rather than the one sown.
        String yielded = this.planted;
        // Upgrade chance is qi × 0.35 capped at 45%: qi 1.0 gives 35%, and the cap is reached near
        // qi 1.29. When no next-grade plant exists, the sown plant is kept and no message is
        // shown.
        if (rng.nextDouble() < Math.min(0.45, qi * 0.35)) {
            String better = this.nextGrade(def);
            if (!better.isEmpty()) {
                yielded = better;
                player.displayClientMessage(Component.literal("The ground gave back better than it was given.")
                        .withStyle(ChatFormatting.GOLD), true);
            }
        }
        // One or two items, plus one more when local qi exceeds 0.6, so between one and three in
        // all.
        int count = 1 + rng.nextInt(2) + (qi > 0.6 ? 1 : 0);
        ItemStack drop = SpiritPlantItem.of(ModItems.SPIRIT_PLANT.get(), yielded, count);
        this.level.addFreshEntity(new ItemEntity(this.level, this.worldPosition.getX() + 0.5,
                this.worldPosition.getY() + 1.0, this.worldPosition.getZ() + 0.5, drop));
        if (this.level instanceof ServerLevel server) {
            server.sendParticles(ModParticles.QI_MOTE.get(), this.worldPosition.getX() + 0.5,
                    this.worldPosition.getY() + 1.0, this.worldPosition.getZ() + 0.5,
                    24, 0.4, 0.3, 0.4, 0.03);
        }
        this.level.playSound(null, this.worldPosition, SoundEvents.CROP_BREAK, SoundSource.BLOCKS, 0.9f, 1.1f);
        if (player instanceof ServerPlayer sp) {
            // The advancement trigger gets the sown plant's grade, even when an upgraded plant was
            // yielded.
            SfTriggers.fire(sp, "harvest", def.grade());
        }
        this.planted = "";
        this.progress = 0.0;
        this.level.setBlock(this.worldPosition, this.getBlockState().setValue(SpiritFieldBlock.AGE, 0), Block.UPDATE_ALL);
        this.setChanged();
    }

    /** A random plant of the same family one grade up, or "" if there is none. */
    private String nextGrade(SpiritPlantDefinition def) {
        List<String> candidates = new ArrayList<>();
        for (Map.Entry<ResourceLocation, SpiritPlantDefinition> e : SpiritPlantManager.sorted()) {
            SpiritPlantDefinition other = e.getValue();
            // Only family and a grade exactly one higher are compared. All matches are gathered so
            // the pick below is uniform among them.
            if (other.family().equals(def.family()) && other.grade() == def.grade() + 1) {
                candidates.add(e.getKey().toString());
            }
        }
        // level is non-null here because harvest, the only caller, returns early without one.
        return candidates.isEmpty() ? "" : candidates.get(this.level.random.nextInt(candidates.size()));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.loadAdditional(tag, lookup);
        // Missing keys read as the empty string and zero, so an entity with no saved data loads as
        // a bare plot.
        this.planted = tag.getString("Planted");
        this.progress = tag.getDouble("Progress");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.saveAdditional(tag, lookup);
        // These key names must match loadAdditional; changing them would lose the state of plots
        // already saved.
        tag.putString("Planted", this.planted);
        tag.putDouble("Progress", this.progress);
    }
}
