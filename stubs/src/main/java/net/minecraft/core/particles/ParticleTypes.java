// Stand-in for Minecraft's ParticleTypes: the vanilla particle types this mod spawns.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    public static final SimpleParticleType ASH = simple("ash");
    public static final SimpleParticleType CLOUD = simple("cloud");
    public static final SimpleParticleType CRIMSON_SPORE = simple("crimson_spore");
    public static final SimpleParticleType CRIT = simple("crit");
    public static final SimpleParticleType DAMAGE_INDICATOR = simple("damage_indicator");
    public static final SimpleParticleType DRAGON_BREATH = simple("dragon_breath");
    public static final SimpleParticleType ELECTRIC_SPARK = simple("electric_spark");
    public static final SimpleParticleType ENCHANT = simple("enchant");
    public static final SimpleParticleType ENCHANTED_HIT = simple("enchanted_hit");
    public static final SimpleParticleType END_ROD = simple("end_rod");
    public static final SimpleParticleType EXPLOSION = simple("explosion");
    public static final SimpleParticleType FALLING_DRIPSTONE_LAVA = simple("falling_dripstone_lava");
    public static final SimpleParticleType FIREWORK = simple("firework");
    public static final SimpleParticleType FLAME = simple("flame");
    public static final SimpleParticleType FLASH = simple("flash");
    public static final SimpleParticleType GLOW = simple("glow");
    public static final SimpleParticleType GUST = simple("gust");
    public static final SimpleParticleType HAPPY_VILLAGER = simple("happy_villager");
    public static final SimpleParticleType HEART = simple("heart");
    public static final SimpleParticleType ITEM_SNOWBALL = simple("item_snowball");
    public static final SimpleParticleType LARGE_SMOKE = simple("large_smoke");
    public static final SimpleParticleType LAVA = simple("lava");
    public static final SimpleParticleType NOTE = simple("note");
    public static final SimpleParticleType POOF = simple("poof");
    public static final SimpleParticleType PORTAL = simple("portal");
    public static final SimpleParticleType REVERSE_PORTAL = simple("reverse_portal");
    public static final SimpleParticleType SCULK_SOUL = simple("sculk_soul");
    public static final SimpleParticleType SMALL_FLAME = simple("small_flame");
    public static final SimpleParticleType SMOKE = simple("smoke");
    public static final SimpleParticleType SNEEZE = simple("sneeze");
    public static final SimpleParticleType SNOWFLAKE = simple("snowflake");
    public static final SimpleParticleType SOUL = simple("soul");
    public static final SimpleParticleType SOUL_FIRE_FLAME = simple("soul_fire_flame");
    public static final SimpleParticleType SPORE_BLOSSOM_AIR = simple("spore_blossom_air");
    public static final SimpleParticleType SQUID_INK = simple("squid_ink");
    public static final SimpleParticleType SWEEP_ATTACK = simple("sweep_attack");
    public static final SimpleParticleType WAX_ON = simple("wax_on");
    public static final SimpleParticleType WHITE_ASH = simple("white_ash");
    public static final SimpleParticleType WITCH = simple("witch");
    /**
     * Vanilla gives DUST and BLOCK codecs for their options, while these types carry none, so
     * their options cannot be encoded.
     */
    public static final ParticleType<DustParticleOptions> DUST = register("dust", new ParticleType<>(false));
    public static final ParticleType<BlockParticleOption> BLOCK = register("block", new ParticleType<>(false));

    private static SimpleParticleType simple(String name) {
        return register(name, new SimpleParticleType(false));
    }

    private static <T extends ParticleType<?>> T register(String name, T type) {
        BuiltInRegistries.PARTICLE_TYPE.register(ResourceLocation.fromNamespaceAndPath("minecraft", name), type);
        return type;
    }
}
