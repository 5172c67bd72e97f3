// Stand-in for Brigadier's Suggestions: the completions offered for an argument (the console offers none).
package com.mojang.brigadier.suggestion;

public class Suggestions {
}
