/*
 * Drives the whole client through the Play helpers. Each test starts a new game with an empty
 * temporary config folder, then opens containers, sends chat lines, presses menu buttons, and
 * reads the texts of one rendered frame or the chat log. Assertions check the HUD and overlay
 * strings, the client's flags, and the sessions read back through a new PersistentDataManager,
 * which uses the folder that start named in the fabric.configDir property.
 */
package belrovan.gtmlooter.client;

import static belrovan.gtmlooter.client.Play.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belrovan.gtmlooter.client.data.PersistentDataManager;
import belrovan.gtmlooter.client.data.SessionRecord;
import belrovan.gtmlooter.client.menu.GtmlooterMenu;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

class GtmlooterClientTest {
    @TempDir
    Path configDir;

    GtmlooterClient client;

    @BeforeEach
    void startGame() throws Exception {
        // Runs before each test with that test's own folder, so no crate, session or setting
        // carries over between tests.
        client = start(configDir);
    }

    @Test
    void startsFromTheEntrypointAndTheKeyOpensTheMenu() {
        Minecraft.getInstance().gui.setScreen(new TitleScreen());
        // The HUD line shows even on the title screen, with no crates counted yet.
        assertTrue(frame().contains("Total Crates: 0"));

        openMenu();
        assertInstanceOf(GtmlooterMenu.class, screen());
        assertTrue(frame().contains("Save Session / Reset"));
    }

    @Test
    void takenStackCountsAtItsConfiguredValue() {
        client.getItemManager().setValue("Sticky Bomb", 700);
        SimpleContainer crate = openContainer("Crate", new ItemStack("Sticky Bomb", 3), new ItemStack("Knife", 1));

        // Taking 2 of the 3 bombs at 700 each gives 1,400, shown as 1.40K$. The knife stays in the
        // crate.
        crate.getItem(0).split(2);
        tick();
        close();

        assertTrue(frame().contains("Total Money: 1.40K$"));
        assertTrue(frame().contains("Crates Opened: 1"));
    }

    @Test
    void containerOverlayShowsValueAndWarnsOfAnEmptyCrate() {
        openContainer("Chest", new ItemStack("Kevlar Vest", 2));
        // Two vests read as 2.00K$ with no warning.
        assertTrue(frame().contains("Chest Value: 2.00K$"));
        assertFalse(frame().contains("\u26a0 EMPTY CRATE \u26a0"));

        openContainer("Crate", new ItemStack("Pizza", 3));
        // A crate holding only pizza reads $0.00 and shows the empty-crate warning.
        assertTrue(frame().contains("Chest Value: $0.00"));
        assertTrue(frame().contains("\u26a0 EMPTY CRATE \u26a0"));

        openContainer("Trash", new ItemStack("Kevlar Vest", 2));
        // A container titled Trash gets no value line. Of the three containers opened, only one is
        // counted as a crate once the screen closes.
        assertFalse(frame().stream().anyMatch(text -> text.startsWith("Chest Value")));
        close();
        assertTrue(frame().contains("Crates Opened: 1"));
    }

    @Test
    void moneyChatJoinsTheCrateAndBankChangesArePrintedInChat() {
        chat("[BANK] You deposited $500 into your bank account!");
        // A deposit made before any crate is neither printed nor counted: the later bank gain is
        // 2,000 minus 500.
        assertTrue(chatLines().isEmpty());

        // The $250 sent before the crate opens still counts, so the total is 250 + 1,000 = 1,250.
        // The -$400 line leaves it unchanged.
        chat("[MONEY] +$250");
        openContainer("Crate");
        chat("[MONEY] +$1,000.00");
        chat("[MONEY] -$400");
        close();

        chat("[BANK] You deposited $2,000 into your bank account!");
        chat("[BANK] You withdrew $500 from your bank account!");
        // Each bank change prints the running gain: first 2.00K$, then 1.50K$ after the
        // withdrawal.
        assertEquals(List.of("GTM Looter | Bank Gain: 2.00K$", "GTM Looter | Bank Gain: 1.50K$"), chatLines());
        tick();
        assertTrue(frame().contains("Total Money: 1.25K$"));
        assertTrue(frame().contains("Bank Gain: 1.50K$"));
    }

    @Test
    void trackingOffIgnoresContainersAndChat() {
        openMenu();
        // press matches by label prefix, so giving the full ON label also checks that tracking
        // starts enabled.
        press("Session Tracking: ON");
        assertEquals("Session Tracking: OFF", button("Session Tracking").getMessage().getString());
        assertFalse(client.isSessionTrackingEnabled());

        openContainer("Crate", new ItemStack("Katana", 1));
        chat("[MONEY] +$300");
        close();
        // With tracking off nothing is rendered at all. The count of 1 after re-enabling shows
        // that the earlier crate left nothing behind.
        assertTrue(frame().isEmpty());

        // toggleSessionTracking returns the new state, here ON again.
        assertTrue(client.toggleSessionTracking());
        openContainer("Crate", new ItemStack("Katana", 1));
        close();
        assertTrue(frame().contains("Crates Opened: 1"));
    }

    @Test
    void idlePausesTheActiveClock() throws Exception {
        openContainer("Crate");
        close();
        openMenu();
        press("Idle: OFF");
        assertTrue(client.isIdle());
        assertEquals("Idle: ON", button("Idle").getMessage().getString());
        assertTrue(frame().contains("Idle State: ON"));

        // More than a second passes while idle, yet the saved duration is 0 seconds.
        Thread.sleep(1100);
        tick();
        press("Save Session / Reset");

        SessionRecord saved = new PersistentDataManager().getSessions().get(0);
        assertEquals(0, saved.getDurationSeconds());
        // Saving also turns idle off again.
        assertFalse(client.isIdle());
    }

    @Test
    void saveSessionStoresTheRunningSessionAndResets() {
        openMenu();
        // Saving before anything has happened stores no session.
        press("Save Session / Reset");
        assertTrue(new PersistentDataManager().getSessions().isEmpty());

        SimpleContainer crate = openContainer("Crate", new ItemStack("Katana", 1));
        crate.getItem(0).split(1);
        tick();
        chat("[BANK] You deposited $100 into your bank account!");
        openMenu();
        press("Save Session / Reset");
        assertEquals("Saved!", button("Saved!").getMessage().getString());

        SessionRecord saved = new PersistentDataManager().getSessions().get(0);
        // One Katana taken gives 50,000, and the $100 deposit gives a bank gain of 100.
        assertEquals(50000, saved.getTotalValue());
        assertEquals(100, saved.getBankGain());
        assertEquals(1, saved.getChestCount());
        assertFalse(saved.getSnapshots().isEmpty());
        close();
        // After the reset the HUD no longer shows a Total Money line.
        assertFalse(frame().stream().anyMatch(text -> text.startsWith("Total Money")));
    }
}
