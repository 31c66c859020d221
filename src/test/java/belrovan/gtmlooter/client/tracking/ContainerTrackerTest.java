/*
 * Drives ContainerTracker directly with a 27-slot chest menu and a 36-slot player inventory,
 * opening each container by title and then calling update. On opening, the tracker takes the
 * container's items as a baseline. Later updates count the removals per item name at the
 * configured values into SessionStats, and crate titles also raise the chest count. Item values
 * come from an ItemConfigurationManager whose data sits in the temp config directory.
 */
package belrovan.gtmlooter.client.tracking;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belrovan.gtmlooter.client.data.ItemConfigurationManager;
import belrovan.gtmlooter.client.data.PersistentDataManager;
import belrovan.gtmlooter.client.data.SessionStats;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;

class ContainerTrackerTest {
    @TempDir
    Path configDir;

    SessionStats stats = new SessionStats();
    ContainerTracker tracker;
    SimpleContainer container = new SimpleContainer(27);
    SimpleContainer inventory = new SimpleContainer(36);

    @BeforeEach
    void setUp() {
        // The property is set before PersistentDataManager is built, so its files are placed in
        // the temp directory.
        System.setProperty("fabric.configDir", configDir.toString());
        tracker = new ContainerTracker(stats, new ItemConfigurationManager(new PersistentDataManager()));
    }

    private void open(String title) {
        tracker.openContainer(new ContainerScreen(new ChestMenu(container, inventory), Component.literal(title)));
        tracker.update();
    }

    @Test
    void removalsCountPerNameAcrossSlotsAndIgnoreMovesAdditionsAndUnknownItems() {
        container.setItem(0, new ItemStack("Knife", 3));
        container.setItem(1, new ItemStack("Knife", 2));
        container.setItem(2, new ItemStack("Pizza", 5));
        container.setItem(3, new ItemStack("Rubber Duck", 4));
        open("Loot Crate");
        assertEquals(1, stats.getChestCount());
        assertEquals(0, stats.getTotalValue());

        // Knife 3 + 2 moved into one stack of 4: one taken. Pizza grows, the duck is unknown.
        container.setItem(0, new ItemStack("Knife", 4));
        container.setItem(1, ItemStack.EMPTY);
        container.setItem(2, new ItemStack("Pizza", 9));
        container.setItem(3, ItemStack.EMPTY);
        tracker.update();
        assertEquals(250, tracker.getLastRemovedValue());

        // Items put in join the baseline, so taking them later counts.
        container.getItem(2).split(9);
        tracker.update();
        // All 9 Pizza count once they are taken, at 12 each, because the grown stack had become
        // the baseline.
        assertEquals(250 + 9 * 12, stats.getTotalValue());

        open("Loot Crate");
        // Reopening the same container counts a second chest.
        assertEquals(2, stats.getChestCount());
    }

    @Test
    void visibleValueSkipsCheapStacksOnlyInCratesAndLeavesOutThePlayerInventory() {
        container.setItem(0, new ItemStack("Pizza", 15));
        container.setItem(1, new ItemStack("Pizza", 14));
        inventory.setItem(0, new ItemStack("Katana", 1));

        open("Crate");
        // In a crate only the 15-Pizza stack, worth 180, counts; the 14-stack worth 168 is left
        // out, and the Katana in the player inventory does not count.
        assertEquals(180, tracker.getCurrentContainerValue());

        open("Chest");
        assertEquals(ContainerTracker.CONTAINER_OTHER, tracker.getCurrentContainerType());
        // Outside crates both stacks count: 180 + 168 = 348.
        assertEquals(348, tracker.getCurrentContainerValue());

        open("Trash Crate");
        assertTrue(tracker.isCrate());
        open("Trash");
        assertEquals(ContainerTracker.CONTAINER_TRASH, tracker.getCurrentContainerType());
        // Only the two crate titles, Crate and Trash Crate, raised the chest count; Chest and
        // Trash did not.
        assertEquals(2, stats.getChestCount());

        container.setItem(0, ItemStack.EMPTY);
        open("crate");
        // The lowercase title still counts as a crate, and with only the 14-Pizza stack left it is
        // reported empty.
        assertTrue(tracker.isCurrentContainerEmpty());
    }
}
