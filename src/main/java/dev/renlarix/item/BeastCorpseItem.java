/*
 * Turns a slain mob into a corpse stack that records the mob's entity-type registry key and a
 * realm number, and on right-click passes refinement to the puppet system. The name is rebuilt
 * from the stored key on every call. The tooltip shows the recorded realm followed by fixed usage
 * and karma lines.
 */
package dev.renlarix.item;

import dev.renlarix.core.ModDataComponents;
import dev.renlarix.cultivation.PuppetSystem;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A slain beast's corpse. Right-click to refine it into a puppet through
 * {@link PuppetSystem}.
 */
public class BeastCorpseItem extends Item {

    public BeastCorpseItem(Properties properties) {
        super(properties);
    }

    public static ItemStack of(Item item, LivingEntity beast, int realm) {
        ItemStack stack = new ItemStack(item);
        // Only the type's registry key is stored, as a namespace:path string, so the stack holds
        // no reference to the living mob.
        stack.set(ModDataComponents.BEAST_ID.get(),
                BuiltInRegistries.ENTITY_TYPE.getKey(beast.getType()).toString());
        stack.set(ModDataComponents.PUPPET_REALM.get(), realm);
        return stack;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client reports success without doing anything, and the refinement itself runs only
        // on the server.
        if (level.isClientSide) return InteractionResultHolder.success(stack);

        if (player instanceof ServerPlayer sp) {
            // refine returns null on success and a message on refusal. This method never shrinks
            // the stack itself.
            String refusal = PuppetSystem.refine(sp, stack);
            if (refusal != null) {
                sp.displayClientMessage(Component.literal(refusal).withStyle(ChatFormatting.GRAY), true);
                return InteractionResultHolder.fail(stack);
            }
            return InteractionResultHolder.consume(stack);
        }
        // Reached only by a server-side player that is not a ServerPlayer, in which case nothing
        // happens.
        return InteractionResultHolder.pass(stack);
    }

    @Override
    public Component getName(ItemStack stack) {
        String id = stack.get(ModDataComponents.BEAST_ID.get());
        if (id == null) return super.getName(stack);
        // tryParse gives null for a malformed key. Both that case and a null registry lookup fall
        // back to the default item name.
        ResourceLocation rl = ResourceLocation.tryParse(id);
        EntityType<?> type = rl == null ? null : BuiltInRegistries.ENTITY_TYPE.get(rl);
        return type == null ? super.getName(stack)
                : Component.literal("Corpse of " + type.getDescription().getString());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        Integer realm = stack.get(ModDataComponents.PUPPET_REALM.get());
        // Corpses made without a realm skip this line instead of printing null.
        if (realm != null) {
            tooltip.add(Component.literal("Realm " + realm + " when it fell").withStyle(ChatFormatting.DARK_AQUA));
        }
        tooltip.add(Component.literal("Right-click to refine it into a puppet")
                .withStyle(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.literal("Refining a corpse draws karma. It always does.")
                .withStyle(ChatFormatting.RED));
    }
}
