package dev.renlarix.world;

import dev.renlarix.ModConfigs;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * Spirit beasts: living mobs in dense qi have a chance of being spirit-touched
 * and raised to a realm. A higher-realm beast is larger, tougher and hits far
 * harder, and takes on the qi aspect of the ground it stands on. A rarer strain
 * among hostile mobs is a Beast King, stronger and larger still.
 */
public final class BeastScaling {
    private BeastScaling() {
    }

    private static final String TAG_REALM = "sf_beast_realm";
    private static final String TAG_KING = "sf_beast_king";
    private static final String TAG_SPIRIT = "sf_spirit_beast";
    private static final String TAG_CHECKED = "sf_beast_checked";
    private static final String TAG_ASPECT = "sf_beast_aspect";

    private static net.minecraft.resources.ResourceLocation id(String path) {
        return net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("sundered_firmament", path);
    }

    private static final net.minecraft.resources.ResourceLocation HP = id("beast_health");
    private static final net.minecraft.resources.ResourceLocation DMG = id("beast_damage");
    private static final net.minecraft.resources.ResourceLocation SIZE = id("beast_scale");
    private static final net.minecraft.resources.ResourceLocation ARMOR = id("beast_armor");
    private static final net.minecraft.resources.ResourceLocation KB = id("beast_knockback");

    /** Tag holding the game time of the beast's last glimpse. */
    private static final String SEEN = "SfGlimpsed";

    /**
     * A beast with a realm only reveals itself SOMETIMES: on a cooldown it
     * flickers into a brief glow.
     */
    public static void glimpse(LivingEntity beast, long now) {
        CompoundTag data = beast.getPersistentData();
        if (!data.contains(TAG_REALM)) return;
        long last = data.getLong(SEEN);
        // Zero means never seen, so the first call always glows. After that the beast shows at
        // most once every 12,000 ticks.
        if (last != 0 && now - last < 12_000) return; // shows itself rarely
        data.putLong(SEEN, now);
        // It lets you look: a brief glow.
        beast.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.GLOWING, 300, 0, false, false));
    }

    /** Roll once per living mob whether it becomes a spirit beast. */
    public static void evaluate(LivingEntity beast) {
        CompoundTag data = beast.getPersistentData();
        // The checked flag is set before any roll, so a beast that fails the spirit roll is never
        // rolled again, even if it moves to richer ground.
        if (data.getBoolean(TAG_CHECKED)) return;
        data.putBoolean(TAG_CHECKED, true); // decide exactly once

        Level level = beast.level();
        float qi = QiDensity.at(level, beast.blockPosition());
        // A nearby spirit vein adds to the richness, raising both the odds and the realm.
        float vein = SpiritVeinTracker.bonusAt(level, beast.blockPosition());
        // Vein bonus counts at 80 percent; for example qi 0.5 and vein 1.0 give richness 1.3.
        double richness = qi + vein * 0.8;
        RandomSource rng = beast.getRandom();
        // Spiritual beasts are uncommon everywhere; richer qi raises the odds a
        // little, and the region scales the whole thing.
        double spiritChance = (ModConfigs.SPIRIT_BEAST_CHANCE.get()
                + richness * 0.055) * dev.renlarix.world.RegionTraits.spiritBeastMultiplier(level);
        // spiritChance can exceed 1, in which case every roll passes; a negative value means no
        // roll passes.
        if (rng.nextDouble() > spiritChance) return;

        // Realm starts at 2; richer ground pushes it higher, capped at 6.
        int realm = 2;
        // Each roll can add one realm, with falling odds. At richness 1.0 or more the first roll
        // always passes, so realm is at least 3. The clamp keeps it within 2 to 6.
        if (rng.nextDouble() < richness) realm++;
        if (rng.nextDouble() < richness * 0.55) realm++;
        if (rng.nextDouble() < richness * 0.25) realm++;
        realm = Math.max(2, Math.min(6, realm));

        // Rarely, a hostile beast is a King.
        boolean king = (beast instanceof Monster) && rng.nextDouble() < 0.07 + richness * 0.05;

        data.putBoolean(TAG_SPIRIT, true);
        data.putInt(TAG_REALM, realm);
        data.putBoolean(TAG_KING, king);

        // The beast takes the qi aspect of its ground.
        String aspect = QiAspect.at(level, beast.blockPosition());
        data.putString(TAG_ASPECT, aspect);

        // Order matters: applyPower reads max health before the aspect bonus, and the deathly
        // aspect then adds 35 percent of the already scaled health.
        applyPower(beast, realm, king);
        dress(beast, realm, king);
        applyAspect(beast, aspect, realm);
    }

    /** Health, damage, armour, knockback resistance and size scale with realm; Kings extra. */
    private static void applyPower(LivingEntity beast, int realm, boolean king) {
        // Realm 2 gives 1.75, realm 6 about 16.4; a King doubles it again 2.4 times. The bonus
        // added is (power - 1) times the current value, so the total comes out at power times it.
        double power = Math.pow(1.75, realm - 1) * (king ? 2.4 : 1.0);

        // Each bonus uses a fixed modifier id and addMod removes the old one first, so re-applying
        // replaces it instead of stacking. Health scales from current max health, which includes
        // any modifiers already present.
        addMod(beast, Attributes.MAX_HEALTH, HP, beast.getMaxHealth() * (power - 1.0));
        addMod(beast, Attributes.ATTACK_DAMAGE, DMG, baseDamage(beast) * (power - 1.0));
        // Toughness: realm-built hide and extra for kings.
        addMod(beast, Attributes.ARMOR, ARMOR, Math.min(12.0, realm * 1.6 + (king ? 4 : 0)));
        addMod(beast, Attributes.KNOCKBACK_RESISTANCE, KB, Math.min(0.8, realm * 0.1 + (king ? 0.2 : 0.0)));
        // Large base + a little per realm — and Kings noticeably bigger.
        double scale = king ? 1.55 + realm * 0.09 : 1.12 + realm * 0.055;
        // SCALE is additive, so the modifier is the multiplier minus one; for example realm 4
        // non-King is 1.34, so it adds 0.34.
        addMod(beast, Attributes.SCALE, SIZE, scale - 1.0);
        // Refill to the new maximum; otherwise the beast would spawn at its old hit points.
        beast.setHealth(beast.getMaxHealth());
    }

    /** Plain-language read of a beast's tier, so the player knows what it is. */
    public static String strengthWord(int realm) {
        // Bands go up to realm 13 and above, beyond the 2 to 6 that evaluate gives, so realms
        // forced through markAsScaled or other callers still map to a word.
        if (realm <= 2) return "Weak";
        if (realm <= 4) return "Fierce";
        if (realm <= 6) return "Deadly";
        if (realm <= 9) return "Terrible";
        if (realm <= 12) return "Calamitous";
        return "World-Ending";
    }

    /**
     * Marks a spirit beast with a visible nameplate, so up close you can read
     * what you are facing. The name is coloured by realm; Kings are flagged in gold.
     */
    private static void dress(LivingEntity beast, int realm, boolean king) {
        String base = beast.getType().getDescription().getString();
        beast.setCustomName(Component.literal(
                (king ? "Beast King " : "Spirit ") + base + "  \u00a77[" + strengthWord(realm) + " \u00b7 r" + realm + "]").withStyle(
                king ? ChatFormatting.GOLD : realmColor(realm)));
        beast.setCustomNameVisible(true);

        if (beast instanceof Mob mob) {
            // Named spirit beasts are kept from despawning.
            mob.setPersistenceRequired();
        }
        // From realm 4 the beast is permanently faster, more so from realm 5.
        if (realm >= 4) {
            // An effect lasting Integer.MAX_VALUE ticks never runs out in practice. Amplifier 1 is
            // Speed II.
            beast.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED,
                    Integer.MAX_VALUE, realm >= 5 ? 1 : 0, false, false));
        }
    }

    /** Nameplate colour for a beast's realm. */
    private static ChatFormatting realmColor(int realm) {
        return switch (realm) {
            case 2 -> ChatFormatting.GREEN;
            case 3 -> ChatFormatting.AQUA;
            case 4 -> ChatFormatting.BLUE;
            case 5 -> ChatFormatting.LIGHT_PURPLE;
            default -> ChatFormatting.RED;
        };
    }

    /** Apply the beast's aspect as a lasting trait. */
    private static void applyAspect(LivingEntity beast, String aspect, int realm) {
        switch (aspect) {
            // Solar: it starts out not burning.
            case "solar" -> beast.setRemainingFireTicks(0);
            // Deathly: it is hard to end.
            case "deathly" -> {
                // Applied after applyPower, so 35 percent of the realm-scaled maximum is added.
                addMod(beast, Attributes.MAX_HEALTH, id("aspect_health"),
                        beast.getMaxHealth() * 0.35);
                beast.setHealth(beast.getMaxHealth());
            }
            // Adamant: its hide takes an edge well.
            case "adamant" -> addMod(beast, Attributes.ARMOR, id("aspect_armor"), 6.0);
            // Tempest: faster on its feet.
            case "tempest" -> addMod(beast, Attributes.MOVEMENT_SPEED, id("aspect_speed"), 0.06);
            // Verdant regenerates; Lunar goes unseen.
            case "verdant" -> beast.addEffect(new MobEffectInstance(
                    MobEffects.REGENERATION, Integer.MAX_VALUE, 0, false, false));
            case "lunar" -> beast.addEffect(new MobEffectInstance(
                    MobEffects.INVISIBILITY, Integer.MAX_VALUE, 0, false, false));
            default -> {
            }
        }
    }

    public static String aspectOf(LivingEntity beast) {
        // An empty tag, for a beast that was never evaluated, reads as neutral.
        String a = beast.getPersistentData().getString(TAG_ASPECT);
        return a.isEmpty() ? "neutral" : a;
    }

    /**
     * The beast gives off an aura: dust tinted to its aspect, or for a neutral
     * beast a particle chosen by realm. Kings give off more and larger particles.
     */
    public static void tickAura(LivingEntity beast) {
        if (!isSpirit(beast) || !(beast.level() instanceof net.minecraft.server.level.ServerLevel level)) return;
        // Runs only on game ticks that are multiples of 10, whichever tick the beast was loaded
        // on.
        if (level.getGameTime() % 10 != 0) return; // breathe every ~half-second
        int realm = realmOf(beast);
        String aspect = aspectOf(beast);

        net.minecraft.core.particles.ParticleOptions particle;
        if (!aspect.equals("neutral")) {
            int tint = QiAspect.tint(aspect);
            // Unpack a 0xRRGGBB int into 0 to 1 RGB channels.
            particle = new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(
                    ((tint >> 16) & 255) / 255f, ((tint >> 8) & 255) / 255f, (tint & 255) / 255f),
                    isKing(beast) ? 1.8f : 1.2f);
        } else {
            particle = isKing(beast)
                    ? net.minecraft.core.particles.ParticleTypes.SOUL_FIRE_FLAME
                    : (realm >= 5 ? net.minecraft.core.particles.ParticleTypes.END_ROD
                        : (realm >= 4 ? net.minecraft.core.particles.ParticleTypes.ENCHANT
                            : net.minecraft.core.particles.ParticleTypes.CRIT));
        }

        level.sendParticles(particle, beast.getX(), beast.getY() + beast.getBbHeight() * 0.6,
                beast.getZ(), isKing(beast) ? 4 : 2, beast.getBbWidth() * 0.5,
                beast.getBbHeight() * 0.35, beast.getBbWidth() * 0.5, 0.01);
    }

    // --- public accessors so other systems see spirit beasts ---

    public static boolean isSpirit(LivingEntity beast) {
        return beast.getPersistentData().getBoolean(TAG_SPIRIT);
    }

    public static int realmOf(LivingEntity beast) {
        return beast.getPersistentData().getInt(TAG_REALM);
    }

    public static boolean isKing(LivingEntity beast) {
        return beast.getPersistentData().getBoolean(TAG_KING);
    }

    // --- helpers ---

    private static double baseDamage(LivingEntity beast) {
        AttributeInstance a = beast.getAttribute(Attributes.ATTACK_DAMAGE);
        return a == null ? 2.0 : a.getBaseValue();
    }

    private static void addMod(LivingEntity beast, Holder<Attribute> attr,
                               net.minecraft.resources.ResourceLocation id, double value) {
        AttributeInstance inst = beast.getAttribute(attr);
        // A zero value adds nothing, but it also leaves any earlier modifier under the same id in
        // place.
        if (inst == null || value == 0.0) return;
        inst.removeModifier(id);
        inst.addPermanentModifier(new AttributeModifier(id, value, AttributeModifier.Operation.ADD_VALUE));
    }

    /** Force a realm and mark the beast as already evaluated. */
    public static void markAsScaled(LivingEntity beast, int realm) {
        CompoundTag data = beast.getPersistentData();
        // Marks the beast as checked without setting the spirit flag, so it never rolls; the aura
        // and other accessors keyed on isSpirit skip it while realmOf reports the forced realm.
        data.putBoolean(TAG_CHECKED, true);
        data.putInt(TAG_REALM, realm);
    }
}
