// Stand-in for the Fabric API (not the real library): only what this mod calls.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenEvents {
    private static final Map<Screen, Event<AfterRender>> AFTER_RENDER = new WeakHashMap<>();

    /**
     * Runs each time a screen is opened, after its init().
     */
    public static final Event<AfterInit> AFTER_INIT = new Event<>(listeners -> (client, screen, width, height) -> {
        for (AfterInit listener : listeners) {
            listener.afterInit(client, screen, width, height);
        }
    });

    private ScreenEvents() {
    }

    /**
     * The render event of one screen, run after the screen has drawn itself.
     */
    public static Event<AfterRender> afterRender(Screen screen) {
        return AFTER_RENDER.computeIfAbsent(screen, key -> new Event<>(listeners -> (s, graphics, mouseX, mouseY, delta) -> {
            for (AfterRender listener : listeners) {
                listener.afterRender(s, graphics, mouseX, mouseY, delta);
            }
        }));
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface AfterRender {
        void afterRender(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta);
    }
}
