// Stand-in for Minecraft's Component: chat/GUI text; getString() gives its plain text with its siblings'.
package net.minecraft.network.chat;

public interface Component {
    /** The plain text: this component's own text followed by its siblings'. */
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    /** The text of a translatable component is its en_us translation, or its key when there is none. */
    static MutableComponent translatable(String key) {
        // Translated once, at creation, here; Minecraft's translatable component keeps the key and
        // translates on each read.
        return new MutableComponent(net.minecraft.locale.Language.getOrDefault(key));
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }
}
