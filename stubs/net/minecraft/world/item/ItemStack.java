// Stand-in for Minecraft (not the real game): a named stack of items.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack("Air", 0);

    private final String name;
    private int count;

    public ItemStack(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public boolean isEmpty() {
        return this == EMPTY || count <= 0;
    }

    public Component getHoverName() {
        return Component.literal(name);
    }

    public int getCount() {
        return count;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(name, count);
    }

    /**
     * Takes up to amount items off this stack and returns them as a new stack.
     */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, count);
        count -= taken;
        return new ItemStack(name, taken);
    }
}
