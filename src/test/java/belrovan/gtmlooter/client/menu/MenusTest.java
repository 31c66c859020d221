/*
 * Plays through the main menu and the session tracker, history, detail, graph and settings
 * screens. The helper playSession opens a crate holding one item, receives a $100 money chat line,
 * takes the item, ticks, closes the screen and saves the session from the main menu. Saved
 * sessions are checked on screen and through a new PersistentDataManager that reads them from the
 * temp config directory.
 */
package belrovan.gtmlooter.client.menu;

import static belrovan.gtmlooter.client.Play.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belrovan.gtmlooter.client.data.PersistentDataManager;
import net.minecraft.client.Minecraft;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

class MenusTest {
    @TempDir
    Path configDir;

    @BeforeEach
    void startGame() throws Exception {
        start(configDir);
    }

    private void playSession(String item) {
        SimpleContainer crate = openContainer("Crate", new ItemStack(item, 1));
        chat("[MONEY] +$100");
        // Splitting the whole stack out of slot 0 is how the item is taken from the crate.
        crate.getItem(0).split(1);
        tick();
        close();
        openMenu();
        press("Save Session / Reset");
    }

    private long fillsOfColor(int color) {
        // Counts the fills from the last rendered frame whose color, at index 4, equals the given
        // ARGB value.
        return Minecraft.getInstance().gui.render().fills().stream().filter(fill -> fill[4] == color).count();
    }

    @Test
    void trackerAndHistoryListTheSavedSessions() {
        openMenu();
        press("Session Tracker");
        assertTrue(frame().contains("NO SESSION RUNNING"));
        assertTrue(frame().contains("Saved Sessions: 0"));
        press("Session History");
        assertTrue(frame().contains("No saved sessions yet."));

        playSession("Katana");
        playSession("Machete");
        // No openMenu is needed here, because saving leaves the main menu on screen.
        press("Session Tracker");
        assertTrue(frame().contains("Saved Sessions: 2"));
        press("Session History");
        assertTrue(frame().stream().anyMatch(text -> text.contains("| 100.10K$ | 1 crates")));
        assertTrue(frame().stream().anyMatch(text -> text.contains("| 50.10K$ | 1 crates")));
        press("Back");
        press("Back");
        assertInstanceOf(GtmlooterMenu.class, screen());
    }

    @Test
    void historyEntryOpensItsDetailsGraphAndTwoStepDelete() {
        playSession("Katana");
        playSession("Machete");
        openMenu();
        press("Session Tracker");
        press("Session History");

        // The older session is the lower entry; it sits at index 0 of the saved list.
        screen().children().stream().filter(widget -> widget.getMessage().getString().contains("50.10K$"))
                .map(net.minecraft.client.gui.components.Button.class::cast).findFirst().orElseThrow().onPress();
        assertInstanceOf(SessionDetailMenu.class, screen());
        assertTrue(frame().contains("Total Money: 50.10K$"));
        assertTrue(frame().contains("Timeline Samples: 3"));

        press("Graph Session");
        // Three yellow fills, as many as the timeline samples, and more than ten green fills are
        // drawn.
        assertEquals(3, fillsOfColor(0xFFFFFF00));
        assertTrue(fillsOfColor(0xFF00FF00) > 10);
        press("Back");
        assertInstanceOf(SessionDetailMenu.class, screen());

        // The first press only arms deletion, so the saved file still has both sessions. The
        // confirmation deletes the Machete session and returns to the history list, leaving the
        // Katana one at index 0.
        press("Delete This Session");
        assertEquals(2, new PersistentDataManager().getSessions().size());
        press("Confirm Delete?");
        assertInstanceOf(SessionHistoryMenu.class, screen());
        assertEquals(100100, new PersistentDataManager().getSessions().get(0).getTotalValue());
        assertEquals(1, new PersistentDataManager().getSessions().size());
    }

    @Test
    void historyScrollsToSessionsBelowTheScreen() {
        playSession("Katana");
        for (int i = 0; i < 10; i++) {
            playSession("Knife");
        }
        press("Session Tracker");
        press("Session History");
        assertFalse(frame().stream().anyMatch(text -> text.contains("50.10K$")));
        // Each scroll step of -1 moves the list down, and two steps are needed to reach the entry
        // checked.
        screen().mouseScrolled(0, 0, 0, -1.0);
        screen().mouseScrolled(0, 0, 0, -1.0);
        assertTrue(frame().stream().anyMatch(text -> text.contains("50.10K$")));
    }

    @Test
    void graphSaysSoWhenASessionHasOneSample() {
        // A crate opened and closed at once leaves a session with a single timeline sample, too
        // few for a graph.
        openContainer("Crate");
        close();
        openMenu();
        press("Save Session / Reset");
        press("Session Tracker");
        press("Session History");
        // The only saved session is the first child of the history screen, and pressing it by its
        // own label opens its detail page.
        press(screen().children().get(0).getMessage().getString());
        press("Graph Session");
        assertTrue(frame().contains("Not enough samples to draw a graph."));
    }

    @Test
    void settingsReachItemsAndUnlockTheExperimentalToggles() {
        openMenu();
        press("Settings");
        press("Item Configuration");
        assertInstanceOf(ItemConfigurationMenu.class, screen());
        press("Add Item");
        assertInstanceOf(AddItemMenu.class, screen());
        press("Cancel");
        press("Back");
        press("Settings");

        // A wrong password keeps the experimental toggles hidden, so looking up the Scout Mode
        // button fails inside the helper with an AssertionError.
        editBox(0).setValue("guess");
        press("Unlock");
        assertTrue(frame().contains("Wrong password."));
        assertThrows(AssertionError.class, () -> button("Scout Mode"));

        editBox(0).setValue("MPiExperimental");
        press("Unlock");
        press("Restocked Finder: OFF");
        assertEquals("Restocked Finder: ON", button("Restocked Finder").getMessage().getString());
        press("Scout Mode: OFF");
        press("Back");
        assertInstanceOf(GtmlooterMenu.class, screen());
        // With scout mode on, the main menu gains its scout button, which is only looked up here.
        // With no finder target, Mark Target Fake only relabels itself.
        button("Mark Target Fake SCOUT MODE");
        press("Mark Target Fake");
        assertEquals("No Chest Target", button("No Chest Target").getMessage().getString());
    }
}
