// Stand-in for Brigadier's SuggestionsBuilder: what a suggestion provider fills; the console never asks for completions.
package com.mojang.brigadier.suggestion;

import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    public SuggestionsBuilder suggest(String text) {
        // Unlike Brigadier, the text is dropped.
        return this;
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(new Suggestions());
    }
}
