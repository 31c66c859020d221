// Stand-in for Minecraft (not the real game): a key binding counts its presses until they are
// consumed.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    private static final List<KeyMapping> REGISTERED = new ArrayList<>();

    private final int keyCode;
    private int clickCount = 0;

    /**
     * The name and category only label the binding in the controls screen, which this stand-in
     * has not.
     */
    public KeyMapping(String name, int keyCode, String category) {
        this.keyCode = keyCode;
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
}
