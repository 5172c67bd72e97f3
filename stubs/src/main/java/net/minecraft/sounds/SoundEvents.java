// Stand-in for Minecraft's SoundEvents: the vanilla sounds this mod plays (some, as in Minecraft, are holders).
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_BREAK = register("block.amethyst_block.break").value();
    public static final SoundEvent AMETHYST_BLOCK_CHIME = register("block.amethyst_block.chime").value();
    public static final SoundEvent AMETHYST_BLOCK_RESONATE = register("block.amethyst_block.resonate").value();
    public static final SoundEvent ANVIL_LAND = register("block.anvil.land").value();
    public static final SoundEvent ANVIL_USE = register("block.anvil.use").value();
    public static final SoundEvent BEACON_ACTIVATE = register("block.beacon.activate").value();
    public static final SoundEvent BEACON_AMBIENT = register("block.beacon.ambient").value();
    public static final SoundEvent BEACON_DEACTIVATE = register("block.beacon.deactivate").value();
    public static final SoundEvent BEACON_POWER_SELECT = register("block.beacon.power_select").value();
    public static final SoundEvent BEE_POLLINATE = register("entity.bee.pollinate").value();
    public static final SoundEvent BOOK_PAGE_TURN = register("item.book.page_turn").value();
    public static final SoundEvent BREWING_STAND_BREW = register("block.brewing_stand.brew").value();
    public static final SoundEvent BUCKET_EMPTY = register("item.bucket.empty").value();
    public static final SoundEvent CROP_BREAK = register("block.crop.break").value();
    public static final SoundEvent CROP_PLANTED = register("item.crop.plant").value();
    public static final SoundEvent DEEPSLATE_BREAK = register("block.deepslate.break").value();
    public static final SoundEvent ELYTRA_FLYING = register("item.elytra.flying").value();
    public static final SoundEvent ENDERMAN_TELEPORT = register("entity.enderman.teleport").value();
    public static final SoundEvent ENDER_DRAGON_FLAP = register("entity.ender_dragon.flap").value();
    public static final SoundEvent ENDER_DRAGON_GROWL = register("entity.ender_dragon.growl").value();
    public static final SoundEvent ENDER_EYE_DEATH = register("entity.ender_eye.death").value();
    public static final SoundEvent FIRECHARGE_USE = register("item.firecharge.use").value();
    public static final SoundEvent FIRE_EXTINGUISH = register("block.fire.extinguish").value();
    public static final SoundEvent FOX_SNIFF = register("entity.fox.sniff").value();
    public static final SoundEvent GENERIC_DRINK = register("entity.generic.drink").value();
    public static final SoundEvent GLASS_BREAK = register("block.glass.break").value();
    public static final SoundEvent GLASS_PLACE = register("block.glass.place").value();
    public static final SoundEvent GRAVEL_BREAK = register("block.gravel.break").value();
    public static final SoundEvent ILLUSIONER_MIRROR_MOVE = register("entity.illusioner.mirror_move").value();
    public static final SoundEvent ITEM_BREAK = register("entity.item.break").value();
    public static final SoundEvent LIGHTNING_BOLT_IMPACT = register("entity.lightning_bolt.impact").value();
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = register("entity.lightning_bolt.thunder").value();
    public static final SoundEvent PLAYER_ATTACK_CRIT = register("entity.player.attack.crit").value();
    public static final SoundEvent PLAYER_ATTACK_STRONG = register("entity.player.attack.strong").value();
    public static final SoundEvent PLAYER_ATTACK_SWEEP = register("entity.player.attack.sweep").value();
    public static final SoundEvent PLAYER_LEVELUP = register("entity.player.levelup").value();
    public static final SoundEvent SHIELD_BLOCK = register("item.shield.block").value();
    public static final SoundEvent STONE_BREAK = register("block.stone.break").value();
    public static final SoundEvent STONE_PLACE = register("block.stone.place").value();
    public static final SoundEvent VILLAGER_YES = register("entity.villager.yes").value();
    public static final SoundEvent WARDEN_DEATH = register("entity.warden.death").value();
    public static final SoundEvent WARDEN_EMERGE = register("entity.warden.emerge").value();
    public static final SoundEvent WARDEN_HEARTBEAT = register("entity.warden.heartbeat").value();
    public static final SoundEvent WARDEN_ROAR = register("entity.warden.roar").value();
    public static final SoundEvent WARDEN_SONIC_BOOM = register("entity.warden.sonic_boom").value();
    public static final SoundEvent WARDEN_SONIC_CHARGE = register("entity.warden.sonic_charge").value();
    public static final SoundEvent WITHER_SPAWN = register("entity.wither.spawn").value();
    public static final SoundEvent WOLF_HOWL = register("entity.wolf.howl").value();

    public static final Holder.Reference<SoundEvent> ARMOR_EQUIP_LEATHER = register("item.armor.equip_leather");
    public static final Holder.Reference<SoundEvent> GENERIC_EXPLODE = register("entity.generic.explode");
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_CHIME = register("block.note_block.chime");
    public static final Holder.Reference<SoundEvent> RAID_HORN = register("event.raid.horn");
    public static final Holder.Reference<SoundEvent> SOUL_ESCAPE = register("particle.soul_escape");
    public static final Holder.Reference<SoundEvent> TRIDENT_THUNDER = register("item.trident.thunder");

    private static Holder.Reference<SoundEvent> register(String name) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("minecraft", name);
        // The SoundEvent built here carries no id and no range, unlike Minecraft's, which holds
        // its own location; in this stub the id lives only as the registry key.
        return BuiltInRegistries.SOUND_EVENT.register(id, new SoundEvent());
    }
}
