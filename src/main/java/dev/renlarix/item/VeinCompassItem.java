/*
 * Answers a right-click of the item with a readout in chat. It reads the local qi density, region
 * traits, elemental aspect, qi tide, depletion, any active heavenly phenomenon, and either the
 * Great Site here or a bearing to a dragon vein. It then adds the player's method affinity and the
 * nearest tracked spirit vein. All lookups run on the server, and each result goes to the player
 * as a chat message. It finishes with a chime and a one-second cooldown.
 */
package dev.renlarix.item;

import dev.renlarix.advancement.SfTriggers;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.ScriptureDefinition;
import dev.renlarix.data.ScriptureManager;
import dev.renlarix.world.DragonVeins;
import dev.renlarix.world.GreatSites;
import dev.renlarix.world.HeavenlyPhenomena;
import dev.renlarix.world.QiAspect;
import dev.renlarix.world.QiDensity;
import dev.renlarix.world.QiDepletion;
import dev.renlarix.world.QiTide;
import dev.renlarix.world.RegionTraits;
import dev.renlarix.world.SpiritVeinTracker;

import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Like a cultivator's qi sensing: reads out the feel of the land around you,
 * the nearest known vein, and the strength of ambient qi. */
public class VeinCompassItem extends Item {

    public VeinCompassItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client side returns success at once so the hand animation plays, while the world
        // queries and messages happen only in the server pass.
        if (level.isClientSide) {
            return InteractionResultHolder.success(stack);
        }

        // The position is captured once and used for the qi reading, the vein distances and the
        // compass offsets further down.
        BlockPos me = player.blockPosition();
        float qi = QiDensity.at(level, me);
        // The known-vein set is fetched up front but only scanned at the very end, when the
        // nearest entry is picked.
        Set<BlockPos> veins = SpiritVeinTracker.knownVeins(level);

        // The land identifies itself first
        RegionTraits.Traits traits = RegionTraits.of(level);
        // Passing false as the last argument sends the text to chat rather than the action bar.
        // For example, a qi value of 1.234 prints as "1.23".
        player.displayClientMessage(Component.literal(String.format("Ambient qi %.2f (%s)  -  %s",
                qi, QiDensity.describe(qi), traits.name())).withStyle(ChatFormatting.AQUA), false);
        player.displayClientMessage(Component.literal("  " + traits.flavour()).withStyle(ChatFormatting.GRAY), false);

        // The hills answer in elemental aspect, and what that means
        String aspect = QiAspect.at(level, player.blockPosition());
        // The advancement trigger fires on every use where the aspect is not neutral and the
        // player is a ServerPlayer, with a count of 1 each time.
        if (!aspect.equals("neutral") && player instanceof ServerPlayer asp) {
            SfTriggers.fire(asp, "aspect_read", 1);
        }
        // The aspect's tint is a packed RGB value, used as the text colour for the aspect's name.
        int tint = QiAspect.tint(aspect);
        player.displayClientMessage(Component.literal(QiAspect.displayName(aspect))
                .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(tint))), false);
        player.displayClientMessage(Component.literal("  " + QiAspect.flavour(aspect))
                .withStyle(ChatFormatting.GRAY), false);
        player.displayClientMessage(Component.literal("  " + QiTide.describe(level, aspect))
                .withStyle(ChatFormatting.GRAY), false);

        // Qi depletion, heavenly phenomena and Great Sites
        double drained = QiDepletion.at(level, player.blockPosition());
        String drainNote = QiDepletion.describe(drained);
        // An empty description means there is nothing worth reporting, so no depletion line is
        // sent.
        if (!drainNote.isEmpty()) {
            player.displayClientMessage(Component.literal("  " + drainNote).withStyle(ChatFormatting.RED), false);
        }
        HeavenlyPhenomena.Phenomenon phenomenon = HeavenlyPhenomena.active();
        // A null result means no phenomenon is active, and the line is skipped.
        if (phenomenon != null) {
            player.displayClientMessage(Component.literal("  " + phenomenon.display + " is upon us.")
                    .withStyle(phenomenon.colour), false);
        }
        GreatSites.Site site = GreatSites.at(level, player.blockPosition());
        // Exactly one of two things is shown: the site's name and character when standing in a
        // Great Site, or the dragon-vein bearing otherwise.
        if (site != null) {
            player.displayClientMessage(Component.literal("  " + site.name()).withStyle(ChatFormatting.GOLD), false);
            player.displayClientMessage(Component.literal("  " + site.character()).withStyle(ChatFormatting.GRAY), false);
        } else {
            // Wherever there is no Great Site to speak of,
            // give a heading toward the nearest dragon vein.
            player.displayClientMessage(Component.literal("  Dragon vein: "
                    + DragonVeins.bearingToNearest(level, player.blockPosition()))
                    .withStyle(ChatFormatting.AQUA), false);
        }

        // Your chosen method draws better or worse depending on the local aspect.
        ScriptureDefinition method =
                ScriptureManager.get(
                        ((CultivatorData)
                                player.getData(ModAttachments.CULTIVATOR))
                                .getScriptureId());
        // A null definition (no scripture found for the stored id) skips the affinity line
        // entirely.
        if (method != null) {
            double aff = QiAspect.affinity(method.path(), aspect);
            // Affinities from 0.99 to 1.01 count as neutral and are not shown. For example, 1.25
            // prints "draws at 125%" in green, and 0.8 prints "80%" in red.
            if (aff > 1.01 || aff < 0.99) {
                player.displayClientMessage(Component.literal(String.format(
                        "  Your method draws at %.0f%% here.", aff * 100))
                        .withStyle(aff > 1.0 ? ChatFormatting.GREEN : ChatFormatting.RED), false);
            }
        }

        // Comparing squared distances gives the same order as true distance without a square root
        // per vein. An empty set yields null.
        BlockPos nearest = veins.stream()
                .min((a, b) -> Double.compare(a.distSqr(me), b.distSqr(me)))
                .orElse(null);
        if (nearest == null) {
            player.displayClientMessage(Component.literal("No vein stirs within reach. Travel, and try again.")
                    .withStyle(ChatFormatting.GRAY), false);
        } else {
            // The square root is taken once, only for the chosen vein, so the shown figure is in
            // blocks.
            double dist = Math.sqrt(nearest.distSqr(me));
            // The offsets are vein minus player, so a positive x means the vein lies east and a
            // positive z means south.
            player.displayClientMessage(Component.literal(String.format(
                            "Nearest vein: %s, %.0f blocks (%d %d %d)",
                            compass(nearest.getX() - me.getX(), nearest.getZ() - me.getZ()), dist,
                            nearest.getX(), nearest.getY(), nearest.getZ()))
                    .withStyle(ChatFormatting.LIGHT_PURPLE), false);
        }
        level.playSound(null, me, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.6F, 1.3F);
        // A cooldown of 20 ticks is one second before the item can be read again.
        player.getCooldowns().addCooldown(this, 20);
        return InteractionResultHolder.consume(stack);
    }

    /**
     * Builds a bearing from the horizontal offsets only, with a dead zone where -2..2 counts as
     * zero on each axis. For example, dx=10, dz=-5 gives "northeast", and dx=1, dz=8 gives
     * "south". With dx=2, dz=-2 both parts are empty, so the fallback phrase is returned. Y is
     * never considered, which is why that phrase covers both "beneath" and "above".
     */
    private static String compass(int dx, int dz) {
        String ns = dz < -2 ? "north" : (dz > 2 ? "south" : "");
        String ew = dx > 2 ? "east" : (dx < -2 ? "west" : "");
        String s = ns + ew;
        return s.isEmpty() ? "directly beneath or above you" : s;
    }
}
