// Stand-in for Minecraft (not the real game): only what this mod calls, with no rendering,
// networking or game logic. The host (or a test) sets level and player and drives ticks.
package net.minecraft.client;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static Minecraft instance = new Minecraft();

    public final Gui gui = new Gui(this);
    public final Font font = new Font();
    public final Options options = new Options();
    public ClientLevel level;
    public LocalPlayer player;

    public static Minecraft getInstance() {
        return instance;
    }

    /**
     * Stand-in host only: a new game with no world, no screen, no listeners and no key bindings.
     */
    public static Minecraft restart() {
        Event.clearAll();
        KeyMapping.clearAll();
        instance = new Minecraft();
        return instance;
    }

    /**
     * One client tick: the end-of-tick listeners run.
     */
    public void tick() {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }
}
