// Stand-in for Minecraft's Commands: the server's command dispatcher, the literal/argument builders, and running a line.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Commands {
    private static final Logger LOGGER = LoggerFactory.getLogger("Commands");
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    /**
     * Host hook: runs a command line (a leading '/' is dropped) through the dispatcher. Parse errors and failures go
     * back to the source as red messages, the way the game shows them; returns the command's result, 0 on failure.
     */
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getRawMessage()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                // A second line points at the spot: the line up to it (its last dozen characters), ">>", the rest.
                String input = e.getInput();
                int at = Math.min(input.length(), e.getCursor());
                // Keeps 12 characters before the cursor; Minecraft keeps 10 and marks the spot
                // with "<--[HERE]".
                String before = at > 12 ? "..." + input.substring(at - 12, at) : input.substring(0, at);
                source.sendFailure(Component.literal("Here: " + before + ">>" + input.substring(at)));
            }
        } catch (RuntimeException e) {
            LOGGER.error("Command /{} failed", line, e);
            source.sendFailure(Component.literal("The command broke off with an internal error (the log has it)"));
        }
        return 0;
    }
}
