/*
 * Gates the Codex's crafting page behind a discipline. Each station holds one ProfessionType.
 * Using it on the server either sends the player an OpenCodexPayload naming the "CRAFT" page, or
 * shows a refusal if the cultivator lacks that profession. The static isNear scan lets other code
 * ask whether a matching station stands around a player without holding a block reference.
 */
package dev.renlarix.block;

import com.mojang.serialization.MapCodec;

import dev.renlarix.core.ModAttachments;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.ProfessionType;
import dev.renlarix.network.OpenCodexPayload;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.PacketDistributor;

/** A workshop fixture — one per discipline — that opens the Codex's crafting page
 *  for a cultivator who practises its discipline. Anyone else is told to take
 *  the path in their Codex first. */
public class CraftStationBlock extends Block {

    /**
     * Serves the codec() override below and rebuilds a block from its Properties alone.
     */
    public static final MapCodec<CraftStationBlock> CODEC =
            simpleCodec(p -> new CraftStationBlock(p, null));

    private final ProfessionType profession;

    public CraftStationBlock(BlockBehaviour.Properties properties, ProfessionType profession) {
        super(properties);
        this.profession = profession;
    }

    public ProfessionType getProfession() { return profession; }

    @Override
    protected MapCodec<? extends Block> codec() { return CODEC; }

    /** True if a station for this profession is within a few blocks of the player. */
    public static boolean isNear(Player player, ProfessionType profession) {
        // Scans an inclusive box reaching 4 blocks out horizontally and 2 vertically from the
        // player's block position. That is 9 × 5 × 9 = 405 positions, and it returns at the first
        // station whose profession is the same enum constant.
        BlockPos origin = player.blockPosition();
        Level level = player.level();
        for (BlockPos p : BlockPos.betweenClosed(origin.offset(-4, -2, -4), origin.offset(4, 2, 4))) {
            if (level.getBlockState(p).getBlock() instanceof CraftStationBlock s
                    && s.getProfession() == profession) return true;
        }
        return false;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                                Player player, BlockHitResult hit) {
        // The client reports SUCCESS without checking. Profession membership is read only from the
        // server-side CultivatorData attachment.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer sp) {
            CultivatorData data = sp.getData(ModAttachments.CULTIVATOR);
            // Membership is tested by the enum constant's name() string, not by the constant
            // itself.
            if (!data.hasProfession(profession.name())) {
                // The second argument true puts the refusal on the action bar instead of in chat.
                sp.displayClientMessage(Component.literal(
                        "You do not practise " + profession.displayName + ". Take the path in your Codex first.")
                        .withStyle(ChatFormatting.GRAY), true);
                return InteractionResult.CONSUME;
            }
            // The station opens no menu itself; it only sends this payload to the one player who
            // used it.
            PacketDistributor.sendToPlayer(sp, new OpenCodexPayload("CRAFT"));
            return InteractionResult.CONSUME;
        }
        // Reached only on the server, for a player that is not a ServerPlayer.
        return InteractionResult.PASS;
    }
}
