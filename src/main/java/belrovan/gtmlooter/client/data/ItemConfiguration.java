/*
 * Holds the settings for one item: a fixed name and category plus an editable value and display
 * type. The constructor and both setters keep the value at zero or above and swap a null display
 * type for TRASHCAN.
 */
package belrovan.gtmlooter.client.data;

public class ItemConfiguration {

    private final String itemName;
    private final ItemCategory category;
    private int value;
    private ItemDisplayType displayType;

    public ItemConfiguration(String itemName, ItemCategory category, int value, ItemDisplayType displayType) {
        this.itemName = itemName;
        this.category = category;
        // Negative input is clamped, so -5 is stored as 0.
        this.value = Math.max(0, value);
        this.displayType = displayType == null ? ItemDisplayType.TRASHCAN : displayType;
    }

    public String getItemName() {
        return itemName;
    }

    public ItemCategory getCategory() {
        return category;
    }

    public int getValue() {
        return value;
    }

    public int getDisplayValue() {
        return value;
    }

    public ItemDisplayType getDisplayType() {
        return displayType;
    }

    public void setValue(int value) {
        this.value = Math.max(0, value);
    }

    /**
     * Null resets to TRASHCAN instead of being stored, so getDisplayType never returns null.
     */
    public void setDisplayType(ItemDisplayType displayType) {
        if (displayType == null) {
            this.displayType = ItemDisplayType.TRASHCAN;
            return;
        }
        this.displayType = displayType;
    }
}
