// Stand-in for Brigadier's LiteralCommandNode: a step that is one fixed word.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;

import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String word;

    /**
     * Unlike Brigadier's, takes no redirect, modifier or fork flag.
     */
    public LiteralCommandNode(String word, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.word = word;
    }

    @Override
    public String getName() { return word; }

    @Override
    public Object read(StringReader reader) {
        String rest = reader.getRemaining();
        boolean whole = rest.length() == word.length() || rest.startsWith(" ", word.length());
        if (!rest.startsWith(word) || !whole) return null;
        reader.setCursor(reader.getCursor() + word.length());
        return word;
    }
}
