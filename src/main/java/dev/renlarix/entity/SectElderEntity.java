/*
 * Defines a persistent, non-hostile trader whose stock is a list of offers rolled from the data
 * managers for its tier of 1 to 5. Stock is rolled lazily, when setTier meets an empty list or
 * when a player interacts, from a seed built from the UUID and tier, so the same elder and tier
 * give the same list while the manager lists keep their order. Tier and offers are saved to and
 * read back from NBT, and a server-side click hands player and elder to SectElderTrading, which
 * removes offers as they are bought. Player hits add karma, and the display name follows the tier.
 */
package dev.renlarix.entity;

import dev.renlarix.cultivation.KarmaSystem;
import dev.renlarix.data.PillManager;
import dev.renlarix.data.ScriptureManager;
import dev.renlarix.data.SpiritPlantManager;
import dev.renlarix.data.TechniqueManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * A tier-scaled trader: the elder of a fallen sect. Sells scriptures, arts,
 * spirit plants, purple gold rocks and pills for spirit stones. Never despawns.
 */
public class SectElderEntity extends PathfinderMob {

    /**
     * kind picks how SectElderTrading delivers the purchase (scripture, technique, plant, rock or
     * pill); id is a data-manager key and price is in spirit stones.
     */
    public record Offer(String kind, String id, int price) {}

    /**
     * Returned live by getOffers, so purchases remove entries from this very list; once empty it
     * is rolled again on the next interaction.
     */
    private List<Offer> offers = new ArrayList<>();
    private int tier = 1;

    public SectElderEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        setPersistenceRequired();
    }

    public static AttributeSupplier.Builder attributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 40.0)
                .add(Attributes.MOVEMENT_SPEED, 0.24)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6)
                .add(Attributes.FOLLOW_RANGE, 16.0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new WaterAvoidingRandomStrollGoal(this, 0.5, 0.6F));
        this.goalSelector.addGoal(2, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(3, new RandomLookAroundGoal(this));
    }

    public int getTier() { return tier; }
    public List<Offer> getOffers() { return offers; }

    public void setTier(int tier) {
        // Only a call that finds the stock empty rolls it, so changing the tier later keeps the
        // old offers.
        this.tier = Math.max(1, Math.min(5, tier));
        if (offers.isEmpty()) rollStock();
    }

    private void rollStock() {
        // Seed XORs the UUID's high bits with tier * 31, e.g. 62 for tier 2; a fixed seed makes
        // the roll repeat for this elder and tier.
        var rng = new Random(getUUID().getMostSignificantBits() ^ (tier * 31L));
        this.offers = new ArrayList<>();

        // Cultivation methods whose ceiling fits this tier.
        List<String> methods = new ArrayList<>();
        for (var id : ScriptureManager.ids()) {
            var s = ScriptureManager.get(id.toString());
            // Ceiling limit is 2 + 2 * tier: tier 1 allows methods up to realm 4, tier 5 up to 12.
            // At most one scripture is offered.
            if (s != null && s.maxRealm() <= 2 + tier * 2) methods.add(id.toString());
        }
        if (!methods.isEmpty())
            offers.add(new Offer("scripture", methods.get(rng.nextInt(methods.size())),
                    18 + tier * 22 + rng.nextInt(10)));

        List<String> arts = new ArrayList<>();
        for (var id : TechniqueManager.ids()) {
            var t = TechniqueManager.get(id.toString());
            if (t != null && t.minRealm() <= tier + 1) arts.add(id.toString());
        }
        // The bound 2 + rng.nextInt(2) is evaluated again on each pass with a fresh draw, and
        // picks are with replacement, so the same art can appear twice.
        for (int i = 0; i < 2 + rng.nextInt(2) && !arts.isEmpty(); i++)
            offers.add(new Offer("technique", arts.get(rng.nextInt(arts.size())),
                    10 + tier * 9 + rng.nextInt(8)));

        List<String> plants = new ArrayList<>();
        for (var e : SpiritPlantManager.sorted())
            if (e.getValue().grade() <= tier + 1) plants.add(e.getKey().toString());
        for (int i = 0; i < 1 + rng.nextInt(2) && !plants.isEmpty(); i++)
            offers.add(new Offer("plant", plants.get(rng.nextInt(plants.size())),
                    2 + tier * 2 + rng.nextInt(4)));

        // Two to five rock offers, each priced 9 to 13 regardless of tier.
        int rocks = 2 + rng.nextInt(4);
        for (int i = 0; i < rocks; i++)
            offers.add(new Offer("rock", "purple_gold_rock", 9 + rng.nextInt(5)));

        // Sometimes a pill as well.
        List<String> pills = new ArrayList<>();
        for (var e : PillManager.sorted())
            if (e.getValue().grade() <= tier) pills.add(e.getKey().toString());
        // nextBoolean is drawn only when pills exist, then adds the pill offer half the time.
        if (!pills.isEmpty() && rng.nextBoolean())
            offers.add(new Offer("pill", pills.get(rng.nextInt(pills.size())),
                    8 + tier * 7 + rng.nextInt(6)));
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // The client only reports success; stock and screen work happen on the server.
        if (level().isClientSide) return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer sp) {
            // Covers an elder never given a tier and one that was bought out; the latter rolls
            // with the same seed and so gets the same offers again.
            if (offers.isEmpty()) rollStock();
            SectElderTrading.open(sp, this);
            // CONSUME ends the interaction after the offers packet has been sent.
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Adds 3.0 karma to any server player who hits, before super.hurt decides if damage lands,
        // so blocked or zero-damage hits still count.
        if (source.getEntity() instanceof ServerPlayer killer && !level().isClientSide) {
            KarmaSystem.add(killer, 3.0,
                    "Striking someone who offered you a method is remembered.");
        }
        return super.hurt(source, amount);
    }

    @Override
    public Component getName() {
        // Tier 5, and any value outside 1..4 such as the 0 read from a tag without Tier, takes the
        // default name.
        String tag = switch (tier) {
            case 1 -> "Sect Remnant";
            case 2 -> "Sect Disciple";
            case 3 -> "Sect Elder";
            case 4 -> "Sect Patriarch";
            default -> "Last of the Hall";
        };
        return Component.literal(tag);
    }

    // ---------- Persistence ---------- //

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Tier", tier);
        // Offers are written in list order as compounds with Kind, Id and Price, so indices used
        // by buy survive a reload.
        ListTag list = new ListTag();
        for (Offer o : offers) {
            CompoundTag t = new CompoundTag();
            t.putString("Kind", o.kind());
            t.putString("Id", o.id());
            t.putInt("Price", o.price());
            list.add(t);
        }
        tag.put("Offers", list);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Read as is, without setTier's clamping or rolling; getInt yields 0 when the key is
        // absent.
        tier = tag.getInt("Tier");
        offers = new ArrayList<>();
        // 10 is the NBT compound type id; getList gives an empty list when the stored list holds
        // another type.
        ListTag list = tag.getList("Offers", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            offers.add(new Offer(t.getString("Kind"), t.getString("Id"), t.getInt("Price")));
        }
    }

    @Override
    public boolean removeWhenFarAway(double distance) { return false; }

    @Override
    protected boolean shouldDespawnInPeaceful() { return false; }

    @Override
    public boolean canBeLeashed() { return false; }
}
