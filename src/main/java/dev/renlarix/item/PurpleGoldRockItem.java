/*
 * Implements a sealed rock whose contents are fixed by an integer seed stored on the stack, so the
 * same rock always rolls the same kind of find. Both use and appendHoverText pass the stack
 * through seedOf and then contentsOf, so the tooltip's reading on the client matches what cracking
 * the rock on the server yields. use does its real work only on the server: it reports the find,
 * grants items or a Gu, plays effects, consumes one rock outside creative and fires an advancement
 * trigger. The tooltip reveals more of the roll as the client's cached soul stage rises.
 */
package dev.renlarix.item;

import dev.renlarix.advancement.SfTriggers;
import dev.renlarix.client.ClientCultivationState;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.core.ModDataComponents;
import dev.renlarix.core.ModItems;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.GuDefinition;
import dev.renlarix.data.GuManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A sealed Purple Gold Rock.
 *
 * What's inside is fixed by a per-stack seed. How much of it the holder can sense in the tooltip
 * depends on an opened aperture and grows with soul stage:
 *
 *   • aperture closed or soul 0 — nothing at all.
 *   • soul 1 — only that it is heavy.
 *   • soul 2–3 — whether something worthwhile is inside.
 *   • soul 4+ — what exactly is inside.
 *
 * Cracking it open gives one weighted find plus a flavor line and costs one rock.
 */
public class PurpleGoldRockItem extends Item {

    public PurpleGoldRockItem(Properties properties) {
        super(properties);
    }

    /** What a rock can hide: the line the holder's sense reads, and its roll weight. */
    private enum Contents {
        /**
         * The weights sum to 100, so each weight is also a percent chance: a rock is empty 44% of
         * the time and holds a king core 1% of the time. The tooltip tiers compare against these
         * weights, so changing one can move a kind across the 8 and 12 thresholds used there.
         */
        NOTHING("cracked stone and dust", 44),
        STONES("a scattering of spirit stones", 30),
        PLANT("a spirit plant, pressed flat", 12),
        CORE("a beast core", 8),
        GU("something asleep", 5),
        KING_CORE("something that was once a king", 1);

        final String sense;
        final int weight;
        Contents(String sense, int weight) { this.sense = sense; this.weight = weight; }
    }

    /** Roll the rock's deal from its per-stack seed (soul-independent). */
    private static Contents contentsOf(long seed) {
        // A fresh generator seeded from the stack makes the result depend only on the seed, which
        // keeps the tooltip and the crack in agreement; the player's own random would give a
        // different answer on each call.
        RandomSource r = RandomSource.create(seed);
        int total = 0;
        for (Contents c : Contents.values()) total += c.weight;
        int roll = r.nextInt(total);
        // Walks the cumulative weights. With a roll of 80, subtracting 44 leaves 36, subtracting
        // 30 leaves 6, and subtracting 12 goes negative, so the result is PLANT. Because the roll
        // is always below the total, the loop returns before the fallback.
        for (Contents c : Contents.values()) { roll -= c.weight; if (roll < 0) return c; }
        return Contents.NOTHING;
    }

    private static long seedOf(ItemStack stack) {
        Integer s = stack.get(ModDataComponents.ROCK_SEED.get());
        // A stack without the seed component yields 0, so every such stack rolls the same
        // contents. Otherwise the int is widened and multiplied by a fixed 64-bit constant,
        // wrapping on overflow, before it seeds the generator.
        return s == null ? 0L : s.longValue() * 0x9E3779B97F4A7C15L;
    }

    /** A freshly sealed rock with a random seed. */
    public static ItemStack sealed(RandomSource random) {
        ItemStack stack = new ItemStack(ModItems.PURPLE_GOLD_ROCK.get());
        // nextInt(Integer.MAX_VALUE) keeps the stored seed between 0 and Integer.MAX_VALUE - 1.
        stack.set(ModDataComponents.ROCK_SEED.get(), random.nextInt(Integer.MAX_VALUE));
        return stack;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // On the client the call only reports success; the roll, the rewards and the consumption
        // happen in the server call.
        if (level.isClientSide) return InteractionResultHolder.success(stack);
        if (!(player instanceof ServerPlayer sp)) {
            return InteractionResultHolder.pass(stack);
        }
        ServerLevel server = sp.serverLevel();

        Contents contents = contentsOf(seedOf(stack));
        // The seed fixes only the kind of find. Quantities come from the player's random, so a
        // stone rock gives 2 to 8 spirit stones and a plant rock 1 or 2 plants, and the count can
        // differ between rocks with the same seed.
        RandomSource r = sp.getRandom();

        sp.sendSystemMessage(Component.literal("You crack the rock open.").withStyle(ChatFormatting.GRAY));

        List<ItemStack> drops = new ArrayList<>();
        switch (contents) {
            case NOTHING -> sp.sendSystemMessage(
                    Component.literal("  Stone. Only stone.").withStyle(ChatFormatting.DARK_GRAY));
            case STONES -> drops.add(new ItemStack(ModItems.SPIRIT_STONE.get(), 2 + r.nextInt(7)));
            case PLANT -> drops.add(new ItemStack(ModItems.SPIRIT_PLANT.get(), 1 + r.nextInt(2)));
            case CORE -> drops.add(new ItemStack(ModItems.BEAST_CORE_GREATER.get(), 1));
            case GU -> {
                // The Gu goes straight into the player's cultivator data instead of into the
                // drops. With no Gu registered, this branch grants nothing and prints no line, and
                // the rock is still consumed.
                List<ResourceLocation> ids = new ArrayList<>(GuManager.ids());
                if (!ids.isEmpty()) {
                    String guId = ids.get(r.nextInt(ids.size())).toString();
                    sp.getData(ModAttachments.CULTIVATOR).addGu(guId);
                    GuDefinition gu = GuManager.get(guId);
                    // An id with no definition falls back to the generic "A Gu" in the message.
                    sp.sendSystemMessage(Component.literal("  "
                            + (gu == null ? "A Gu" : gu.name()) + ", asleep in the stone.")
                            .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
                }
            }
            case KING_CORE -> {
                drops.add(new ItemStack(ModItems.BEAST_KING_CORE.get(), 1));
                sp.sendSystemMessage(Component.literal("  Something that was once a king.")
                        .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
            }
        }
        for (ItemStack drop : drops) {
            // Whatever the inventory cannot take is dropped at the player instead of being lost.
            if (!sp.getInventory().add(drop)) sp.drop(drop, false);
        }

        server.playSound(null, sp.blockPosition(),
                contents == Contents.NOTHING ? SoundEvents.STONE_BREAK
                        : SoundEvents.AMETHYST_BLOCK_BREAK,
                SoundSource.PLAYERS, 1.0f, contents == Contents.NOTHING ? 0.8f : 1.4f);
        if (contents != Contents.NOTHING) {
            server.sendParticles(ParticleTypes.END_ROD, sp.getX(), sp.getY() + 1.0, sp.getZ(),
                    24, 0.3, 0.4, 0.3, 0.03);
        }

        // Creative players keep the rock, so the same seed can be cracked again for the same kind
        // of find.
        if (!sp.isCreative()) stack.shrink(1);
        SfTriggers.fire(sp, "rock_cracked", 1);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        // This runs on the client, so it reads the cached cultivation state rather than the
        // server-side attachment.
        CultivatorData data = ClientCultivationState.get();
        int soul = data.getSoulStage();
        // How much of the contents the holder can sense rises with soul stage.
        if (!data.isApertureOpened() || soul < 1) {
            tooltip.add(Component.literal("Sealed. You cannot tell what is inside.")
                    .withStyle(ChatFormatting.DARK_GRAY));
            return;
        }
        Contents contents = contentsOf(seedOf(stack));
        // A weight of 8 or less marks CORE, GU and KING_CORE, which are shown in gold.
        if (soul >= 4) {
            // Clear-eyed: the exact contents, rare ones highlighted.
            tooltip.add(Component.literal("Your sense reads: " + contents.sense)
                    .withStyle(contents.weight <= 8 ? ChatFormatting.GOLD : ChatFormatting.GRAY));
        } else if (soul >= 2) {
            // Hazy: only whether it is worth cracking.
            boolean worthwhile = contents.weight <= 12;
            // A weight of 12 or less covers PLANT and every rarer kind; NOTHING and STONES read as
            // empty.
            tooltip.add(Component.literal(worthwhile
                    ? "Something in here answers you." : "It feels like nothing at all.")
                    .withStyle(worthwhile ? ChatFormatting.AQUA : ChatFormatting.DARK_GRAY));
        } else {
            tooltip.add(Component.literal("Heavy. Beyond that you cannot say.")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
