// Stand-in for Brigadier's CommandDispatcher: holds the command tree and runs a command line by walking it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    public void register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
    }

    /**
     * Runs one command line (without its slash) for the source: finds the path of steps the source may take that uses
     * up the whole line and ends at a command, then runs that command with the arguments read on the way.
     * When there is no such path, throws the complaint that got furthest along the line.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> values = new HashMap<>();
        Command<S> command = walk(root, new StringReader(input), source, values);
        return command.run(new CommandContext<>(source, values));
    }

    /** The command at the end of a path from this step (whose own text the reader has just passed), or the complaint. */
    private Command<S> walk(CommandNode<S> step, StringReader line, S source, Map<String, Object> values)
            throws CommandSyntaxException {
        if (!line.canRead()) {
            if (step.getCommand() == null) throw line.error("This command needs more after this point");
            return step.getCommand();
        }
        if (step != root) {
            if (line.peek() != ' ') throw line.error("Unexpected text here: the parts of a command are split by spaces");
            line.skip();
            if (!line.canRead()) throw line.error("Nothing follows the space at the end");
        }
        // Fixed words are tried before arguments, so a word the command names is never read as an argument's text.
        List<CommandNode<S>> order = new ArrayList<>(step.getChildren());
        order.sort(Comparator.comparing(node -> node instanceof ArgumentCommandNode));
        CommandSyntaxException furthest = null;
        // Unlike Brigadier, which tries only the matching fixed word when the next word is one, a
        // failed fixed-word path here falls back to the argument siblings.
        for (CommandNode<S> node : order) {
            if (!node.canUse(source)) continue;
            StringReader ahead = new StringReader(line);
            try {
                Object value = node.read(ahead);
                if (value == null) continue;
                Command<S> command = walk(node, ahead, source, values);
                if (node instanceof ArgumentCommandNode) values.put(node.getName(), value);
                return command;
            } catch (CommandSyntaxException e) {
                if (furthest == null || e.getCursor() > furthest.getCursor()) furthest = e;
            }
        }
        if (furthest != null) throw furthest;
        String word = line.getRemaining().split(" ", 2)[0];
        throw line.error("'" + word + "' is unknown here, or not yours to use");
    }
}
