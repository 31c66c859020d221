// Stand-in for Minecraft (not the real game): only what this mod calls.
package net.minecraft.client;

public class OptionInstance<T> {
    private T value;

    public OptionInstance(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
