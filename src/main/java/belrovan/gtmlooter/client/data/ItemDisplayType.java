/*
 * Lists the handling choices an item can be marked with, each with a label and a 24-bit RGB colour
 * used for chat text and colour lookups. next defines a fixed cycle, and fromString parses stored
 * text back into a constant.
 */
package belrovan.gtmlooter.client.data;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;

public enum ItemDisplayType {
    TRASHCAN("Trashcan", 0xFF0000),
    AUCTION("Auction", 0xFFFF00),
    KEEP("Keep", 0xFF69B4),
    IGNORE("Ignore", 0x888888);

    private final String displayName;
    private final int color;

    ItemDisplayType(String displayName, int color) {
        this.displayName = displayName;
        this.color = color;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getColor() {
        return color;
    }

    public boolean isIgnored() {
        return this == IGNORE;
    }

    /**
     * Builds a chat component that shows the label in this constant's colour.
     */
    public Component createComponent() {
        return Component.literal(displayName)
            .withStyle(style -> style.withColor(TextColor.fromRgb(color)));
    }

    public ItemDisplayType next() {
        return switch (this) {
            case TRASHCAN -> AUCTION;
            case AUCTION -> KEEP;
            case KEEP -> IGNORE;
            case IGNORE -> TRASHCAN;
        };
    }

    /**
     * Accepts either the constant name or the label, ignoring case, so "keep" and "Keep" both give
     * KEEP. Null or unmatched text yields TRASHCAN instead of an error.
     */
    public static ItemDisplayType fromString(String value) {
        if (value == null) {
            return TRASHCAN;
        }
        for (ItemDisplayType type : values()) {
            if (type.name().equalsIgnoreCase(value) || type.displayName.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return TRASHCAN;
    }
}
