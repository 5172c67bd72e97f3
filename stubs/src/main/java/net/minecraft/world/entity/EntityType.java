// Stand-in for Minecraft's EntityType: a kind of entity with its factory and size; the vanilla kinds this mod names
// are registered under minecraft ids with their default attributes.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.CaveSpider;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

public class EntityType<T extends Entity> {
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    /** Players are made by the server with a profile, never by create. */
    public static final EntityType<Player> PLAYER = register("player",
            Builder.<Player>of((type, level) -> null, MobCategory.MISC).sized(0.6F, 1.8F));
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt",
            Builder.of(LightningBolt::new, MobCategory.MISC).sized(0.0F, 0.0F));
    public static final EntityType<ItemEntity> ITEM = register("item",
            Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<FallingBlockEntity> FALLING_BLOCK = register("falling_block",
            Builder.<FallingBlockEntity>of(FallingBlockEntity::new, MobCategory.MISC).sized(0.98F, 0.98F));
    public static final EntityType<Skeleton> SKELETON = register("skeleton",
            Builder.of(Skeleton::new, MobCategory.MONSTER).sized(0.6F, 1.99F));
    public static final EntityType<WitherSkeleton> WITHER_SKELETON = register("wither_skeleton",
            Builder.of(WitherSkeleton::new, MobCategory.MONSTER).sized(0.7F, 2.4F));
    public static final EntityType<Vindicator> VINDICATOR = register("vindicator",
            Builder.of(Vindicator::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<Ravager> RAVAGER = register("ravager",
            Builder.of(Ravager::new, MobCategory.MONSTER).sized(1.95F, 2.2F));
    public static final EntityType<Silverfish> SILVERFISH = register("silverfish",
            Builder.of(Silverfish::new, MobCategory.MONSTER).sized(0.4F, 0.3F));
    public static final EntityType<CaveSpider> CAVE_SPIDER = register("cave_spider",
            Builder.of(CaveSpider::new, MobCategory.MONSTER).sized(0.7F, 0.5F));
    public static final EntityType<Zombie> ZOMBIE = register("zombie",
            Builder.of(Zombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F));

    static {
        DefaultAttributes.put(PLAYER, Player.createAttributes().build());
        DefaultAttributes.put(SKELETON, Skeleton.createAttributes().build());
        DefaultAttributes.put(WITHER_SKELETON, WitherSkeleton.createAttributes().build());
        DefaultAttributes.put(VINDICATOR, Vindicator.createAttributes().build());
        DefaultAttributes.put(RAVAGER, Ravager.createAttributes().build());
        DefaultAttributes.put(SILVERFISH, Silverfish.createAttributes().build());
        DefaultAttributes.put(CAVE_SPIDER, CaveSpider.createAttributes().build());
        DefaultAttributes.put(ZOMBIE, Zombie.createAttributes().build());
    }

    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;

    private EntityType(EntityFactory<T> factory, EntityDimensions dimensions) {
        this.factory = factory;
        this.dimensions = dimensions;
    }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        EntityType<T> type = builder.build(name);
        BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace(name), type);
        return type;
    }

    public static ResourceLocation getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    /** A new entity of this kind in the level, not yet added to it. */
    public T create(Level level) {
        return factory.create(this, level);
    }

    /** Creates the entity at the centre of the block, lets FinalizeSpawnEvent see mobs, and adds it to the level. */
    public T spawn(ServerLevel level, BlockPos pos, MobSpawnType reason) {
        T entity = create(level);
        if (entity == null) return null;
        entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.random.nextFloat() * 360.0F, 0.0F);
        // The game also runs the mob's own finalizeSpawn setup along with this event, while this
        // stub only posts the event.
        if (entity instanceof Mob mob) NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, level));
        level.addFreshEntity(entity);
        return entity;
    }

    public EntityDimensions getDimensions() { return dimensions; }

    public String getDescriptionId() {
        ResourceLocation id = getKey(this);
        return id == null ? "entity.unregistered" : "entity." + id.getNamespace() + "." + id.getPath();
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public String toString() {
        ResourceLocation id = getKey(this);
        return id == null ? "EntityType[unregistered]" : id.toString();
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        /** The category decides natural spawning, which the stand-in does not do. */
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public Builder<T> sized(float width, float height) {
            this.dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        /** How far clients see it; the stand-in's one client sees every entity of its level. */
        public Builder<T> clientTrackingRange(int range) {
            return this;
        }

        /** The type; the id is given by the registry it is put in. */
        public EntityType<T> build(String id) {
            return new EntityType<>(factory, dimensions);
        }
    }
}
