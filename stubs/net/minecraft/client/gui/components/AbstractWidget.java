// Stand-in for Minecraft (not the real game): a widget with bounds and a label.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    protected final int x;
    protected final int y;
    protected final int width;
    protected final int height;
    private Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    /**
     * Draws the widget's label; buttons and boxes have no other look here.
     */
    public void extractRenderState(GuiGraphicsExtractor graphics) {
        graphics.text(Minecraft.getInstance().font, getMessage().getString(), x, y, 0xFFFFFFFF, true);
    }
}
