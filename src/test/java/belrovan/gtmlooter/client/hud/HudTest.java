/*
 * Renders the loot stats HUD and the container value overlay into a recording 640 by 360 graphics
 * object and compares the text lines drawn. The HUD takes its rates, elapsed seconds and idle flag
 * from the lambdas given to its constructor and its totals from SessionStats, and draws nothing
 * until the chest timer is started. The overlay draws its value line only for some container
 * titles and adds an empty-crate warning.
 */
package belrovan.gtmlooter.client.hud;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import belrovan.gtmlooter.client.data.SessionStats;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;

class HudTest {
    private static List<String> draw(LootStatsHud hud, boolean idle) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(640, 360);
        hud.render(graphics, DeltaTracker.ONE, idle);
        return graphics.texts();
    }

    private static List<String> draw(ContainerOverlay overlay, String title, int value) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(640, 360);
        overlay.setContainer(title, value);
        overlay.render(null, graphics);
        return graphics.texts();
    }

    @Test
    void statsHudShowsOnlyOnceTheSessionRunsWithTheProvidersFigures() {
        SessionStats stats = new SessionStats();
        // The providers give 18,000 money an hour, 60 crates an hour and 3725 seconds, which show
        // as 18.00K$, 60 and 01:02:05; Money/Crate is 100 over 2 crates.
        LootStatsHud hud = new LootStatsHud(stats, () -> 18_000.0, () -> 60, () -> 3725L, () -> true);
        hud.tick();
        assertTrue(draw(hud, false).isEmpty());

        stats.setChestTimerStart(1L);
        stats.addTotalValue(100);
        stats.incrementChestCount();
        stats.incrementChestCount();
        hud.updateIdleState(false);
        hud.tick();
        assertEquals(List.of("Total Money: $100.00", "Money/Hour: 18.00K$", "Time: 01:02:05", "Crates Opened: 2",
                "Crates/Hour: 60", "Money/Crate: $50.00", "Bank Gain: $0.00", "Idle State: ON"), draw(hud, true));

        hud.reset();
        assertTrue(draw(hud, false).isEmpty());
    }

    @Test
    void overlayShowsOnlyForItsContainersAndWarnsOnlyForAnEmptyCrate() {
        ContainerOverlay overlay = new ContainerOverlay();
        assertEquals(List.of("Chest Value: 1.00K$"), draw(overlay, " Ender Chest ", 1000));
        assertEquals(List.of("Chest Value: $0.00"), draw(overlay, "Backpack", 0));
        // Only the crate title at a value of 0 gets the warning, since Backpack at 0 does not; the
        // spaces around Ender Chest still match.
        assertEquals(List.of("Chest Value: $0.00", "\u26a0 EMPTY CRATE \u26a0"), draw(overlay, "CRATE", 0));
        assertTrue(draw(overlay, "Loot Crate", 500).isEmpty());
        // There is no assertion: rendering after clear, here with a null first argument, only has
        // to finish without an exception.
        overlay.clear();
        overlay.render(null, new GuiGraphicsExtractor(640, 360));
    }
}
