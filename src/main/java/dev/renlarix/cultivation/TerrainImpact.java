package dev.renlarix.cultivation;

import dev.renlarix.ModConfigs;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.TechniqueDefinition;
import dev.renlarix.world.QiDepletion;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * <b>Terrain-shattering techniques.</b> When a strike lands on solid ground,
 * it reshapes the ground itself. The shape of the gouge is driven by the
 * technique's {@code path} and category, its size by the technique's grade and
 * the caster's realm, so it ranges from a small scar to a long furrow or a
 * deep crater.
 *
 * <p>Block breaking skips unbreakable, block-entity and wither-immune blocks,
 * caps total block operations per shape, and is gated by
 * {@link ModConfigs#TERRAIN_DAMAGE} and {@code mobGriefing}.</p>
 */
public final class TerrainImpact {

    private TerrainImpact() {}

    // The base cap per hit (raised with realm via capFor).
    public static final int HARD_CAP = 2200;
    /**
     * Shared static state: onImpact rewrites this before every shape call, and each shape copies
     * it into a local budget. Two overlapping impacts would share the last value written.
     */
    private static int cap = HARD_CAP;

    /** Block-operation budget scaled by the caster's realm. */
    public static int capFor(int realm) {
        // Thresholds are checked from the highest realm down, so the first match wins; realm 4 and
        // below, including negative realms, keep HARD_CAP.
        if (realm >= 13) return 60000;
        if (realm >= 11) return 32000;
        if (realm >= 9) return 16000;
        if (realm >= 7) return 8000;
        if (realm >= 5) return 4000;
        return HARD_CAP;
    }

    /** Base gouge radius (blocks) per grade. */
    private static double radiusFor(String grade) {
        return switch (grade) {
            case "immortal" -> 7.0;
            case "emperor" -> 5.0;
            case "king" -> 3.5;
            case "heaven" -> 2.4;
            case "earth" -> 1.6;
            default -> 1.0;
        };
    }

    /** Base gouge depth (blocks) per grade. */
    private static int depthFor(String grade) {
        return switch (grade) {
            case "immortal" -> 9;
            case "emperor" -> 6;
            case "king" -> 4;
            case "heaven" -> 3;
            default -> 2;
        };
    }

    /**
     * Carve into the terrain where a strike hit, tracing from {@code from} along
     * {@code direction} up to the technique's range. {@code direction} shapes the furrow.
     */
    public static void onImpact(ServerPlayer caster, TechniqueDefinition def, Vec3 from, Vec3 direction) {
        // Both the config switch and the mobGriefing rule must be on; either one off stops all
        // terrain change, sound and knock-back below.
        if (!ModConfigs.TERRAIN_DAMAGE.get()) {
            return;
        }
        ServerLevel level = caster.serverLevel();
        if (!level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)) {
            return;
        }
        // normalize() on a zero vector yields zero, so end equals from and the clip finds no
        // block, which returns early.
        Vec3 end = from.add(direction.normalize().scale(def.range()));
        BlockHitResult hit = level.clip(new ClipContext(from, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, caster));
        if (hit.getType() != HitResult.Type.BLOCK) {
            return; // no block in range
        }
        BlockPos at = hit.getBlockPos();
        int realm = caster.getData(ModAttachments.CULTIVATOR).getRealm();
        // Power scales super-linearly with realm, up to 14× the base radius.
        double realmScale = switch (Math.min(14, Math.max(0, realm))) {
            case 0, 1, 2, 3 -> 1.0;
            case 4 -> 1.3;
            case 5 -> 1.7;
            case 6 -> 2.2;
            case 7 -> 2.9;
            case 8 -> 3.7;
            case 9 -> 4.8;
            case 10 -> 6.2;
            case 11 -> 7.8;
            case 12 -> 9.6;
            case 13 -> 11.8;
            default -> 14.0;
        };
        // This must run before any shape method, because they all read cap as their block budget.
        cap = capFor(realm); // raise the per-hit block budget with realm
        double radius = radiusFor(def.grade()) * realmScale * ModConfigs.TERRAIN_SCALE.get();
        // Depth is rounded up, so an earth-grade hit at realm 5 gets a depth of ceil(2 × 1.7) = 4.
        int depth = (int) Math.ceil(depthFor(def.grade()) * realmScale);

        // Cleave techniques of the top grades carve a vast straight chasm instead.
        if (def.modAt("cleave", 0) > 0
                && (def.grade().equals("immortal") || def.grade().equals("emperor"))) {
            cleave(level, at, direction, radius * 5.0, depth * 2);
            return;
        }

        switch (shapeFor(def)) {
            case "furrow" -> furrow(level, at, direction, radius, depth, def);
            case "crater" -> crater(level, at, radius, depth, def);
            case "disc" -> disc(level, at, radius * 1.4);
            default -> scar(level, at, Math.max(1.0, radius * 0.6));
        }
        // Small strikes drain no Qi, leave no aftermath and cause no collapse.
        if (radius >= 2.4) {
            QiDepletion.draw(level, at, radius * 260.0);
            // Element-specific leftovers scattered around the epicentre.
            aftermath(level, at, def, radius);
        }
        if (radius >= 2.4) {
            // Nearby unsupported blocks fall into the scar.
            collapse(level, at, radius, (int) (radius * 6.0));
        }
        impactFeedback(level, at, def, radius);
    }

    /**
     * The aftermath a heavy strike leaves around its epicentre: on air blocks
     * resting on solid ground, flame may set fire, frost/water lays snow,
     * wood/poison grows grass, and dark arts spread sculk veins.
     */
    private static void aftermath(ServerLevel level, BlockPos at, TechniqueDefinition def, double radius) {
        int r = (int) Math.ceil(radius);
        // The attempt count grows with radius (3 per block), and positions are random, so a spot
        // may be drawn twice; only a few attempts actually place a block.
        for (int i = 0; i < radius * 3.0; i++) {
            BlockPos p = at.offset(level.random.nextInt(2 * r + 1) - r, 0,
                    level.random.nextInt(2 * r + 1) - r);
            BlockState s = level.getBlockState(p);
            // Only air resting on a solid block is changed, so placements never replace terrain
            // and are never left floating.
            if (s.isAir() && level.getBlockState(p.below()).isSolid()) {
                switch (def.path()) {
                    case "frost", "water" -> { if (level.random.nextFloat() < 0.5f) level.setBlockAndUpdate(p, Blocks.SNOW.defaultBlockState()); }
                    case "flame" -> { if (level.random.nextFloat() < 0.4f) level.setBlockAndUpdate(p, Blocks.FIRE.defaultBlockState()); }
                    case "wood", "poison" -> { if (level.random.nextFloat() < 0.3f) level.setBlockAndUpdate(p, Blocks.SHORT_GRASS.defaultBlockState()); }
                    case "demon", "dark", "devour" -> { if (level.random.nextFloat() < 0.25f) level.setBlockAndUpdate(p, Blocks.SCULK_VEIN.defaultBlockState()); }
                    default -> { }
                }
            }
        }
    }

    /**
     * The sensory payload of a strike: block-dust of the block below, an
     * {@code EXPLOSION} pop, a boom whose volume grows and pitch deepens with
     * radius, and, from radius 3 up, a knock-back on nearby life.
     */
    private static void impactFeedback(ServerLevel level, BlockPos at, TechniqueDefinition def, double radius) {
        BlockState struck = level.getBlockState(at.below());
        if (!struck.isAir()) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, struck),
                    at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5,
                    (int) (20 + radius * 14), radius * 0.5, 0.4, radius * 0.5, 0.22);
        }
        level.sendParticles(ParticleTypes.EXPLOSION, at.getX() + 0.5, at.getY() + 1.0, at.getZ() + 0.5,
                (int) Math.max(1, radius / 2), radius * 0.4, 0.2, radius * 0.4, 0.0);
        // Louder + lower the bigger the hit. Volume capped.
        float volume = (float) Math.min(4.0, 0.8 + radius * 0.4);
        float pitch = (float) Math.max(0.4, 1.3 - radius * 0.1);
        level.playSound(null, at, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, volume, pitch);
        // The aftershock pushes whoever is caught nearby.
        if (radius >= 3.0) {
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, new AABB(at).inflate(radius))) {
                // An entity exactly at the block centre gives a zero offset, which normalizes to
                // zero and gets only the upward push.
                Vec3 away = e.position().subtract(Vec3.atCenterOf(at)).normalize();
                e.push(away.x * radius * 0.12, 0.35, away.z * radius * 0.12);
                // hurtMarked tells the server to send the new velocity to the client; without it a
                // pushed player would not see the knock-back.
                e.hurtMarked = true;
            }
        }
    }

    /** The scar silhouette, derived from the technique's category and path. */
    private static String shapeFor(TechniqueDefinition def) {
        // The domain category takes priority over path, so a domain of any path flattens a disc.
        if (def.category().equals("domain")) return "disc"; // domains flatten a field
        // Blades carve a thin furrow; blunt/elemental arts gouge a crater;
        // other mortal strikes only nick.
        return switch (def.path()) {
            case "sword", "wind", "moon", "frost" -> "furrow";
            case "earth", "strength", "body", "battle", "flame" -> "crater";
            // Only the mortal grade falls back to a scar; any other grade with an unlisted path
            // makes a crater.
            default -> def.grade().equals("mortal") ? "scar" : "crater";
        };
    }

    /** Slice a vast straight chasm in the attack direction. */
    private static void cleave(ServerLevel level, BlockPos at, Vec3 direction, double reach, int height) {
        Vec3 dir = new Vec3(direction.x, 0, direction.z).normalize();
        // A vertical direction has almost no horizontal part, so it falls back to +X and the shape
        // still has a heading.
        if (dir.lengthSqr() < 1.0E-2) dir = new Vec3(1, 0, 0);
        Vec3 side = new Vec3(-dir.z, 0, dir.x);
        int budget = cap;
        for (int t = 0; t <= reach && budget > 0; t++) {
            // A tapering chasm: wide and tall near the impact, narrowing with distance.
            double falloff = 1.0 - (t / (reach + 1.0));
            // halfWidth never exceeds 1, so the chasm is at most three blocks wide while it runs
            // reach blocks long.
            int halfWidth = (int) Math.max(0, 1.5 * falloff);
            // Even at the far end the chasm still cuts two blocks up and two down.
            int up = (int) Math.max(2, height * falloff);
            int down = (int) Math.max(2, height * 0.6 * falloff);
            for (int w = -halfWidth; w <= halfWidth && budget > 0; w++) {
                for (int y = -down; y <= up && budget > 0; y++) {
                    BlockPos p = BlockPos.containing(at.getX() + dir.x * t + side.x * w, at.getY() + y,
                            at.getZ() + dir.z * t + side.z * w);
                    BlockState s = level.getBlockState(p);
                    // Fluid-holding blocks never reach breakAt. Only plain water or lava source
                    // blocks are cleared; other fluid-holding blocks are left as they are.
                    if (!s.getFluidState().isEmpty()) {
                        // Water and lava in the chasm's path are cleared.
                        if (level.getBlockState(p).is(Blocks.WATER) || level.getBlockState(p).is(Blocks.LAVA)) {
                            level.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
                            budget--;
                        }
                    } else if (breakAt(level, p)) budget--;
                }
            }
        }
    }

    /** A long, shallow gouge in the attack direction. */
    private static void furrow(ServerLevel level, BlockPos at, Vec3 direction, double radius, int depth,
                               TechniqueDefinition def) {
        Vec3 dir = new Vec3(direction.x, 0, direction.z).normalize();
        if (dir.lengthSqr() < 1.0E-2) dir = new Vec3(1, 0, 0);
        Vec3 side = new Vec3(-dir.z, 0, dir.x); // perpendicular, flat
        int length = (int) (radius * 4.0);
        int budget = cap;
        // The furrow starts a third of its length behind the impact, so it also reaches back
        // toward the caster.
        for (int t = -length / 3; t <= length && budget > 0; t++) {
            // Taper is 1 at the impact and drops toward 0 at both ends; the +1 keeps it above zero
            // at t = length.
            double taper = 1.0 - (Math.abs(t) / (double) (length + 1)); // shallow at the ends
            int cutDepth = (int) Math.max(1, depth * taper);
            int width = (int) Math.max(0, radius * 0.5 * taper);
            for (int w = -width; w <= width && budget > 0; w++) {
                for (int dy = 0; dy < cutDepth && budget > 0; dy++) {
                    BlockPos p = BlockPos.containing(at.getX() + dir.x * t + side.x * w, at.getY() - dy,
                            at.getZ() + dir.z * t + side.z * w);
                    if (breakAt(level, p)) {
                        budget--;
                        // Residue is only placed when the lowest block of the column was actually
                        // broken; a gap from breakAt there leaves no residue.
                        if (dy == cutDepth - 1) dress(level, p.below(), def); // residue on the cut floor
                    }
                }
            }
        }
    }

    /** A bowl scar at the impact point — depth falls off with horizontal distance. */
    private static void crater(ServerLevel level, BlockPos at, double radius, int depth, TechniqueDefinition def) {
        int r = (int) Math.ceil(radius);
        int budget = cap;
        for (int dx = -r; dx <= r && budget > 0; dx++) {
            for (int dz = -r; dz <= r && budget > 0; dz++) {
                for (int dy = 0; dy < depth && budget > 0; dy++) {
                    double dist = Math.sqrt(dx * dx + dz * dz);
                    // The distance test sits inside the depth loop, so corner columns outside the
                    // radius are checked again for every dy.
                    if (dist > radius) continue;
                    // Depth falls linearly with distance: at half the radius only half the depth
                    // may be cut.
                    double allowed = depth * (1.0 - (dist / radius));
                    if (dy > allowed) continue;
                    BlockPos p = at.offset(dx, -dy, dz);
                    if (breakAt(level, p)) {
                        budget--;
                        // The deepest floor of the bowl takes on the art's residue.
                        if (dy >= allowed - 1.0) dress(level, p.below(), def);
                    }
                }
            }
        }
    }

    /** A flat disc clearing replaceable blocks, leaves and flowers — domains. */
    private static void disc(ServerLevel level, BlockPos at, double radius) {
        int r = (int) Math.ceil(radius);
        int budget = cap;
        for (int dx = -r; dx <= r && budget > 0; dx++) {
            for (int dz = -r; dz <= r && budget > 0; dz++) {
                if (dx * dx + dz * dz > radius * radius) continue;
                for (int dy = 0; dy <= 1 && budget > 0; dy++) {
                    BlockPos p = at.offset(dx, dy, dz);
                    BlockState s = level.getBlockState(p);
                    // Only replaceable blocks, leaves and flowers are cleared, so a domain removes
                    // plants but never digs into the ground.
                    if (s.is(BlockTags.REPLACEABLE) || s.is(BlockTags.LEAVES) || s.is(BlockTags.FLOWERS)) {
                        if (breakAt(level, p)) budget--;
                    }
                }
            }
        }
    }

    /** A shallow single-layer scar (mortal nick). */
    private static void scar(ServerLevel level, BlockPos at, double radius) {
        int r = (int) Math.ceil(radius);
        int budget = cap;
        for (int dx = -r; dx <= r && budget > 0; dx++) {
            for (int dz = -r; dz <= r && budget > 0; dz++) {
                if (dx * dx + dz * dz > radius * radius) continue;
                if (breakAt(level, at.offset(dx, 0, dz))) budget--;
            }
        }
    }

    /**
     * The rubble of a strong strike. Up to {@code budget} random blocks within
     * a few blocks above the impact that have air beneath them drop as
     * {@link FallingBlockEntity}s, so the broken ground visibly collapses.
     * Skips air, block entities and unbreakable blocks.
     */
    private static void collapse(ServerLevel level, BlockPos at, double radius, int budget) {
        int r = (int) Math.ceil(radius);
        int dropped = 0;
        // Attempts are limited to three times the budget, so the loop ends even when few blocks
        // qualify.
        for (int tries = 0; tries < budget * 3 && dropped < budget; tries++) {
            int dx = level.random.nextInt(2 * r + 1) - r;
            int dz = level.random.nextInt(2 * r + 1) - r;
            // Offsets run from 0 to 5 blocks above the impact, never below it.
            int dy = level.random.nextInt(6); // within a few blocks above
            BlockPos p = at.offset(dx, dy, dz);
            BlockState s = level.getBlockState(p);
            if (s.isAir() || s.hasBlockEntity() || s.getDestroySpeed(level, p) < 0f) continue;
            // Only let it fall if there's open space beneath to fall into.
            if (!level.getBlockState(p.below()).isAir()) continue;
            FallingBlockEntity.fall(level, p, s);
            dropped++;
        }
    }

    /**
     * The residue block a broken floor takes on, unique to the technique's
     * element: magma or blackstone from flame, packed or blue ice from
     * frost/water, moss from wood/poison, cobblestone from earth/strength, and
     * so on. Returns null for paths that leave no residue.
     */
    private static BlockState residueFor(String path, BlockState original, ServerLevel level) {
        return switch (path) {
            case "flame" -> level.random.nextFloat() < 0.3f ? Blocks.MAGMA_BLOCK.defaultBlockState()
                    : Blocks.BLACKSTONE.defaultBlockState();
            case "frost", "water" -> level.random.nextFloat() < 0.45f ? Blocks.PACKED_ICE.defaultBlockState()
                    : Blocks.BLUE_ICE.defaultBlockState();
            case "lightning" -> Blocks.TUFF.defaultBlockState();
            case "blood", "slaughter" -> Blocks.CRIMSON_NYLIUM.defaultBlockState();
            case "demon", "dark", "devour" -> Blocks.SCULK.defaultBlockState();
            case "wood", "poison" -> Blocks.MOSS_BLOCK.defaultBlockState();
            case "earth", "strength" -> Blocks.COBBLESTONE.defaultBlockState();
            case "star", "space" -> Blocks.OBSIDIAN.defaultBlockState();
            default -> null; // no residue
        };
    }

    /** Dress a broken floor block with a chance of element residue. */
    private static void dress(ServerLevel level, BlockPos pos, TechniqueDefinition def) {
        // Only 35% of calls go on to place residue.
        if (level.random.nextFloat() > 0.35f) return; // mostly left clean
        BlockState below = level.getBlockState(pos);
        if (below.isAir() || below.hasBlockEntity() || below.getDestroySpeed(level, pos) < 0f) return;
        BlockState residue = residueFor(def.path(), below, level);
        if (residue != null) level.setBlock(pos, residue, 3);
    }

    /** Safe single-block destruction. Returns true iff something was broken. */
    private static boolean breakAt(ServerLevel level, BlockPos pos) {
        BlockState s = level.getBlockState(pos);
        if (s.isAir()) return false;
        if (s.getDestroySpeed(level, pos) < 0f) return false; // unbreakable blocks
        if (s.hasBlockEntity()) return false; // never crush block entities
        if (s.is(BlockTags.WITHER_IMMUNE)) return false;
        // 12% of breakable blocks are kept on purpose, so cuts are ragged; those kept blocks do
        // not use up the budget.
        if (level.random.nextFloat() < 0.12f) return false; // rubble gaps, not a clean cut
        // Flag 3 updates neighbours and sends the change to clients; setting air directly means no
        // item drops.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3); // removed without drops
        return true;
    }
}
