/*
 * Drives the experimental chest features through the test game harness. Helpers place chest block
 * entities and text-display holograms in a fresh client level and move the player, then a tick
 * lets the scans run. The scans sort chests near the player into true and fake crates and save
 * that to disk. A validator drops saved chests that have vanished, the restocked finder picks the
 * chest nearest a restock hologram, and scout mode points at the nearest unmarked single chest.
 */
package belrovan.gtmlooter.client.experimental;

import static belrovan.gtmlooter.client.Play.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

/**
 * ExperimentalFeatures registers its handlers once per JVM, so the game starts once for the class;
 * each test plays in its own new world, far from the others' saved chests.
 */
class ExperimentalTest {
    @TempDir
    static Path configDir;
    ClientLevel level;

    @BeforeAll
    static void startGame() throws Exception {
        start(configDir);
    }

    @BeforeEach
    void newWorld() {
        // Every test gets an empty level installed in the game singleton, and the validator
        // forgets its runtime state from the previous test.
        level = new ClientLevel();
        Minecraft.getInstance().level = level;
        ExperimentalFeatures.getCrateListValidator().resetRuntimeState();
    }

    @AfterEach
    void featuresOff() {
        // Both toggles are switched back off so that a test which enables one does not leave it
        // running into the next test's ticks.
        ExperimentalFeatures.setRestockedFinderEnabled(false);
        ExperimentalFeatures.setScoutModeEnabled(false);
        close();
    }

    private BlockPos chest(int x, int y, int z) {
        BlockPos position = new BlockPos(x, y, z);
        level.setBlockEntity(new ChestBlockEntity(position));
        return position;
    }

    private void hologram(String text, double x, double y, double z) {
        Display.TextDisplay display = new Display.TextDisplay();
        display.setText(Component.literal(text));
        display.setPos(x, y, z);
        level.addEntity(display);
    }

    private void player(double x, double y, double z) {
        Minecraft.getInstance().player.setPos(x, y, z);
    }

    /**
     * The scans run at most every 50 ms of wall time.
     */
    private void tickLater() throws InterruptedException {
        // Sleeping 60 ms, longer than that 50 ms gap, lets the following tick scan.
        Thread.sleep(60);
        tick();
    }

    @Test
    void classifierSavesTrueAndFakeCratesAcrossARestart() throws Exception {
        // With the player at the origin, the hologram-topped chest 3 blocks east becomes a true
        // crate and the bare chest 4 blocks west a fake one. The bare chest 10 blocks west is left
        // unclassified, while the hologram-topped chest 11 blocks east still counts as true. The
        // chest 6 blocks south, whose hologram floats 4 blocks past its center, is saved as fake.
        player(0, 64, 0);
        BlockPos crate = chest(3, 64, 0);
        hologram("Crate", 3.5, 65, 0.5);
        BlockPos fake = chest(-4, 64, 0);
        BlockPos far = chest(-10, 64, 0);
        BlockPos distantCrate = chest(11, 64, 0);
        hologram("Crate", 11.5, 65, 0.5);
        BlockPos hologramTooFar = chest(0, 64, 6);
        hologram("Crate", 0.5, 64.5, 10.5);
        tickLater();

        // A new manager reads what the scan saved, so these checks go through the stored data
        // rather than the running instance.
        ExperimentalPersistentDataManager restarted = new ExperimentalPersistentDataManager();
        assertTrue(restarted.isTrueCrate(crate));
        assertTrue(restarted.isFakeCrate(fake));
        assertFalse(restarted.isTrueCrate(far) || restarted.isFakeCrate(far));
        assertFalse(restarted.isFakeCrate(crate));
        assertTrue(restarted.isTrueCrate(distantCrate));
        assertTrue(restarted.isFakeCrate(hologramTooFar));
    }

    @Test
    void validatorDropsAChestTwoChecksAfterItVanished() throws Exception {
        player(1000, 64, 0);
        BlockPos kept = chest(1003, 64, 0);
        BlockPos vanishing = chest(1005, 64, 0);
        tickLater();
        ExperimentalPersistentDataManager persistence = ExperimentalFeatures.getExperimentalPersistence();
        assertTrue(persistence.isFakeCrate(vanishing));

        // After removal the first scan still keeps the mark and the second drops it, both in
        // memory and in the data a fresh manager reads.
        level.removeBlockEntity(vanishing);
        tickLater();
        assertTrue(persistence.isFakeCrate(vanishing));
        tickLater();
        assertFalse(persistence.isFakeCrate(vanishing));
        assertFalse(new ExperimentalPersistentDataManager().isFakeCrate(vanishing));
        assertTrue(persistence.isFakeCrate(kept));

        // The new level holds no block entities at all, so kept is missing from it for two scans,
        // yet its mark stays.
        Minecraft.getInstance().level = new ClientLevel();
        tickLater();
        tickLater();
        assertTrue(persistence.isFakeCrate(kept), "a chunk that has not arrived drops nothing");
    }

    @Test
    void finderShowsTheChestNearestTheTargetAndMarkTargetFakeMovesOn() throws Exception {
        player(2000, 64, 0);
        hologram("Crate RESTOCKED!", 2030.5, 65, 0.5);
        BlockPos nearest = chest(2030, 64, 0);
        BlockPos next = chest(2036, 64, 0);
        ExperimentalFeatures.setRestockedFinderEnabled(true);
        tickLater();

        assertTrue(frame().contains("Target: TextDisplay"));
        assertTrue(frame().contains("Text: Crate RESTOCKED!"));
        // 30.5 is the player-to-hologram distance shown to one decimal (about 30.52 for offsets
        // 30.5, 1 and 0.5 from (2000, 64, 0)). The 0.5 below is the gap from the chest block's
        // center (2030.5, 64.5, 0.5) to the hologram at (2030.5, 65, 0.5).
        assertTrue(frame().contains("Distance: 30.5 blocks"));
        assertTrue(frame().contains("Nearest Chest: 2030, 64, 0 (0.5 from target)"));

        openMenu();
        // Marking saves the nearest chest as fake, and after the next tick the finder passes over
        // it to the chest at 2036.
        press("Mark Target Fake");
        assertEquals("Marked Fake!", button("Marked Fake!").getMessage().getString());
        assertTrue(ExperimentalFeatures.getExperimentalPersistence().isFakeCrate(nearest));
        tick();
        assertEquals(next, ExperimentalFeatures.getCurrentNearestChest());
    }

    @Test
    void scoutModeDrawsALineToTheNearestSingleUnmarkedChestAndMarksIt() throws Exception {
        player(3000, 64, 0);
        // The two chests at z = 20 stand side by side and are not a single chest, so scout mode
        // passes over them although they are nearest, and targets the chest at z = 30.
        chest(3000, 64, 20);
        chest(3001, 64, 20);
        BlockPos single = chest(3000, 64, 30);
        chest(3000, 64, 60);
        ExperimentalFeatures.setScoutModeEnabled(true);
        tickLater();

        assertTrue(frame().contains("31 blocks"));
        // The line to the target is drawn as fills in the color 0xFFFF55FF, which sits at index 4
        // of each recorded fill.
        assertTrue(Minecraft.getInstance().gui.render().fills().stream().anyMatch(fill -> fill[4] == 0xFFFF55FF));

        openMenu();
        press("Mark Target Fake SCOUT MODE");
        assertTrue(ExperimentalFeatures.getExperimentalPersistence().isFakeCrate(single));
        // Once marked, the chest at z = 30 is skipped and the next unmarked single chest, at z =
        // 60, becomes the target; the pair at z = 20 is still passed over.
        tick();
        assertEquals(new BlockPos(3000, 64, 60), ExperimentalFeatures.getScoutMode().getNearestScoutChest());
    }
}
