// Stand-in for the Fabric API (not the real library): attached HUD elements are drawn in the order
// they were attached; the vanilla element they follow draws nothing here.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final Event<HudElement> ELEMENTS = new Event<>(elements -> (graphics, deltaTracker) -> {
        for (HudElement element : elements) {
            element.render(graphics, deltaTracker);
        }
    });

    private HudElementRegistry() {
    }

    public static void attachElementAfter(Identifier afterThis, Identifier id, HudElement element) {
        ELEMENTS.register(element);
    }

    /**
     * Stand-in host only: draws every attached element.
     */
    public static void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        ELEMENTS.invoker().render(graphics, deltaTracker);
    }
}
