package dev.renlarix.world;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/**
 * DEPLETION, because ground you have fed from for a long time is not the ground you woke in.
 *
 * <p>Drawing on a chunk thins its qi, up to a cap, and the chunk slowly recovers when left alone.
 *
 * <p>State is kept by dimension and by chunk. Held in memory only; after a restart every chunk
 * reads as fully recovered.
 */
public final class QiDepletion {

    private QiDepletion() {}

    /**
     * The amount is stored as of lastTouched. Recovery is worked out lazily when the amount is
     * read, not ticked.
     */
    private record Drain(double amount, long lastTouched) {}

    /** dimension id -> chunk key -> drain. */
    private static final Map<String, Map<Long, Drain>> BY_DIMENSION = new ConcurrentHashMap<>();

    /** The most a chunk can be drained. */
    public static final double MAX_DEPLETION = 0.34;
    /**
     * Drawing outpaces recovery by only 0.00006 a tick at intensity 1. Reaching the 0.34 cap takes
     * about 5,700 ticks of continuous drawing.
     */
    public static final double DRAW_PER_TICK = 0.00022;
    public static final double RECOVERY_PER_TICK = 0.00016;

    /** Draws from the chunk at {@code pos}, scaled by {@code intensity}, capped at MAX_DEPLETION. */
    public static void draw(Level level, BlockPos pos, double intensity) {
        var chunks = BY_DIMENSION.computeIfAbsent(
                level.dimension().location().toString(), d -> new ConcurrentHashMap<>());
        long key = ChunkPos.asLong(pos);
        long now = level.getGameTime();
        Drain current = chunks.get(key);
        // Recovery is applied before adding, so a chunk left alone for a while starts lower.
        double amount = current == null ? 0.0 : recovered(current, now);
        amount = Math.min(MAX_DEPLETION, amount + DRAW_PER_TICK * intensity);
        chunks.put(key, new Drain(amount, now));
    }

    /** 0..MAX_DEPLETION, already allowing for recovery since it was last touched. In the caller's dimension. */
    public static double at(Level level, BlockPos pos) {
        Map<Long, Drain> chunks = BY_DIMENSION.get(level.dimension().location().toString());
        // A dimension never drawn from reads as undepleted without creating a map.
        if (chunks == null) return 0;
        Drain drain = chunks.get(ChunkPos.asLong(pos));
        if (drain == null) return 0;
        double amount = recovered(drain, level.getGameTime());
        // A read can delete an entry. Tiny leftovers are dropped so the map does not keep
        // recovered chunks.
        if (amount <= 0.0001) { // fully recovered, forget it
            chunks.remove(ChunkPos.asLong(pos));
            return 0;
        }
        return amount;
    }

    private static double recovered(Drain drain, long now) {
        // Clamping guards against game time moving backwards, which would otherwise add depletion.
        long elapsed = Math.max(0, now - drain.lastTouched());
        return Math.max(0.0, drain.amount() - elapsed * RECOVERY_PER_TICK);
    }

    /** A line for the cultivator, or empty when the drain is slight. */
    public static String describe(double depletion) {
        if (depletion >= 0.28) return "This ground is drained. Little is left here.";
        if (depletion >= 0.15) return "The qi here is thinner than it was.";
        if (depletion >= 0.05) return "Lightly drawn upon.";
        return "";
    }

    public static void clear() {
        BY_DIMENSION.clear();
    }
}
