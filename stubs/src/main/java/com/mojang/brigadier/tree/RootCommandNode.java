// Stand-in for Brigadier's RootCommandNode: the nameless top of a command tree; its children are the commands.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, source -> true);
    }

    @Override
    public String getName() { return ""; }

    /** The root stands before the line and takes none of it. */
    @Override
    public Object read(StringReader reader) {
        return "";
    }
}
