// Stand-in for Minecraft (not the real game): holds the open screen and the chat, and draws a frame
// into a GuiGraphicsExtractor that records what was drawn.
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    public static final int WIDTH = 640;
    public static final int HEIGHT = 360;

    public final Hud hud = new Hud();
    private final Minecraft minecraft;
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * Opens a screen (sizes it and runs its init), or closes the open one with null.
     */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(minecraft, WIDTH, HEIGHT);
            ScreenEvents.AFTER_INIT.invoker().afterInit(minecraft, screen, WIDTH, HEIGHT);
        }
    }

    public Screen getScreen() {
        return screen;
    }

    /**
     * One frame: the HUD, then the open screen and its after-render listeners.
     */
    public GuiGraphicsExtractor render() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(WIDTH, HEIGHT);
        HudElementRegistry.render(graphics, DeltaTracker.ONE);
        if (screen != null) {
            screen.extractRenderState(graphics, 0, 0, 1.0F);
            ScreenEvents.afterRender(screen).invoker().afterRender(screen, graphics, 0, 0, 1.0F);
        }
        return graphics;
    }

    public static class Hud {
        private final ChatComponent chat = new ChatComponent();

        public ChatComponent getChat() {
            return chat;
        }
    }
}
