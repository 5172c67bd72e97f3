// Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses a command line against it and runs it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    public void register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
    }

    /** Parses the whole line (no leading slash) into literals and arguments, checks requirements, runs the command. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parsed<S> parsed = parseNodes(root, new StringReader(input), source, new LinkedHashMap<>());
        if (parsed.command == null) throw parsed.error;
        return parsed.command.run(new CommandContext<>(source, parsed.arguments));
    }

    private record Parsed<S>(Command<S> command, Map<String, Object> arguments, CommandSyntaxException error) {}

    private Parsed<S> parseNodes(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) {
        if (!reader.canRead()) {
            if (node.getCommand() != null) return new Parsed<>(node.getCommand(), arguments, null);
            return new Parsed<>(null, null, reader.error("Unknown or incomplete command, see below for error"));
        }
        if (node != root) {
            // After a node comes one space and then a further token.
            if (reader.getRemaining().length() < 2 || reader.peek() != ' ') {
                return new Parsed<>(null, null, reader.error("Incorrect argument for command"));
            }
            reader.skip();
        }
        CommandSyntaxException best = null;
        for (CommandNode<S> child : node.getRelevantNodes(reader)) {
            if (!child.canUse(source)) continue;
            StringReader childReader = new StringReader(reader);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            Parsed<S> result;
            try {
                child.parse(childReader, childArguments);
                if (childReader.canRead() && childReader.peek() != ' ') {
                    throw childReader.error("Expected whitespace to end one argument, but found trailing data");
                }
                result = parseNodes(child, childReader, source, childArguments);
            } catch (CommandSyntaxException e) {
                result = new Parsed<>(null, null, e);
            }
            if (result.command != null) return result;
            if (best == null || result.error.getCursor() > best.getCursor()) best = result.error;
        }
        if (best == null) {
            best = reader.error(node == root ? "Unknown or incomplete command, see below for error"
                    : "Incorrect argument for command");
        }
        return new Parsed<>(null, null, best);
    }
}
