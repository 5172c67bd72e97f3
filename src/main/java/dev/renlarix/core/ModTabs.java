/*
 * Registers the mod's single creative tab and lists its contents in the displayItems callback.
 * Fixed items come straight from ModItems and ModBlocks holders. Data-driven variants come from
 * iterating the plant, scripture, beast, pill, artifact and technique managers, which add one
 * stack per loaded id. The callback runs whenever the tab contents are rebuilt, so the entries
 * reflect whatever the managers hold at that moment, and an empty manager simply adds nothing. The
 * order of the accept calls is the display order.
 */
package dev.renlarix.core;

import dev.renlarix.data.ArtifactManager;
import dev.renlarix.data.DesolateBeastManager;
import dev.renlarix.data.GuManager;
import dev.renlarix.data.PillManager;
import dev.renlarix.data.ScriptureManager;
import dev.renlarix.data.SpiritPlantManager;
import dev.renlarix.data.TechniqueManager;
import dev.renlarix.item.ArtifactItem;
import dev.renlarix.item.CultivationManualItem;
import dev.renlarix.item.DesolateHornItem;
import dev.renlarix.item.PillItem;
import dev.renlarix.item.SpiritPlantItem;
import dev.renlarix.item.TechniqueScrollItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModTabs {
    private ModTabs() {}

    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "sundered_firmament");

    /**
     * The icon is a supplier, so SPIRIT_STONE is resolved only when the tab is drawn, after item
     * registration.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN =
            TABS.register("main", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.sundered_firmament"))
                    .icon(() -> new ItemStack(ModItems.SPIRIT_STONE.get()))
                    .displayItems((parameters, output) -> {
                        // Vanilla's display builder throws if the same stack is added twice. Every
                        // manager id must therefore produce a distinct stack, and no fixed item
                        // may be listed more than once.
                        output.accept(ModItems.AWAKENING_ALTAR_ITEM.get());
                        output.accept(ModItems.SPIRIT_VEIN_ITEM.get());
                        output.accept(ModItems.SPIRIT_STONE.get());
                        output.accept(ModItems.PILL_FURNACE_ITEM.get());
                        output.accept(ModItems.INSCRIPTION_TABLE_ITEM.get());
                        output.accept(ModItems.REFINEMENT_FORGE_ITEM.get());
                        output.accept(ModItems.FORMATION_CORE_ITEM.get());
                        output.accept(ModItems.CAVE_HEAVEN_ANCHOR_ITEM.get());
                        // This passes the block itself. accept resolves it to its registered block
                        // item, ModItems.SPIRIT_FIELD_ITEM.
                        output.accept(ModBlocks.SPIRIT_FIELD.get());
                        output.accept(ModItems.SPIRIT_HERB.get());
                        // Adds one count-1 stack per plant id, in the order sorted() returns, with
                        // the id's full string form as the key.
                        SpiritPlantManager.sorted().forEach(e ->
                                output.accept(SpiritPlantItem
                                        .of(ModItems.SPIRIT_PLANT.get(), e.getKey().toString(), 1)));
                        output.accept(ModItems.CLOUDMOSS.get());
                        output.accept(ModItems.STILLHEART_LOTUS.get());
                        output.accept(ModItems.IRONVEIN_ROOT.get());
                        output.accept(ModItems.STARFALL_BLOOM.get());
                        output.accept(ModItems.QI_SWORD.get());
                        output.accept(ModItems.BEAST_CORPSE.get());
                        output.accept(ModItems.FATE_MIRROR.get());
                        output.accept(ModItems.JADE_SLIP.get());
                        output.accept(ModItems.GU_NET.get());
                        output.accept(ModItems.FORMATION_COMPASS.get());
                        output.accept(ModItems.VEIN_COMPASS.get());
                        // Adds one manual per scripture id, in sorted order.
                        ScriptureManager.sorted().forEach(e ->
                                output.accept(CultivationManualItem
                                        .of(ModItems.CULTIVATION_MANUAL.get(), e.getKey().toString())));
                        // Adds one horn per beast id from DesolateBeastManager.
                        DesolateBeastManager.sorted().forEach(e ->
                                output.accept(DesolateHornItem
                                        .of(ModItems.DESOLATE_HORN.get(), e.getKey().toString())));
                        PillManager.sorted().forEach(e ->
                                output.accept(PillItem
                                        .of(ModItems.PILL.get(), e.getKey().toString())));
                        // Uses ids() rather than sorted(), so artifact order is whatever ids()
                        // yields. Each stack is built with 1.0d as the third argument.
                        ArtifactManager.ids().forEach(id ->
                                output.accept(ArtifactItem
                                        .of(ModItems.ARTIFACT.get(), id.toString(), 1.0d)));
                        // The beast cores are added after the data-driven variants, so they appear
                        // below them in the tab.
                        output.accept(ModItems.BEAST_CORE_LESSER.get());
                        output.accept(ModItems.BEAST_CORE_GREATER.get());
                        output.accept(ModItems.BEAST_KING_CORE.get());
                        // Gu-gated techniques are left out of the creative tab.
                        TechniqueManager.sorted().forEach(e -> {
                            String id = e.getKey().toString();
                            // A return inside the lambda only skips this technique, and forEach
                            // carries on with the next one.
                            if (GuManager.isGuGated(id)) return;
                            output.accept(TechniqueScrollItem
                                    .of(ModItems.TECHNIQUE_SCROLL.get(), id));
                        });
                    })
                    .build());

    /**
     * Attach once to the mod event bus. The tab's contents are only listed later, when the
     * callback runs.
     */
    public static void register(IEventBus modBus) { TABS.register(modBus); }
}
