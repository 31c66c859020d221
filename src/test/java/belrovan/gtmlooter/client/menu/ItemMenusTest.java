/*
 * Plays through the item configuration screen with the test harness. Each test starts the game on
 * its own temp config directory and goes through Settings and Item Configuration before it types
 * into edit boxes and presses buttons by label. Edit box 0 is the search or name field and box 1
 * the value field, and results are read back from the client's item manager. The tests cover
 * search, scrolling, saving typed values, the two-step removal of custom items and the order of
 * the add-item checks.
 */
package belrovan.gtmlooter.client.menu;

import static belrovan.gtmlooter.client.Play.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belrovan.gtmlooter.client.GtmlooterClient;

class ItemMenusTest {
    @TempDir
    Path configDir;

    GtmlooterClient client;

    @BeforeEach
    void openItemConfiguration() throws Exception {
        client = start(configDir);
        openMenu();
        press("Settings");
        press("Item Configuration");
    }

    @Test
    void searchMatchesNamesAndCategoriesAndTheWheelScrolls() {
        // Search ignores case and also matches the category, so fOOd lists Poptart under Food and
        // hides Katana.
        editBox(0).setValue("fOOd");
        assertTrue(frame().contains("Poptart"));
        assertTrue(frame().contains("Food"));
        assertFalse(frame().contains("Katana"));

        editBox(0).setValue("");
        assertTrue(frame().contains("Sticky Bomb"));
        // Scrolling down by 3 moves Sticky Bomb out of view, and a scroll of 100 up brings it
        // back, so the list stops at its top.
        screen().mouseScrolled(0, 0, 0, -3.0);
        assertFalse(frame().contains("Sticky Bomb"));
        screen().mouseScrolled(0, 0, 0, 100.0);
        assertTrue(frame().contains("Sticky Bomb"));
    }

    @Test
    void typedValuesAreSavedOnBackAndAddItemUnlessTheyAreNoNumber() {
        editBox(0).setValue("Sticky Bomb");
        // A negative value leaves Sticky Bomb at 0 after Back, as does text that is no number,
        // while 70 with Add Item is stored.
        editBox(1).setValue("-40");
        press("Back");
        assertEquals(0, client.getItemManager().getConfiguration("Sticky Bomb").getValue());

        press("Settings");
        press("Item Configuration");
        editBox(0).setValue("Sticky Bomb");
        editBox(1).setValue("lots");
        press("Back");
        assertEquals(0, client.getItemManager().getConfiguration("Sticky Bomb").getValue());

        press("Settings");
        press("Item Configuration");
        editBox(0).setValue("Sticky Bomb");
        editBox(1).setValue("70");
        press("Add Item");
        assertEquals(70, client.getItemManager().getConfiguration("Sticky Bomb").getValue());
    }

    @Test
    void onlyCustomItemsAreRemovedAndOnlyOnTheSecondPress() {
        editBox(0).setValue("Katana");
        press("Remove");
        assertEquals("Built-in", button("Built-in").getMessage().getString());

        // Duck is added straight to the manager, and the screen is then left and reopened before
        // searching for it.
        client.getItemManager().addCustomItem("Duck", 5, null, null);
        press("Back");
        press("Settings");
        press("Item Configuration");
        editBox(0).setValue("Duck");
        // The first press only turns the button into Confirm?; the item is removed on the second.
        press("Remove");
        assertNotNull(client.getItemManager().getConfiguration("Duck"));
        press("Confirm?");
        assertNull(client.getItemManager().getConfiguration("Duck"));
        assertFalse(frame().contains("Remove"));
    }

    @Test
    void addItemChecksItsFieldsInOrder() {
        // The first press opens the add-item screen, and the second submits its empty form.
        press("Add Item");
        press("Add Item");
        assertTrue(frame().contains("Enter an item name."));
        editBox(0).setValue("Knife");
        press("Add Item");
        assertTrue(frame().contains("Item already exists."));
        editBox(0).setValue("Duck");
        // The comma in 9,000 fails the number check. The checks run name first, then duplicate,
        // then number and then sign, and none of the failures adds Duck.
        editBox(1).setValue("9,000");
        press("Add Item");
        assertTrue(frame().contains("Value must be a number."));
        editBox(1).setValue("-1");
        press("Add Item");
        assertTrue(frame().contains("Value cannot be negative."));
        assertNull(client.getItemManager().getConfiguration("Duck"));
    }
}
