// Stand-in for Minecraft's Component: chat/GUI text; getString() gives its plain text with its siblings'.
package net.minecraft.network.chat;

public interface Component {
    /** The plain text: this component's own text followed by its siblings'. */
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    /** No language files are loaded: the text of a translatable component is its key. */
    static MutableComponent translatable(String key) {
        return new MutableComponent(key);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }
}
