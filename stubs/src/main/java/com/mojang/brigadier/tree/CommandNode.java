// Stand-in for Brigadier's CommandNode: a step of a command line (a fixed word or an argument), who may take it, what
// runs when the line ends there, and the steps that may follow it.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
    private final List<CommandNode<S>> next = new ArrayList<>();
    private final Predicate<S> requirement;
    private final Command<S> command;

    protected CommandNode(Command<S> command, Predicate<S> requirement) {
        this.command = command;
        this.requirement = requirement;
    }

    public abstract String getName();

    /**
     * Takes this step's text at the cursor and moves past it. An argument returns its value (or throws when the
     * text is no such value); a fixed word returns null, leaving the cursor where it was, when the text is another word.
     */
    public abstract Object read(StringReader reader) throws CommandSyntaxException;

    public Command<S> getCommand() { return command; }
    public boolean canUse(S source) { return requirement.test(source); }
    public Collection<CommandNode<S>> getChildren() { return next; }

    /** The first following step of that name, or null. */
    public CommandNode<S> getChild(String name) {
        for (CommandNode<S> node : next) if (node.getName().equals(name)) return node;
        return null;
    }

    /** A step registered twice under one name stays twice: the dispatcher tries each in turn. */
    public void addChild(CommandNode<S> node) {
        // Brigadier instead merges a same-named node's command and children into the existing one.
        next.add(node);
    }
}
