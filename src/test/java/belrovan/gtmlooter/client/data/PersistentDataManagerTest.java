/*
 * Checks what PersistentDataManager writes to the temporary config folder and reads back: item
 * values and types, custom items, saved sessions with their snapshot timelines, JSON export and
 * deletion. Some tests play through a started game and then call start again on the same folder as
 * a restart. Others set fabric.configDir themselves and drive the managers directly. Reading back
 * goes through a newly built manager, so the assertions check stored data rather than the writer's
 * memory.
 */
package belrovan.gtmlooter.client.data;

import static belrovan.gtmlooter.client.Play.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belrovan.gtmlooter.client.GtmlooterClient;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

class PersistentDataManagerTest {
    @TempDir
    Path configDir;

    /**
     * Plays one session: takes the single item from a crate, deposits $300, then saves from the
     * menu, which also resets the session.
     */
    private void playSession(String item) {
        SimpleContainer crate = openContainer("Crate", new ItemStack(item, 1));
        crate.getItem(0).split(1);
        tick();
        close();
        chat("[BANK] You deposited $300 into your bank account!");
        openMenu();
        press("Save Session / Reset");
    }

    @Test
    void itemValuesTypesAndCustomItemsSurviveARestart() throws Exception {
        start(configDir);
        openMenu();
        press("Settings");
        press("Item Configuration");
        // The first field takes the item name and the second its value. Pressing Trashcan cycles
        // the type once, to AUCTION.
        editBox(0).setValue("Sticky Bomb");
        editBox(1).setValue("999");
        press("Trashcan");
        // Back leads to the screen that holds Settings, so the next presses reopen the item
        // configuration.
        press("Back");
        press("Settings");
        press("Item Configuration");
        press("Add Item");
        // The padded name is stored trimmed. Pressing Other moves the category from OTHER to FOOD,
        // as read back below.
        editBox(0).setValue(" Golden Toilet ");
        editBox(1).setValue("4200");
        press("Trashcan");
        press("Other");
        press("Add Item");

        // Starting again on the same folder rebuilds everything from the stored file.
        GtmlooterClient restarted = start(configDir);
        ItemConfigurationManager items = restarted.getItemManager();
        assertEquals(999, items.getConfiguration("Sticky Bomb").getValue());
        assertEquals(ItemDisplayType.AUCTION, items.getConfiguration("Sticky Bomb").getDisplayType());
        ItemConfiguration custom = items.getConfiguration("Golden Toilet");
        assertEquals(4200, custom.getValue());
        assertEquals(ItemDisplayType.AUCTION, custom.getDisplayType());
        assertEquals(ItemCategory.FOOD, custom.getCategory());
    }

    @Test
    void customItemIsRewrittenByNameAndDeleted() {
        System.setProperty("fabric.configDir", configDir.toString());
        ItemConfigurationManager items = new ItemConfigurationManager(new PersistentDataManager());
        items.addCustomItem("Gold Bar", 10, ItemDisplayType.KEEP, ItemCategory.SPECIAL_RARE);
        items.addCustomItem("Old Boot", 1, null, null);
        // Cycling KEEP gives IGNORE, and the stored type is written as that name.
        items.cycleDisplayType("Gold Bar");

        List<PersistentDataManager.CustomItemData> stored = new PersistentDataManager().getCustomItems();
        // Custom items are stored in the order they were added, and a null category is stored as
        // OTHER.
        assertEquals(List.of("Gold Bar", "Old Boot"), stored.stream().map(PersistentDataManager.CustomItemData::getName).toList());
        assertEquals("IGNORE", stored.get(0).getType());
        assertEquals(ItemCategory.OTHER, stored.get(1).getCategory());

        items.removeCustomItem("Gold Bar");
        // The removal is already stored, so a newly built manager no longer finds Gold Bar.
        assertNull(new ItemConfigurationManager(new PersistentDataManager()).getConfiguration("Gold Bar"));
    }

    @Test
    void savedSessionComesBackWithTotalsAndTimeline() throws Exception {
        start(configDir);
        playSession("Katana");

        start(configDir);
        SessionRecord session = new PersistentDataManager().getSessions().get(0);
        assertEquals(50000, session.getTotalValue());
        assertEquals(300, session.getBankGain());
        assertEquals(1, session.getChestCount());
        assertTrue(session.getStartTime() <= session.getEndTime());
        List<SessionRecord.Snapshot> timeline = session.getSnapshots();
        // The timeline holds two points: one at 0 seconds elapsed and one with the 50,000 total
        // after the Katana.
        assertEquals(2, timeline.size());
        assertEquals(0, timeline.get(0).getElapsedSeconds());
        assertEquals(50000, timeline.get(1).getTotalValue());
    }

    @Test
    void timelineLeftFromAnUnsavedSessionIsDropped() {
        System.setProperty("fabric.configDir", configDir.toString());
        PersistentDataManager persistence = new PersistentDataManager();
        SessionStats stats = new SessionStats();
        // This snapshot at 1,000 ms comes before the session's timer starts at 5,000 ms. Saving at
        // 9,000 keeps only the one at 5,000.
        persistence.recordSnapshot(stats, 1000L, 0);
        stats.setChestTimerStart(5000L);
        persistence.recordSnapshot(stats, 5000L, 0);
        persistence.saveSession(stats, 9000L);

        SessionRecord session = new PersistentDataManager().getSessions().get(0);
        assertEquals(List.of(5000L), session.getSnapshots().stream().map(SessionRecord.Snapshot::getTimestamp).toList());
    }

    @Test
    void exportWritesTheSessionAsJsonOrReportsFailure() throws Exception {
        start(configDir);
        playSession("Katana");
        PersistentDataManager persistence = new PersistentDataManager();
        SessionRecord session = persistence.getSessions().get(0);

        // The export returns the written file's path, which is read back as text.
        String json = Files.readString(persistence.exportSession(session));
        assertTrue(json.contains("\"totalValue\": 50000"));
        assertTrue(json.contains("\"bankGain\": 300"));
        assertTrue(json.contains("\"chestCount\": 1"));

        Path blocked = Files.createDirectories(configDir.resolve("blocked"));
        // A plain file where the exports folder belongs makes the export fail, which is reported
        // as null.
        Files.writeString(blocked.resolve("gtmlooter_exports"), "not a folder");
        System.setProperty("fabric.configDir", blocked.toString());
        assertNull(new PersistentDataManager().exportSession(session));
    }

    @Test
    void deleteRemovesTheSessionAtThatIndex() throws Exception {
        start(configDir);
        playSession("Katana");
        playSession("Machete");
        PersistentDataManager persistence = new PersistentDataManager();

        // With two sessions, index 5 is out of range and changes nothing. Index 0 is the oldest,
        // the Katana session, so the Machete session at 100,000 is left.
        persistence.deleteSession(5);
        persistence.deleteSession(0);

        List<SessionRecord> left = new PersistentDataManager().getSessions();
        assertEquals(1, left.size());
        assertEquals(100000, left.get(0).getTotalValue());
    }
}
