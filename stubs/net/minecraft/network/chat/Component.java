// Stand-in for Minecraft (not the real game): plain text with a style.
package net.minecraft.network.chat;

import java.util.function.UnaryOperator;

/**
 * Holds one literal text with no siblings or translations, unlike the game's components.
 */
public class Component {
    private final String text;
    private final Style style;

    private Component(String text, Style style) {
        this.text = text;
        this.style = style;
    }

    public static Component literal(String text) {
        return new Component(text, Style.EMPTY);
    }

    public String getString() {
        return text;
    }

    public Style getStyle() {
        return style;
    }

    public Component withStyle(UnaryOperator<Style> styleUpdater) {
        return new Component(text, styleUpdater.apply(style));
    }
}
