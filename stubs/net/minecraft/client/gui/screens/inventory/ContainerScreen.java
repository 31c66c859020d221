// Stand-in for Minecraft (not the real game): the screen of an open chest-like container.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.ChestMenu;

public class ContainerScreen extends Screen {
    private final ChestMenu menu;

    public ContainerScreen(ChestMenu menu, Component title) {
        super(title);
        this.menu = menu;
    }

    public ChestMenu getMenu() {
        return menu;
    }
}
