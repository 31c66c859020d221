// Stand-in for Minecraft (not the real game): a text box; setValue is what typing ends in, and it
// tells the responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
        }
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) {
            responder.accept(value);
        }
    }

    public String getValue() {
        return value;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    /**
     * Typing here is setValue, which the game allows either way; colours are not drawn.
     */
    public void setEditable(boolean editable) {
    }

    public void setTextColor(int color) {
    }

    public void setTextColorUneditable(int color) {
    }

    @Override
    public Component getMessage() {
        return Component.literal(value);
    }
}
