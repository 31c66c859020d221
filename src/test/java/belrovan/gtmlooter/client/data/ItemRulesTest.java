/*
 * Checks the item rules of ItemConfigurationManager without starting a game: value and
 * display-type lookup by name, adding and removing custom items, lenient reading of a hand-written
 * config file, and the cycle of display types. Each test points the fabric.configDir property at
 * its own empty temporary folder before any manager is built. A fresh manager therefore starts
 * from the built-in defaults, except where the test writes gtmlooter.json first.
 */
package belrovan.gtmlooter.client.data;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ItemRulesTest {
    @TempDir
    Path configDir;

    @BeforeEach
    void useConfigDir() {
        // The property is set before any PersistentDataManager is built in the test.
        System.setProperty("fabric.configDir", configDir.toString());
    }

    @Test
    void valueLookupTakesTheLongestNameContainedIgnoringCase() {
        ItemConfigurationManager items = new ItemConfigurationManager(new PersistentDataManager());
        // Combat Pistol x2 is priced by the Combat Pistol entry it contains, and upper case still
        // finds Machine Pistol.
        assertEquals(400, items.getValue("Combat Pistol x2"));
        assertEquals(150000, items.getValue("MACHINE PISTOL"));
        assertEquals(200000, items.getValue("Tokyo's Lego Smg"));
        // A name matching no entry has no value and falls back to TRASHCAN.
        assertNull(items.getValue("Rubber Duck"));
        assertEquals(ItemDisplayType.TRASHCAN, items.getDisplayType("Rubber Duck"));

        items.setDisplayType("Katana", ItemDisplayType.IGNORE);
        // IGNORE makes the looked-up value 0, while the stored configuration keeps its 50,000.
        assertEquals(0, items.getValue("Katana"));
        assertEquals(50000, items.getConfiguration("Katana").getValue());
    }

    @Test
    void customItemsRefuseBlankTakenAndBuiltInNames() {
        ItemConfigurationManager items = new ItemConfigurationManager(new PersistentDataManager());
        assertFalse(items.addCustomItem("  ", 5, null, null));
        // Surrounding spaces are trimmed before the check, so this name clashes with the built-in
        // Katana.
        assertFalse(items.addCustomItem(" Katana ", 5, null, null));
        // A negative value is accepted but stored as 0, and the same name cannot be added twice.
        assertTrue(items.addCustomItem("Duck", -5, null, null));
        assertFalse(items.addCustomItem("Duck", 5, null, null));
        assertEquals(0, items.getConfiguration("Duck").getValue());
        assertTrue(items.isCustomItem("Duck"));
        assertFalse(items.isCustomItem("Katana"));
        // Built-in items cannot be removed through the custom-item path and stay configured.
        assertFalse(items.removeCustomItem("Katana"));
        assertNotNull(items.getConfiguration("Katana"));
    }

    @Test
    void storedEntriesAreReadLeniently() throws Exception {
        // The file is written before the manager is built, so it is read at construction.
        Files.writeString(configDir.resolve("gtmlooter.json"), """
                {"itemConfigurations": {"Knife": {"value": -3, "type": "keep"}, "Rake": {"value": 7, "type": "gold"}},
                 "customItems": [{"name": "Knife", "value": 1, "type": "AUCTION", "category": "FOOD"},
                                 {"name": "Duck", "value": 9, "type": "Auction", "category": "NOPE"},
                                 {"name": " ", "value": 9}]}""");
        ItemConfigurationManager items = new ItemConfigurationManager(new PersistentDataManager());
        // The stored -3 becomes 0 and lowercase keep is accepted. The custom Knife entry does not
        // override the built-in one, which keeps MELEE.
        assertEquals(0, items.getConfiguration("Knife").getValue());
        assertEquals(ItemDisplayType.KEEP, items.getConfiguration("Knife").getDisplayType());
        assertEquals(ItemCategory.MELEE, items.getConfiguration("Knife").getCategory());
        // An unknown type name falls back to TRASHCAN and mixed-case Auction is accepted. An
        // unknown category becomes OTHER, and the blank name is skipped.
        assertEquals(ItemDisplayType.TRASHCAN, items.getConfiguration("Rake").getDisplayType());
        assertEquals(ItemDisplayType.AUCTION, items.getConfiguration("Duck").getDisplayType());
        assertEquals(ItemCategory.OTHER, items.getConfiguration("Duck").getCategory());
        assertNull(items.getConfiguration(" "));
    }

    @Test
    void displayTypesCycleInAFixedOrder() {
        assertEquals(ItemDisplayType.AUCTION, ItemDisplayType.TRASHCAN.next());
        assertEquals(ItemDisplayType.KEEP, ItemDisplayType.AUCTION.next());
        assertEquals(ItemDisplayType.IGNORE, ItemDisplayType.KEEP.next());
        assertEquals(ItemDisplayType.TRASHCAN, ItemDisplayType.IGNORE.next());
        // The KEEP label carries its own text colour in its style.
        assertEquals(0xFF69B4, ItemDisplayType.KEEP.createComponent().getStyle().getColor().getValue());
    }
}
