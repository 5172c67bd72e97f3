/*
 * Registers one block entity type for each of six mod blocks, each bound to exactly the block it
 * serves, and ties the register to the mod event bus. Every type's supplier fetches its block from
 * ModBlocks, so those blocks must already be registered when these suppliers run; block
 * registration comes before block entity types in the game's registry order.
 */
package dev.renlarix.core;

import dev.renlarix.block.AwakeningAltarBlockEntity;
import dev.renlarix.block.CaveHeavenAnchorBlockEntity;
import dev.renlarix.block.FormationCoreBlockEntity;
import dev.renlarix.block.QiFontBlockEntity;
import dev.renlarix.block.SpiritFieldBlockEntity;
import dev.renlarix.block.SpiritVeinBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    private ModBlockEntities() {}

    /**
     * Shares the sundered_firmament namespace with ModBlocks, so each type id matches its block
     * id, e.g. sundered_firmament:spirit_vein.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "sundered_firmament");

    /**
     * A block entity of this type is only valid on the one listed block; build(null) passes no
     * data fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AwakeningAltarBlockEntity>> AWAKENING_ALTAR =
            BLOCK_ENTITIES.register("awakening_altar", () -> BlockEntityType.Builder
                    .of(AwakeningAltarBlockEntity::new, new Block[]{ModBlocks.AWAKENING_ALTAR.get()}).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SpiritVeinBlockEntity>> SPIRIT_VEIN =
            BLOCK_ENTITIES.register("spirit_vein", () -> BlockEntityType.Builder
                    .of(SpiritVeinBlockEntity::new, new Block[]{ModBlocks.SPIRIT_VEIN.get()}).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FormationCoreBlockEntity>> FORMATION_CORE =
            BLOCK_ENTITIES.register("formation_core", () -> BlockEntityType.Builder
                    .of(FormationCoreBlockEntity::new, new Block[]{ModBlocks.FORMATION_CORE.get()}).build(null));

    /**
     * Adding a block entity for a new block needs both an entry here and the matching block in
     * ModBlocks, since the supplier looks the block up by its holder.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CaveHeavenAnchorBlockEntity>> CAVE_HEAVEN_ANCHOR =
            BLOCK_ENTITIES.register("cave_heaven_anchor", () -> BlockEntityType.Builder
                    .of(CaveHeavenAnchorBlockEntity::new, new Block[]{ModBlocks.CAVE_HEAVEN_ANCHOR.get()}).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SpiritFieldBlockEntity>> SPIRIT_FIELD =
            BLOCK_ENTITIES.register("spirit_field", () -> BlockEntityType.Builder
                    .of(SpiritFieldBlockEntity::new, new Block[]{ModBlocks.SPIRIT_FIELD.get()}).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<QiFontBlockEntity>> QI_FONT =
            BLOCK_ENTITIES.register("qi_font", () -> BlockEntityType.Builder
                    .of(QiFontBlockEntity::new, new Block[]{ModBlocks.QI_FONT.get()}).build(null));

    /**
     * Call with the mod bus; until then the holders above have no value.
     */
    public static void register(IEventBus modBus) {
        BLOCK_ENTITIES.register(modBus);
    }
}
