/*
 * Keeps a player-built region anchor whose tier sets radius, qi bonus, gathering rate, essence
 * cap, herb speed and herb mix. Each server tick fills the bank toward the cap, ages the anchor
 * toward land calamities, advances the herb timer and now and then emits qi motes. When a
 * calamity's warning window ends, the anchor is handed to LandCalamity with its owner to settle
 * it. Every tier change and each server-side load re-registers the position and tier with
 * CaveHeavenTracker, and removal unregisters it. Players act on the anchor through claim, collect,
 * upgrade and breaking, and its state persists through the NBT methods at the end.
 */
package dev.renlarix.block;

import dev.renlarix.ModConfigs;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.core.ModBlockEntities;
import dev.renlarix.core.ModItems;
import dev.renlarix.core.ModParticles;
import dev.renlarix.cultivation.KarmaSystem;
import dev.renlarix.cultivation.LandCalamity;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.RealmManager;
import dev.renlarix.network.CultivationSync;
import dev.renlarix.world.BlessedLandTracker;
import dev.renlarix.world.CaveHeavenTracker;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The manmade Cave Heaven. Its tier sets the region radius and the qi the ground adds; it banks
 * essence for its owner, grows herbs around itself, and may draw land calamities.
 */
public class CaveHeavenAnchorBlockEntity extends BlockEntity {

    /**
     * Upgrades and deepenFromCalamity stop here, and degradeFromCalamity never goes below 1, so
     * tier stays within 1 to 8.
     */
    public static final int MAX_TIER = 8;

    /**
     * Null means unclaimed, and then isOwner accepts any player.
     */
    private UUID owner;
    private String ownerName = "";
    private int tier = 1;
    /**
     * Kept at or below cap() by serverTick. Calamity loss, collection and breaking lower it.
     */
    private double bankedEssence = 0;

    /**
     * Counts server ticks toward herbInterval() and is saved, so the count survives reloads.
     */
    private int herbTimer = 0;

    public CaveHeavenAnchorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CAVE_HEAVEN_ANCHOR.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null && !level.isClientSide) {
            // Registering on load tells the tracker the saved tier, so the region exists again
            // after a chunk or world reload.
            CaveHeavenTracker.add(level, worldPosition, tier);
        }
    }

    @Override
    public void setRemoved() {
        if (level != null && !level.isClientSide) {
            CaveHeavenTracker.remove(level, worldPosition);
        }
        super.setRemoved();
    }

    // ---- ownership ----

    public void claim(ServerPlayer player) {
        // Any earlier owner is overwritten. Callers decide who may claim.
        this.owner = player.getUUID();
        this.ownerName = player.getGameProfile().getName();
        setChanged();
    }

    public boolean isOwner(ServerPlayer player) {
        return owner == null || owner.equals(player.getUUID());
    }

    public String getOwnerName() {
        return ownerName;
    }

    // --- land calamity state ---
    private long age = 0;
    /**
     * Absolute game time at which an active calamity's window ends.
     */
    private long calamityEndsAt = 0;
    private boolean calamityActive = false;

    public boolean hasCalamity() {
        return calamityActive;
    }

    private ServerPlayer ownerPlayer(ServerLevel server) {
        // Null both when the anchor is unclaimed and when the owner is offline.
        return owner == null ? null : server.getServer().getPlayerList().getPlayer(owner);
    }

    /** After a defended calamity: the cave deepens by one tier. */
    public void deepenFromCalamity() {
        calamityActive = false;
        if (tier < MAX_TIER) tier++;
        if (level != null && !level.isClientSide) {
            // The tracker is given the new tier so its radius and qi follow the change.
            CaveHeavenTracker.add(level, worldPosition, tier);
        }
        setChanged();
    }

    /** After a lapsed calamity: the cave loses a tier and most of its banked essence. */
    public void degradeFromCalamity() {
        calamityActive = false;
        if (tier > 1) tier--;
        // Keeps 40 percent of the bank, so 1000 becomes 400. This happens even at tier 1, where
        // the tier cannot drop.
        bankedEssence *= 0.4;
        if (level != null && !level.isClientSide) {
            CaveHeavenTracker.add(level, worldPosition, tier);
        }
        setChanged();
    }

    public int getTier() {
        return tier;
    }

    public double getBanked() {
        return bankedEssence;
    }

    /** Region radius by tier. */
    public int radius() {
        // Truncated to whole blocks. serverTick also uses this value to decide whether the owner
        // defended a calamity.
        return (int) CaveHeavenTracker.radiusFor(tier);
    }

    /** Qi bonus this tier adds to the surrounding region. */
    public float qiBonus() {
        return CaveHeavenTracker.qiFor(tier);
    }

    /** Whether the anchor stands on blessed land. */
    public boolean onBlessedGround() {
        return level != null && BlessedLandTracker.at(level, worldPosition) != null;
    }

    public double blessedMultiplier() {
        return onBlessedGround() ? 1.4 : 1.0;
    }

    /** Essence gathered per in-game minute at this tier. Doubles with each tier. */
    public double essencePerMinute() {
        // The configured rate times 2^(tier-1), times 1.4 on blessed land. At tier 3, a rate R
        // gives 4R, or 5.6R on blessed land.
        return ModConfigs.CAVE_ESSENCE_RATE.get() * Math.pow(2, tier - 1) * blessedMultiplier();
    }

    private int herbInterval() {
        // Herbs sprout faster in deeper caves: between one and five minutes.
        return Math.max(20 * 60, 20 * 300 - tier * 18 * 50);
    }

    public void serverTick() {
        if (level == null || level.isClientSide) return;
        ServerLevel server = (ServerLevel) level;

        // Twelve hundred ticks make one minute at twenty per second, so the per-minute rate is
        // spread evenly over ticks.
        bankedEssence = Math.min(bankedEssence + essencePerMinute() / 1200.0, cap());
        age++;
        // The bank changes every tick, so the entity is marked dirty every tick to keep it saved.
        setChanged();

        // Calamity lifecycle: the owner must be within the radius when the warning runs out.
        if (calamityActive) {
            if (server.getGameTime() >= calamityEndsAt) {
                ServerPlayer owner = ownerPlayer(server);
                // closerThan is strict, so an owner standing exactly at the radius does not count.
                // An offline or missing owner always lapses.
                boolean defended = owner != null
                        && owner.blockPosition().closerThan(worldPosition, radius());
                if (defended) LandCalamity.resolve(server, worldPosition, this, owner);
                else LandCalamity.lapse(server, worldPosition, this, owner);
            }
        } else if (LandCalamity.due(tier, age, server.random)) {
            calamityActive = true;
            // The deadline is stored as absolute game time, so the window keeps its end across
            // saves.
            calamityEndsAt = server.getGameTime() + LandCalamity.WINDOW_TICKS;
            LandCalamity.begin(server, worldPosition, tier, ownerPlayer(server));
            setChanged();
        }

        // The timer resets even when growHerb finds no free spot, so a failed sprout waits a full
        // interval.
        if (++herbTimer >= herbInterval()) {
            herbTimer = 0;
            growHerb(server);
        }

        // Every 40 game ticks the anchor sends two motes above itself.
        if (level.getGameTime() % 40 == 0) {
            server.sendParticles(ModParticles.QI_MOTE.get(),
                    worldPosition.getX() + 0.5, worldPosition.getY() + 1.1, worldPosition.getZ() + 0.5,
                    2, 0.25, 0.35, 0.25, 0.005);
        }
    }

    /** Higher tiers shift the herb mix toward the rare ones. */
    private Item herbForTier(RandomSource rng) {
        // From tier 4 up, a bloom comes 22 percent of the time. Otherwise each of the three common
        // herbs is equally likely, about 26 percent each at those tiers.
        if (tier >= 4 && rng.nextFloat() < 0.22f) return ModItems.STARFALL_BLOOM.get();
        return switch (rng.nextInt(3)) {
            case 0 -> ModItems.CLOUDMOSS.get();
            case 1 -> ModItems.STILLHEART_LOTUS.get();
            default -> ModItems.SPIRIT_HERB.get();
        };
    }

    /** Tier holds what its size can honestly contain. */
    public double cap() {
        // Doubles per tier: 2000 at tier 1, 256000 at tier 8.
        return 2000.0 * Math.pow(2, tier - 1);
    }

    private void growHerb(ServerLevel server) {
        // Drop herbs on a random replaceable spot near the anchor.
        BlockPos spot = worldPosition.offset(server.random.nextInt(7) - 3, 1, server.random.nextInt(7) - 3);
        if (!server.getBlockState(spot).canBeReplaced()) return;
        ItemEntity drop = new ItemEntity(server, spot.getX() + 0.5, spot.getY() + 0.2, spot.getZ() + 0.5,
                new ItemStack(herbForTier(server.random), 1 + server.random.nextInt(tier)));
        drop.setDeltaMovement(0, 0.02, 0);
        server.addFreshEntity(drop);
        server.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                spot.getX() + 0.5, spot.getY() + 0.4, spot.getZ() + 0.5, 6, 0.3, 0.2, 0.3, 0.0);
    }

    /** The player draws the banked essence into themselves. */
    public void collect(ServerPlayer player) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        if (!data.isApertureOpened()) {
            player.displayClientMessage(Component.literal(
                    "You cannot hold what this place has gathered.")
                    .withStyle(ChatFormatting.GRAY), true);
            return;
        }
        // Below one essence, the player sees the cave's status instead of collecting.
        if (bankedEssence < 1.0) {
            player.displayClientMessage(Component.literal(String.format(
                    "Cave Heaven tier %d  -  radius %d  -  qi +%.2f  -  gathering %.0f/min",
                    tier, radius(), qiBonus(), essencePerMinute()))
                    .withStyle(ChatFormatting.AQUA), true);
            return;
        }
        // Only as much as the player has room for is moved. If their essence is already full,
        // nothing moves and the bank is unchanged.
        double taken = Math.min(bankedEssence, data.getMaxEssence() - data.getEssence());
        data.addEssence(taken);
        bankedEssence -= taken;
        setChanged();
        player.displayClientMessage(Component.literal(String.format(
                "You draw %.0f essence from the cave. (%.0f still held)", taken, bankedEssence))
                .withStyle(ChatFormatting.AQUA), true);
        if (level != null) {
            level.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.7f, 1.3f);
        }
        // Pushes the player's new essence to their client.
        CultivationSync.sync(player);
    }

    /**
     * Breaking the anchor scatters the banked essence as spirit stones. If the breaker is not
     * the owner, the owner is told and the breaker gains karma.
     */
    public void spillOnBreak(ServerPlayer breaker) {
        if (level == null || level.isClientSide) return;
        ServerLevel server = (ServerLevel) level;

        if (bankedEssence > 50) {
            // One stone per 400 essence plus one, truncated and capped at 32. A bank of 1000 gives
            // 3 stones, and the cap is reached at 12400. Banks of 50 or less drop nothing, but the
            // bank is zeroed either way.
            int stones = (int) Math.min(32, 1 + bankedEssence / 400.0);
            for (int i = 0; i < stones; i++) {
                ItemEntity drop = new ItemEntity(server, worldPosition.getX() + 0.5,
                        worldPosition.getY() + 0.8, worldPosition.getZ() + 0.5, new ItemStack(ModItems.SPIRIT_STONE.get()));
                drop.setDeltaMovement((server.random.nextDouble() - 0.5) * 0.25, 0.3, (server.random.nextDouble() - 0.5) * 0.25);
                server.addFreshEntity(drop);
            }
            server.sendParticles(ParticleTypes.END_ROD,
                    worldPosition.getX() + 0.5, worldPosition.getY() + 1, worldPosition.getZ() + 0.5,
                    80, 0.5, 0.6, 0.5, 0.08);
        }
        bankedEssence = 0;

        // Raiding another cultivator's cave is noticed by the world.
        if (owner != null && !owner.equals(breaker.getUUID())) {
            ServerPlayer victim = server.getServer().getPlayerList().getPlayer(owner);
            if (victim != null) {
                victim.sendSystemMessage(Component.literal(String.format(
                        "Your Cave Heaven at %d %d %d has been broken open by %s.",
                        worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(),
                        breaker.getGameProfile().getName()))
                        .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
            }
            breaker.sendSystemMessage(Component.literal(
                    "You break open another cultivator's cave. The qi it held disperses.")
                    .withStyle(ChatFormatting.GOLD));
            KarmaSystem.add(breaker, 4.0, "Taking another cultivator's ground is noticed.");
        }
    }

    // ---- tier upgrades ----
    //
    // Each upgrade costs spirit stones and beast king cores; tiers above 5 also cost nether
    // stars and require the holder to have reached a realm first.

    /** Realm required before this tier may be reached. Tiers up to 5 need none. */
    private int realmRequiredFor(int nextTier) {
        // Tier 6 needs realm 6, tier 7 needs realm 8 and tier 8 needs realm 10.
        return nextTier <= 5 ? 0 : 4 + (nextTier - 5) * 2;
    }

    /** Consume materials and deepen the cave. Checks the holder's realm first. */
    public boolean upgrade(ServerPlayer player) {
        if (tier >= MAX_TIER) {
            player.displayClientMessage(Component.literal("This cave is as deep as it can be made.")
                    .withStyle(ChatFormatting.GRAY), true);
            return false;
        }
        // Realm gate: tier 6+ answers to a realm the holder must have reached.
        int needRealm = realmRequiredFor(tier + 1);
        CultivatorData cultivator = player.getData(ModAttachments.CULTIVATOR);
        if (cultivator.getRealm() < needRealm) {
            player.displayClientMessage(Component.literal(String.format(
                    "A cave cannot be deeper than the one who holds it. Tier %d needs %s.",
                    tier + 1, RealmManager.displayName(needRealm)))
                    .withStyle(ChatFormatting.GRAY), true);
            return false;
        }
        // On blessed ground deepening costs 25% less.
        double discount = onBlessedGround() ? 0.75 : 1.0;
        // Costs come from the current tier. Going from 3 to 4 costs 24 stones and 3 cores, and on
        // blessed ground that becomes ceil(18) = 18 stones and ceil(2.25) = 3 cores. Going from 6
        // to 7 costs 144 stones, 18 cores and 2 nether stars. Stars get no discount.
        int stones = (int) Math.ceil((tier <= 5 ? 8 * tier : 24 * tier) * discount);
        int cores = (int) Math.ceil((tier <= 5 ? tier : 3 * tier) * discount);
        int stars = tier <= 5 ? 0 : 2 * (tier - 5);
        // Every amount is checked before any is taken, so a failed deepening costs nothing.
        boolean paid = has(player, ModItems.SPIRIT_STONE.get(), stones)
                && has(player, ModItems.BEAST_KING_CORE.get(), cores)
                && (stars == 0 || has(player, Items.NETHER_STAR, stars))
                && consume(player, ModItems.SPIRIT_STONE.get(), stones)
                && consume(player, ModItems.BEAST_KING_CORE.get(), cores)
                && (stars == 0 || consume(player, Items.NETHER_STAR, stars));
        if (!paid) {
            player.displayClientMessage(Component.literal(String.format(
                    "Deepening to tier %d needs %d Spirit Stones, %d Beast King Cores%s.",
                    tier + 1, stones, cores,
                    stars > 0 ? " and " + stars + " Nether Stars" : ""))
                    .withStyle(ChatFormatting.GRAY), true);
            return false;
        }
        tier++;
        setChanged();
        if (level != null) {
            // The tracker gets the new tier so the region's radius and qi grow at once.
            CaveHeavenTracker.add(level, worldPosition, tier);
            ((ServerLevel) level).sendParticles(ParticleTypes.END_ROD,
                    worldPosition.getX() + 0.5, worldPosition.getY() + 1, worldPosition.getZ() + 0.5,
                    120, 1.0, 0.8, 1.0, 0.05);
            level.playSound(null, worldPosition, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.2f, 0.9f);
        }
        player.sendSystemMessage(Component.literal(String.format(
                "The cave deepens to tier %d. Radius %d, qi +%.2f.", tier, radius(), qiBonus()))
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        return true;
    }

    /** Creative players have whatever is asked; otherwise the player's stacks of the item are counted. */
    private boolean has(ServerPlayer player, Item item, int amount) {
        if (player.isCreative()) return true;
        int have = 0;
        // Only the main inventory list is counted, so armour and offhand slots are ignored.
        for (ItemStack s : player.getInventory().items) if (s.is(item)) have += s.getCount();
        return have >= amount;
    }

    private boolean consume(ServerPlayer player, Item item, int amount) {
        if (player.isCreative()) return true;
        if (!has(player, item, amount)) return false;
        int left = amount;
        // Stacks are drained in slot order until the amount is taken. has has already confirmed
        // enough is present.
        for (ItemStack s : player.getInventory().items) {
            if (left <= 0) break;
            if (!s.is(item)) continue;
            int take = Math.min(left, s.getCount());
            s.shrink(take);
            left -= take;
        }
        return true;
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key reads as 0, so it is raised to the minimum tier of 1.
        tier = Math.max(1, tag.getInt("Tier"));
        age = tag.getLong("Age");
        calamityActive = tag.getBoolean("Calamity");
        calamityEndsAt = tag.getLong("CalamityEnds");
        bankedEssence = tag.getDouble("Banked");
        herbTimer = tag.getInt("HerbTimer");
        ownerName = tag.getString("OwnerName");
        // Owner is only set when stored, so unclaimed anchors stay null after loading.
        if (tag.hasUUID("Owner")) owner = tag.getUUID("Owner");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("Tier", tier);
        tag.putLong("Age", age);
        tag.putBoolean("Calamity", calamityActive);
        tag.putLong("CalamityEnds", calamityEndsAt);
        tag.putDouble("Banked", bankedEssence);
        tag.putInt("HerbTimer", herbTimer);
        tag.putString("OwnerName", ownerName);
        // Owner is written only when set, which matches the hasUUID check in loadAdditional.
        if (owner != null) tag.putUUID("Owner", owner);
    }
}
