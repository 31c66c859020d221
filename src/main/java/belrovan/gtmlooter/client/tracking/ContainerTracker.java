package belrovan.gtmlooter.client.tracking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import belrovan.gtmlooter.client.data.ItemConfigurationManager;
import belrovan.gtmlooter.client.data.SessionStats;

import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Tracks the currently open container and calculates loot deltas.
 *
 * <p>It keeps the runtime state of the currently open container, calculates its
 * visible value and adds the value of items removed from crates to the session.</p>
 *
 * <ul>
 *     <li>Crates are tracked by item-delta.</li>
 *     <li>"Trash" and unknown containers only have their currently visible total value calculated.</li>
 *     <li>The item display threshold only applies to the visible value of crates.</li>
 *     <li>Item values come from the ItemConfigurationManager.</li>
 * </ul>
 */
public class ContainerTracker {

    /**
     * Container type IDs:
     *
     * 0 = no container
     * 1 = crate
     * 2 = trash
     * 3 = other/unknown container
     */
    public static final int CONTAINER_NONE = 0;
    public static final int CONTAINER_CRATE = 1;
    public static final int CONTAINER_TRASH = 2;
    public static final int CONTAINER_OTHER = 3;

    /**
     * Shared session/statistics object.
     */
    private final SessionStats stats;

    /**
     * Shared item configuration manager.
     *
     * This class asks it for item values, but it does not modify item/value mappings.
     */
    private final ItemConfigurationManager itemManager;

    /**
     * Currently open Minecraft container screen.
     */
    private ContainerScreen currentContainerScreen;

    /**
     * Raw title of the currently open container.
     */
    private String currentContainerTitle = "";

    /**
     * Current container type ID.
     */
    private int currentContainerType = CONTAINER_NONE;

    /**
     * Current visible value of the open container.
     */
    private int currentContainerValue = 0;

    /**
     * Tracks whether the current container is empty.
     */
    private boolean currentContainerIsEmpty = false;

    /**
     * Stores copies of the previous crate slot contents.
     */
    private final List<ItemStack> previousCrateContents = new ArrayList<>();

    /**
     * True once the first snapshot of the open crate was taken.
     */
    private boolean crateInitialized = false;

    /**
     * Stacks worth no more than this are left out of a crate's visible value.
     *
     * This does not affect the removed value added to the session.
     */
    private int itemDisplayThreshold = 179;

    /**
     * Contains the value of items removed since the previous crate snapshot.
     */
    private int lastRemovedValue = 0;

    /**
     * Creates a container tracker bound to the shared session and item manager instances.
     */
    public ContainerTracker(SessionStats stats, ItemConfigurationManager itemManager) {
        this.stats = stats;
        this.itemManager = itemManager;
    }

    /**
     * Stores the currently open container and resets runtime state for it.
     *
     * Detects the kind of container from its title.
     */
    public void openContainer(ContainerScreen screen) {
        currentContainerScreen = screen;
        currentContainerTitle = screen.getTitle().getString();

        // Matching is case-insensitive, and "crate" is tested before "trash", so a title
        // containing both words is treated as a crate.
        String lowerTitle = currentContainerTitle.toLowerCase();

        currentContainerValue = 0;
        currentContainerIsEmpty = false;

        // Dropping the previous snapshot makes the next update take a fresh one, so every opening
        // of a crate counts one chest and removals are never measured against another container's
        // contents.
        previousCrateContents.clear();
        crateInitialized = false;

        lastRemovedValue = 0;

        /**
         * Container type detection.
         *
         * This is based on the container title:
         * - "crate" => crate
         * - "trash" => trash
         * - everything else => other/unknown
         */
        if (lowerTitle.contains("crate")) {
            currentContainerType = CONTAINER_CRATE;
        } else if (lowerTitle.contains("trash")) {
            currentContainerType = CONTAINER_TRASH;
        } else {
            currentContainerType = CONTAINER_OTHER;
        }
    }

    /**
     * Updates the value of the currently open container.
     *
     * For crates:
     * - the first call stores the initial snapshot and counts the chest
     * - later calls calculate diffs from removed item stacks
     * - removed value is added to total value
     */
    public void update() {
        // Cleared first so the value only ever reports this call's delta; it stays 0 without a
        // screen, for non-crates and on the first crate snapshot.
        lastRemovedValue = 0;

        if (currentContainerScreen == null) {
            return;
        }

        // These slots feed only the displayed value; crate deltas read their own slots instead.
        List<ItemStack> contents = readValueSlots(currentContainerScreen);

        /**
         * Current displayed container value.
         */
        currentContainerValue = calculateValue(contents, isCrate());
        // Empty means zero visible value, not zero stacks: a crate holding only unknown items or
        // stacks at or below the threshold also counts as empty.
        currentContainerIsEmpty = currentContainerValue == 0;

        if (!isCrate()) {
            return;
        }

        updateCrateTracking();
    }

    private void updateCrateTracking() {
        // The chest's own slots (the first 27 for other menus), read apart from the visible value.
        List<ItemStack> currentContents = readCrateSlots(currentContainerScreen);

        if (!crateInitialized) {
            /**
             * Crate initialization snapshot.
             *
             * No removed value is calculated for this first snapshot.
             */
            previousCrateContents.clear();

            for (ItemStack stack : currentContents) {
                previousCrateContents.add(stack.copy());
            }

            crateInitialized = true;

            /**
             * Count a chest when its initial crate content snapshot was registered.
             */
            stats.incrementChestCount();

            // The first snapshot only establishes the baseline, so lastRemovedValue stays 0 on
            // this call.
            return;
        }

        // Counts are totals per item name across all slots, so moving or splitting a stack changes
        // nothing. Example: 3 + 2 of one item before and 4 after gives 1 removed.
        Map<String, Integer> previousCounts = countKnownItems(previousCrateContents);
        Map<String, Integer> currentCounts = countKnownItems(currentContents);

        lastRemovedValue = calculateRemovedValue(previousCounts, currentCounts);

        // The session total is only ever increased here, never reduced.
        if (lastRemovedValue > 0) {
            stats.addTotalValue(lastRemovedValue);
        }

        /**
         * Update the previous crate snapshot for the next delta.
         */
        previousCrateContents.clear();

        // The snapshot is replaced even when nothing was removed, so items put into the crate join
        // the baseline and their later removal is counted.
        for (ItemStack stack : currentContents) {
            previousCrateContents.add(stack.copy());
        }
    }

    private int calculateRemovedValue(Map<String, Integer> previousCounts, Map<String, Integer> currentCounts) {
        int removedValue = 0;

        /**
         * Calculate removed value by comparing item counts.
         *
         * Only removed items are counted.
         * Added/moved items do not increase the session value.
         */
        for (Map.Entry<String, Integer> entry : previousCounts.entrySet()) {
            String itemName = entry.getKey();
            int previousCount = entry.getValue();
            int currentCount = currentCounts.getOrDefault(itemName, 0);

            // Increases are clamped to 0 so they cannot offset removals of other items. Example: 5
            // gold and 2 diamonds before, 3 gold and 4 diamonds after, gives 2 gold removed and
            // nothing for diamonds.
            int removedCount = Math.max(0, previousCount - currentCount);

            if (removedCount <= 0) {
                continue;
            }

            // The configured value is per single item. Example: 3 removed at 60 each adds 180.
            Integer value = itemManager.getValue(itemName);

            /**
             * Unknown items are ignored for delta value because we cannot multiply them with a price.
             */
            if (value == null) {
                continue;
            }

            removedValue += removedCount * value;
        }

        return removedValue;
    }

    /**
     * Reads all value slots from the currently opened container screen.
     */
    private List<ItemStack> readValueSlots(ContainerScreen screen) {
        AbstractContainerMenu menu = screen.getMenu();

        List<ItemStack> result = new ArrayList<>();

        /**
         * Only read actual container slots, not the player inventory.
         *
         * This prevents the player inventory from accidentally inflating the crate value
         * if something from a crate slot is moved there.
         */
        if (menu instanceof ChestMenu chestMenu) {
            // Bounded by both sizes so get(i) cannot run past the menu's slot list.
            int containerSize = chestMenu.getContainer().getContainerSize();
            int available = Math.min(containerSize, menu.slots.size());

            for (int i = 0; i < available; i++) {
                result.add(menu.slots.get(i).getItem().copy());
            }

            return result;
        }

        /**
         * Fallback for other menus.
         *
         * The container inventory size is unknown here, so all slots are read,
         * including the player inventory.
         */
        for (int i = 0; i < menu.slots.size(); i++) {
            result.add(menu.slots.get(i).getItem().copy());
        }

        return result;
    }

    /**
     * Reads only the crate's own slots: the chest's container size, else 27.
     */
    private List<ItemStack> readCrateSlots(ContainerScreen screen) {
        AbstractContainerMenu menu = screen.getMenu();

        List<ItemStack> result = new ArrayList<>();

        // For a menu with fewer slots only the existing ones are read.
        int crateSize = menu instanceof ChestMenu chestMenu ? chestMenu.getContainer().getContainerSize() : 27;
        int slotCount = Math.min(crateSize, menu.slots.size());

        for (int i = 0; i < slotCount; i++) {
            result.add(menu.slots.get(i).getItem().copy());
        }

        return result;
    }

    /**
     * Calculates the visible total value of the given stacks.
     *
     * When applyThreshold is set (for crates), stacks worth no more than
     * itemDisplayThreshold are skipped.
     */
    private int calculateValue(List<ItemStack> contents, boolean applyThreshold) {
        int total = 0;

        for (ItemStack stack : contents) {
            if (stack.isEmpty()) {
                continue;
            }

            // Items are keyed by their displayed name, so value lookups and delta counts depend on
            // how the item is named on screen.
            String itemName = stack.getHoverName().getString();

            Integer value = itemManager.getValue(itemName);

            if (value == null) {
                continue;
            }

            // The threshold applies to the whole stack, not the single item. Example with
            // threshold 179 and a value of 60: 3 items give 180 and are shown, 2 items give 120
            // and are skipped.
            int stackValue = value * stack.getCount();

            if (applyThreshold && stackValue <= itemDisplayThreshold) {
                continue;
            }

            total += stackValue;
        }

        return total;
    }

    private Map<String, Integer> countKnownItems(List<ItemStack> contents) {
        Map<String, Integer> counts = new HashMap<>();

        for (ItemStack stack : contents) {
            if (stack.isEmpty()) {
                continue;
            }

            String itemName = stack.getHoverName().getString();

            Integer value = itemManager.getValue(itemName);

            /**
             * Unknown items are ignored consistently in delta tracking.
             */
            if (value == null) {
                continue;
            }

            // Stacks of the same name in several slots are summed into one count.
            counts.merge(itemName, stack.getCount(), Integer::sum);
        }

        return counts;
    }

    /**
     * Sets the display threshold; negative values are ignored.
     *
     * It only affects the current container value calculation.
     */
    public void setItemDisplayThreshold(int threshold) {
        // 0 is accepted and then only leaves out stacks worth 0 or less.
        if (threshold >= 0) {
            this.itemDisplayThreshold = threshold;
        }
    }

    /**
     * Returns the current container value.
     */
    public int getCurrentContainerValue() {
        return currentContainerValue;
    }

    /**
     * Returns whether the current container is empty.
     */
    public boolean isCurrentContainerEmpty() {
        return currentContainerIsEmpty;
    }

    /**
     * Returns the detected current container type ID.
     */
    public int getCurrentContainerType() {
        return currentContainerType;
    }

    /**
     * Returns the raw title of the currently open container.
     */
    public String getCurrentContainerTitle() {
        return currentContainerTitle;
    }

    /**
     * Returns the currently open Minecraft container screen.
     */
    public ContainerScreen getCurrentContainerScreen() {
        return currentContainerScreen;
    }

    /**
     * Returns whether the current container is a crate.
     */
    public boolean isCrate() {
        return currentContainerType == CONTAINER_CRATE;
    }

    /**
     * Returns the most recent crate removal delta value.
     */
    public int getLastRemovedValue() {
        return lastRemovedValue;
    }

    /**
     * Clears current container state.
     */
    public void reset() {
        // With the screen cleared, update returns at once until openContainer is called again.
        currentContainerScreen = null;
        currentContainerTitle = "";
        currentContainerType = CONTAINER_NONE;

        currentContainerValue = 0;
        currentContainerIsEmpty = false;

        previousCrateContents.clear();
        crateInitialized = false;

        lastRemovedValue = 0;
    }
}
