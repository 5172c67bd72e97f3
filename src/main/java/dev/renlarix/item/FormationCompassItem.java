/*
 * Surveys the spot a formation master stands on and shows which arrays they could lay there. The
 * client pass only reports success, and the server does the work. First it checks the block at the
 * player's feet and the block below, and reports the result in the action bar. Then it asks
 * FormationManager for the arrays allowed at the player's formation level. For each array it draws
 * a ring of particles at that array's radius and lists the array's name in chat. The 40-tick
 * cooldown applies only when a survey lists arrays.
 */
package dev.renlarix.item;

import dev.renlarix.core.ModAttachments;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.FormationDefinition;
import dev.renlarix.data.FormationManager;
import dev.renlarix.data.ProfessionType;

import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Right-click to survey the ground beneath you.
 *
 * It reports whether the spot can take an array, then marks out a ring of
 * rods for the footprint of every array you can lay and lists each one.
 */
public class FormationCompassItem extends Item {

    public FormationCompassItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Returning success on the client makes the hand swing at once, while the checks and
        // messages happen on the server pass.
        if (level.isClientSide) return InteractionResultHolder.success(stack);
        if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.pass(stack);

        CultivatorData data = sp.getData(ModAttachments.CULTIVATOR);
        // A player without the formation profession gets a grey action-bar note and a fail result,
        // with no cooldown.
        if (!data.hasProfession(ProfessionType.FORMATION.name())) {
            sp.displayClientMessage(
                    Component.literal("You are no formation master.").withStyle(ChatFormatting.GRAY), true);
            return InteractionResultHolder.fail(stack);
        }

        ServerLevel server = sp.serverLevel();
        BlockPos here = sp.blockPosition();

        // Is the patch beneath you even usable, rather than leaving the player
        // to find out kneeling in mud.
        boolean ground = server.getBlockState(here).canBeReplaced();
        // Ground means the feet block can be replaced and floor means the block below is solid.
        // When both checks fail, the missing floor is the one reported.
        boolean floor = server.getBlockState(here.below()).isSolid();
        sp.displayClientMessage(Component.literal(
                ground && floor ? "This ground will take an array." :
                !floor          ? "No solid ground beneath you." :
                                  "Clear this space before laying an array.")
                .withStyle(ground && floor ? ChatFormatting.GREEN : ChatFormatting.RED), true);

        // An empty list ends the survey with consume, but no sound and no cooldown.
        List<Map.Entry<ResourceLocation, FormationDefinition>> arrays =
                FormationManager.available(data.professionLevel(ProfessionType.FORMATION.name()));
        if (arrays.isEmpty()) {
            sp.sendSystemMessage(Component.literal("You know no arrays yet.").withStyle(ChatFormatting.GRAY));
            return InteractionResultHolder.consume(stack);
        }

        for (Map.Entry<ResourceLocation, FormationDefinition> e : arrays) {
            FormationDefinition def = e.getValue();
            // Each array draws its own ring around the same centre, so arrays of different radius
            // show as concentric rings.
            drawRing(server, here, def.radius());
            // The %.0f format rounds the radius half up for display, so 4.5 shows as 5.
            sp.sendSystemMessage(Component.literal(String.format("  %s  -  radius %.0f", def.name(), def.radius()))
                    .withStyle(def.gradeColor()));
        }

        level.playSound(null, here, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.6f, 1.5f);
        // 40 ticks is two seconds at the normal 20 ticks per second.
        sp.getCooldowns().addCooldown(this, 40);
        return InteractionResultHolder.consume(stack);
    }

    private void drawRing(ServerLevel level, BlockPos centre, double radius) {
        // Six points per block of radius, with at least 24. Radius 3 gives 24 because 18 is below
        // the floor, and radius 10 gives 60. The cast truncates, so radius 4.5 gives 27.
        int points = (int) Math.max(24, radius * 6);
        for (int i = 0; i < points; i++) {
            // With i running from 0 to points - 1, the steps cover one full turn and the last
            // point stops one step short of repeating the first.
            double angle = (2 * Math.PI) * i / points;
            // Adding 0.5 centres the ring on the middle of the player's block rather than its
            // corner.
            double x = centre.getX() + 0.5 + Math.cos(angle) * radius;
            double z = centre.getZ() + 0.5 + Math.sin(angle) * radius;
            // Each point sends one particle just above the block floor, with a 0.02 vertical
            // spread and zero speed.
            level.sendParticles(ParticleTypes.END_ROD, x, centre.getY() + 0.4, z, 1, 0, 0.02, 0, 0);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Right-click to survey the ground").withStyle(ChatFormatting.DARK_AQUA));
        tooltip.add(Component.literal("Marks the footprint of every array you can lay")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }
}
