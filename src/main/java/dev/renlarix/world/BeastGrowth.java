package dev.renlarix.world;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Lifespan stages for ordinary wildlife, keyed to time lived. Each stage
 * scales the animal's health, damage and armour.
 */
public final class BeastGrowth {

    public static final String TAG_STAGE = "SfBeastStage";
    public static final String TAG_BORN = "SfBeastBorn";

    private BeastGrowth() {
    }

    public enum Stage {
        HATCHLING("Hatchling", 0.35f, 0.22f, "Newly out. It does not yet know what it is."),
        JUVENILE("Juvenile", 0.62f, 0.55f, "Growing into the shape it will keep."),
        ADULT("Adult", 1.00f, 1.00f, "What the stories are about."),
        ANCIENT("Ancient", 1.55f, 1.85f, "It has been here a very long time and it shows.");

        public final String label;
        /** Size multiplier. */
        public final float scale;
        /** Multiplier on health, damage and armour. */
        public final float power;
        public final String blurb;

        Stage(String label, float scale, float power, String blurb) {
            this.label = label;
            this.scale = scale;
            this.power = power;
            this.blurb = blurb;
        }

        /** 0..1 of the way to grown. */
        public float detail() {
            return switch (this) {
                case HATCHLING -> 0.35f;
                case JUVENILE -> 0.7f;
                default -> 1f;
            };
        }
    }

    /** In-game ticks lived at which an animal grows into each stage. */
    private static final long[] THRESHOLD = {0, 24000L, 60_000L, 120_000L};

    public static Stage of(LivingEntity beast) {
        CompoundTag data = beast.getPersistentData();
        if (!data.contains(TAG_BORN)) {
            data.putLong(TAG_BORN, beast.level().getGameTime());
        }
        // A forced stage outranks age. An out-of-range index is ignored and age decides instead.
        if (data.contains(TAG_STAGE)) {
            int i = data.getInt(TAG_STAGE);
            if (i >= 0 && i < Stage.values().length) return Stage.values()[i];
        }
        // Age is measured from the first time this animal was read or staged, not from its spawn;
        // an old save without the born tag starts again at HATCHLING.
        long lived = beast.level().getGameTime() - data.getLong(TAG_BORN);
        Stage s = Stage.HATCHLING;
        // Walk thresholds from highest down so the first one passed is the oldest stage reached.
        // THRESHOLD must stay in Stage order, one entry per stage; for example 70,000 ticks lived
        // gives JUVENILE, since it passes 60,000 but not 120,000.
        for (int i = THRESHOLD.length - 1; i >= 0; i--) {
            if (lived >= THRESHOLD[i]) {
                s = Stage.values()[i];
                break;
            }
        }
        return s;
    }

    /** Force a stage (and re-apply its body). */
    public static void set(LivingEntity beast, Stage stage) {
        beast.getPersistentData().putInt(TAG_STAGE, stage.ordinal());
        // Resets the birth time, so if the override tag is later removed, age counts from this
        // moment.
        beast.getPersistentData().putLong(TAG_BORN, beast.level().getGameTime());
        apply(beast, stage);
    }

    /** Rebuild an animal's body to a stage. Reversible from its recorded base stats. */
    public static void apply(LivingEntity beast, Stage stage) {
        AttributeInstance hp = beast.getAttribute(Attributes.MAX_HEALTH);
        AttributeInstance dmg = beast.getAttribute(Attributes.ATTACK_DAMAGE);
        AttributeInstance arm = beast.getAttribute(Attributes.ARMOR);

        // Base stats are captured once so repeated re-staging doesn't compound.
        CompoundTag base = beast.getPersistentData();
        // Only the first call records base stats. Later calls scale from the stored values, so
        // going ADULT to ANCIENT to ADULT returns to the same numbers. A missing attribute is
        // stored with a fallback value but never written back.
        if (!base.contains("SfBaseHealth")) {
            base.putDouble("SfBaseHealth", hp == null ? 20 : hp.getBaseValue());
            base.putDouble("SfBaseDamage", dmg == null ? 4 : dmg.getBaseValue());
            base.putDouble("SfBaseArmor", arm == null ? 0 : arm.getBaseValue());
        }
        if (hp != null) hp.setBaseValue(base.getDouble("SfBaseHealth") * stage.power);
        if (dmg != null) dmg.setBaseValue(base.getDouble("SfBaseDamage") * stage.power);
        if (arm != null) arm.setBaseValue(base.getDouble("SfBaseArmor") * stage.power);
        // Lowering max health does not lower current health, so clamp it here; raising it does not
        // heal.
        beast.setHealth(Math.min(beast.getHealth(), beast.getMaxHealth()));
    }

    /**
     * Re-apply growth when it crosses a stage boundary. Cheap; call sparsely.
     * Returns true if a stage change was applied this tick.
     */
    public static boolean tick(LivingEntity beast) {
        CompoundTag data = beast.getPersistentData();
        // A set() override freezes growth at that stage.
        if (data.contains(TAG_STAGE)) return false;
        // An out-of-range stored index is clamped. A missing one marks a fresh animal, so its
        // first tick always applies its current stage.
        Stage was = !data.contains("SfLastStage") ? null
                : Stage.values()[Math.min(Stage.values().length - 1, Math.max(0, data.getInt("SfLastStage")))];
        Stage now = of(beast);
        if (now == was) return false;
        // Record the stage before applying, so the next tick compares against it and re-applies
        // only on the next boundary.
        data.putInt("SfLastStage", now.ordinal());
        apply(beast, now);
        return true;
    }
}
