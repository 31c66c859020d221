// Stand-in for Minecraft (not the real game): records the text and rectangles drawn, so a host or
// test can read them; nothing reaches a screen.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2fStack;

public class GuiGraphicsExtractor {
    private final int width;
    private final int height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<String> texts = new ArrayList<>();
    private final List<int[]> fills = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fills.add(new int[]{x1, y1, x2, y2, color});
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(text);
    }

    public List<String> texts() {
        return texts;
    }

    /**
     * Each entry is x1, y1, x2, y2, color.
     */
    public List<int[]> fills() {
        return fills;
    }
}
