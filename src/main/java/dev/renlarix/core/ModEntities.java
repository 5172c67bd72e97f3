/*
 * Registers five entity types and supplies a base attribute set for each one. The types are built
 * lazily by suppliers inside a deferred register, so nothing exists until register(modBus)
 * attaches that register to the mod event bus. Later, when EntityAttributeCreationEvent fires on
 * the mod bus, attributes() resolves the holders with get(), which only works once those registry
 * entries have been created. Each entity class provides its own attribute builder, and this class
 * only pairs each builder with its type.
 */
package dev.renlarix.core;

import dev.renlarix.entity.DesolateBeastEntity;
import dev.renlarix.entity.DiscipleEntity;
import dev.renlarix.entity.NovelSpiritEntity;
import dev.renlarix.entity.SectCultivatorEntity;
import dev.renlarix.entity.SectElderEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@EventBusSubscriber(modid = "sundered_firmament", bus = EventBusSubscriber.Bus.MOD)
public final class ModEntities {
    private ModEntities() {}

    /**
     * Every holder in this class comes from this register, under the ids
     * "sundered_firmament:<name>".
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "sundered_firmament");

    /**
     * MISC is used here and for the disciple, and MONSTER for the other three. Vanilla's natural
     * spawning counts mobs per category, so changing a category changes which spawn cap a type
     * counts against. sized() takes width and height in blocks, and clientTrackingRange is in
     * chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SectElderEntity>> SECT_ELDER =
            ENTITIES.register("sect_elder", () -> EntityType.Builder
                    .of(SectElderEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.95F)
                    .clientTrackingRange(10)
                    .build("sect_elder"));

    public static final DeferredHolder<EntityType<?>, EntityType<SectCultivatorEntity>> SECT_CULTIVATOR =
            ENTITIES.register("sect_cultivator", () -> EntityType.Builder
                    .of(SectCultivatorEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F)
                    .clientTrackingRange(10)
                    .build("sect_cultivator"));

    public static final DeferredHolder<EntityType<?>, EntityType<NovelSpiritEntity>> NOVEL_SPIRIT =
            ENTITIES.register("novel_spirit", () -> EntityType.Builder
                    .of(NovelSpiritEntity::new, MobCategory.MONSTER)
                    .sized(1.2F, 2.0F)
                    .clientTrackingRange(10)
                    .build("novel_spirit"));

    /**
     * This is the largest hitbox, 2.4 wide by 2.2 tall. Its tracking range is 12 chunks where the
     * other types use 10, so clients keep seeing it from farther away.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DesolateBeastEntity>> DESOLATE_BEAST =
            ENTITIES.register("desolate_beast", () -> EntityType.Builder
                    .of(DesolateBeastEntity::new, MobCategory.MONSTER)
                    .sized(2.4F, 2.2F)
                    .clientTrackingRange(12)
                    .build("desolate_beast"));

    public static final DeferredHolder<EntityType<?>, EntityType<DiscipleEntity>> DISCIPLE =
            ENTITIES.register("disciple", () -> EntityType.Builder
                    .of(DiscipleEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.9F)
                    .clientTrackingRange(10)
                    .build("disciple"));

    /**
     * Each type registered above gets exactly one put here. A new living entity type added to this
     * class needs a matching entry, or it has no attribute map.
     */
    @SubscribeEvent
    public static void attributes(EntityAttributeCreationEvent event) {
        event.put(SECT_ELDER.get(), SectElderEntity.attributes().build());
        event.put(DISCIPLE.get(), DiscipleEntity.attributes().build());
        event.put(SECT_CULTIVATOR.get(), SectCultivatorEntity.attributes().build());
        event.put(NOVEL_SPIRIT.get(), NovelSpiritEntity.attributes().build());
        event.put(DESOLATE_BEAST.get(), DesolateBeastEntity.attributes().build());
    }

    /**
     * Call this once during mod construction with the mod bus, before registry events run.
     * Otherwise the holders above never resolve.
     */
    public static void register(IEventBus modBus) { ENTITIES.register(modBus); }
}
