// Stand-in for Minecraft (not the real game): a chest's slots first, then the player's 36
// inventory slots.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

public class ChestMenu extends AbstractContainerMenu {
    private final Container container;

    public ChestMenu(Container container, Container playerInventory) {
        this.container = container;
        for (int i = 0; i < container.getContainerSize(); i++) {
            slots.add(new Slot(container, i));
        }
        for (int i = 0; i < playerInventory.getContainerSize(); i++) {
            slots.add(new Slot(playerInventory, i));
        }
    }

    public Container getContainer() {
        return container;
    }
}
