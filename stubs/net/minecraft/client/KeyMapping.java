// Stand-in for Minecraft (not the real game): a key binding counts its presses until they are
// consumed.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    private static final List<KeyMapping> REGISTERED = new ArrayList<>();

    private final String name;
    private final int keyCode;
    private final String category;
    private int clickCount = 0;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.keyCode = keyCode;
        this.category = category;
    }

    public static void register(KeyMapping keyMapping) {
        REGISTERED.add(keyMapping);
    }

    /**
     * A press of the key with this code, as the host's keyboard reports it.
     */
    public static void click(int keyCode) {
        for (KeyMapping keyMapping : REGISTERED) {
            if (keyMapping.keyCode == keyCode) {
                keyMapping.clickCount++;
            }
        }
    }

    static void clearAll() {
        REGISTERED.clear();
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public String getName() {
        return name;
    }
}
