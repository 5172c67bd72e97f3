// Stand-in for Brigadier's CommandSyntaxException: a parse or execution error, with where in the input it happened.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.input = input;
        this.cursor = cursor;
    }

    /**
     * Unlike Brigadier, getMessage here omits the position and input context.
     */
    public String getRawMessage() { return getMessage(); }
    public String getInput() { return input; }
    public int getCursor() { return cursor; }
}
