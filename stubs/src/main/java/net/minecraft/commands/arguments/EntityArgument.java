// Stand-in for Minecraft's EntityArgument: a single entity or player, named or chosen by a selector (@s, @p, @n, ...).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Only single-target forms exist here, whereas Minecraft also offers entities() and players().
 */
public final class EntityArgument implements ArgumentType<EntitySelector> {
    private final boolean playersOnly;

    private EntityArgument(boolean playersOnly) {
        this.playersOnly = playersOnly;
    }

    public static EntityArgument entity() { return new EntityArgument(false); }
    public static EntityArgument player() { return new EntityArgument(true); }

    public static Entity getEntity(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSingleEntity(context.getSource());
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        EntitySelector selector = EntitySelector.parse(reader);
        // For player() this also reports the entity message, whereas Minecraft says that only one
        // player is allowed.
        if (selector.getMaxResults() > 1) {
            reader.setCursor(start);
            throw reader.error("Only one entity is allowed, but the provided selector allows more than one");
        }
        if (playersOnly && selector.includesEntities() && !selector.isSelfSelector()) {
            reader.setCursor(start);
            throw reader.error("Only players may be affected by this command, but the provided selector includes entities");
        }
        return selector;
    }
}
