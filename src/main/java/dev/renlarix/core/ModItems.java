/*
 * Declares the mod's items in one deferred item register. There are three kinds: nine block items
 * that wrap ModBlocks holders, plain items made through registerSimpleItem, and instances of
 * custom item classes. Stack size and rarity are fixed here through Item.Properties. Because the
 * block items take ModBlocks holders, ModBlocks' own register must also be attached to the same
 * mod bus so those blocks exist when the items are created. ModTabs reads these holders to fill
 * the creative tab.
 */
package dev.renlarix.core;

import dev.renlarix.item.ArtifactItem;
import dev.renlarix.item.BeastCorpseItem;
import dev.renlarix.item.BloodlineEssenceItem;
import dev.renlarix.item.CloakingPillItem;
import dev.renlarix.item.CultivationManualItem;
import dev.renlarix.item.DesolateHornItem;
import dev.renlarix.item.FateMirrorItem;
import dev.renlarix.item.FormationCompassItem;
import dev.renlarix.item.GuNetItem;
import dev.renlarix.item.JadeSlipItem;
import dev.renlarix.item.LoreFragmentItem;
import dev.renlarix.item.PillItem;
import dev.renlarix.item.PurpleGoldRockItem;
import dev.renlarix.item.QiSwordItem;
import dev.renlarix.item.QiSwordTier;
import dev.renlarix.item.SpiritPlantItem;
import dev.renlarix.item.SpiritStoneItem;
import dev.renlarix.item.TechniqueScrollItem;
import dev.renlarix.item.VeinCompassItem;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    private ModItems() {}

    /**
     * createItems returns the Items flavour of DeferredRegister, which adds the registerSimpleItem
     * and registerSimpleBlockItem helpers used throughout this class.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("sundered_firmament");

    /**
     * registerSimpleBlockItem takes the block holder rather than the block itself, so the block is
     * only looked up when the item is built during registration.
     */
    public static final DeferredItem<BlockItem> AWAKENING_ALTAR_ITEM =
            ITEMS.registerSimpleBlockItem("awakening_altar", ModBlocks.AWAKENING_ALTAR);

    public static final DeferredItem<BlockItem> SPIRIT_VEIN_ITEM =
            ITEMS.registerSimpleBlockItem("spirit_vein", ModBlocks.SPIRIT_VEIN);

    /**
     * Default properties stack to 64 with common rarity, unlike most custom items here, which are
     * capped.
     */
    public static final DeferredItem<Item> SPIRIT_STONE =
            ITEMS.register("spirit_stone", () -> new SpiritStoneItem(new Item.Properties()));

    /**
     * A single item type serves every manual. ModTabs builds one stack per scripture id through
     * CultivationManualItem.of, and each stack holds only one manual.
     */
    public static final DeferredItem<Item> CULTIVATION_MANUAL =
            ITEMS.register("cultivation_manual", () -> new CultivationManualItem(
                    new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));

    public static final DeferredItem<Item> VEIN_COMPASS =
            ITEMS.register("vein_compass", () -> new VeinCompassItem(new Item.Properties().stacksTo(1)));

    /**
     * The three beast cores are plain items that differ only in rarity: common (the default),
     * UNCOMMON and RARE. Rarity changes the colour of the item name.
     */
    public static final DeferredItem<Item> BEAST_CORE_LESSER =
            ITEMS.registerSimpleItem("beast_core_lesser");
    public static final DeferredItem<Item> BEAST_CORE_GREATER =
            ITEMS.registerSimpleItem("beast_core_greater",
                    new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final DeferredItem<Item> BEAST_KING_CORE =
            ITEMS.registerSimpleItem("beast_king_core",
                    new Item.Properties().rarity(Rarity.RARE));

    /**
     * Stacks of one, with RARE rarity.
     */
    public static final DeferredItem<Item> BLOODLINE_ESSENCE =
            ITEMS.register("bloodline_essence", () -> new BloodlineEssenceItem(
                    new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));

    /**
     * ModTabs produces one artifact stack per id from ArtifactManager, all on this single item
     * type.
     */
    public static final DeferredItem<Item> ARTIFACT =
            ITEMS.register("artifact", () -> new ArtifactItem(
                    new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));

    public static final DeferredItem<BlockItem> PILL_FURNACE_ITEM =
            ITEMS.registerSimpleBlockItem("pill_furnace", ModBlocks.PILL_FURNACE);

    public static final DeferredItem<BlockItem> QI_FONT_ITEM =
            ITEMS.registerSimpleBlockItem("qi_font", ModBlocks.QI_FONT);

    /**
     * ModTabs adds the SPIRIT_FIELD block rather than this holder. Adding a block resolves to the
     * block item registered for it, which is this one.
     */
    public static final DeferredItem<BlockItem> SPIRIT_FIELD_ITEM =
            ITEMS.registerSimpleBlockItem("spirit_field", ModBlocks.SPIRIT_FIELD);

    public static final DeferredItem<BlockItem> INSCRIPTION_TABLE_ITEM =
            ITEMS.registerSimpleBlockItem("inscription_table", ModBlocks.INSCRIPTION_TABLE);

    public static final DeferredItem<BlockItem> REFINEMENT_FORGE_ITEM =
            ITEMS.registerSimpleBlockItem("refinement_forge", ModBlocks.REFINEMENT_FORGE);

    public static final DeferredItem<BlockItem> CAVE_HEAVEN_ANCHOR_ITEM =
            ITEMS.registerSimpleBlockItem("cave_heaven_anchor", ModBlocks.CAVE_HEAVEN_ANCHOR);

    /**
     * The five herbs below are plain items with default properties, stacking to 64.
     */
    public static final DeferredItem<Item> SPIRIT_HERB =
            ITEMS.registerSimpleItem("spirit_herb");
    public static final DeferredItem<Item> CLOUDMOSS =
            ITEMS.registerSimpleItem("cloudmoss");
    public static final DeferredItem<Item> STILLHEART_LOTUS =
            ITEMS.registerSimpleItem("stillheart_lotus");
    public static final DeferredItem<Item> IRONVEIN_ROOT =
            ITEMS.registerSimpleItem("ironvein_root");
    public static final DeferredItem<Item> STARFALL_BLOOM =
            ITEMS.registerSimpleItem("starfall_bloom");

    public static final DeferredItem<BlockItem> FORMATION_CORE_ITEM =
            ITEMS.registerSimpleBlockItem("formation_core", ModBlocks.FORMATION_CORE);

    /**
     * createAttributes(tier, 3, -2.4f) gives an attack damage modifier of 3 plus the tier's bonus.
     * It also gives an attack speed modifier of -2.4, so against the player base speed of 4.0 that
     * is 4.0 - 2.4 = 1.6 swings per second, the vanilla sword rate.
     */
    public static final DeferredItem<Item> QI_SWORD =
            ITEMS.register("qi_sword", () -> new QiSwordItem(
                    QiSwordTier.INSTANCE,
                    new Item.Properties().attributes(
                            SwordItem.createAttributes(QiSwordTier.INSTANCE, 3, -2.4f))));

    /**
     * One item type covers every spirit plant. ModTabs creates one stack of count 1 per plant id
     * through SpiritPlantItem.of.
     */
    public static final DeferredItem<Item> SPIRIT_PLANT =
            ITEMS.register("spirit_plant", () -> new SpiritPlantItem(new Item.Properties()));

    /**
     * Cloaking pills cap at 8 per stack, purple gold rock, lore fragments, jade slips, gu nets and
     * pills cap at 16, and the rest below cap at 1.
     */
    public static final DeferredItem<Item> CLOAKING_PILL =
            ITEMS.register("cloaking_pill", () -> new CloakingPillItem(new Item.Properties().stacksTo(8)));

    public static final DeferredItem<Item> PURPLE_GOLD_ROCK =
            ITEMS.register("purple_gold_rock", () -> new PurpleGoldRockItem(new Item.Properties().stacksTo(16)));

    public static final DeferredItem<Item> LORE_FRAGMENT =
            ITEMS.register("lore_fragment", () -> new LoreFragmentItem(new Item.Properties().stacksTo(16)));

    public static final DeferredItem<Item> BEAST_CORPSE =
            ITEMS.register("beast_corpse", () -> new BeastCorpseItem(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> FATE_MIRROR =
            ITEMS.register("fate_mirror", () -> new FateMirrorItem(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> JADE_SLIP =
            ITEMS.register("jade_slip", () -> new JadeSlipItem(new Item.Properties().stacksTo(16)));

    public static final DeferredItem<Item> GU_NET =
            ITEMS.register("gu_net", () -> new GuNetItem(new Item.Properties().stacksTo(16)));

    public static final DeferredItem<Item> FORMATION_COMPASS =
            ITEMS.register("formation_compass", () -> new FormationCompassItem(new Item.Properties().stacksTo(1)));

    /**
     * Like manuals and horns, pill variants all share this one type and are distinguished per id
     * when ModTabs builds them with PillItem.of.
     */
    public static final DeferredItem<Item> PILL =
            ITEMS.register("pill", () -> new PillItem(new Item.Properties().stacksTo(16)));

    /**
     * EPIC is the highest rarity used in this class, and only this item uses it.
     */
    public static final DeferredItem<Item> DESOLATE_HORN =
            ITEMS.register("desolate_horn", () -> new DesolateHornItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));

    public static final DeferredItem<Item> TECHNIQUE_SCROLL =
            ITEMS.register("technique_scroll", () -> new TechniqueScrollItem(
                    new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));

    /**
     * Must be called once with the mod event bus during mod construction. ModBlocks must be
     * registered as well, because the block items above depend on its holders.
     */
    public static void register(IEventBus modBus) { ITEMS.register(modBus); }
}
