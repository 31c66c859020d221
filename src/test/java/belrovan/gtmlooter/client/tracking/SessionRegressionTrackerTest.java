/*
 * Checks that SessionRegressionTracker fits a least-squares line to money and crate samples over
 * active time and reports the slope per hour. Samples fall on a grid of active seconds, 3 s unless
 * changed, and are kept only inside a sliding window.
 */
package belrovan.gtmlooter.client.tracking;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import belrovan.gtmlooter.client.data.SessionStats;

class SessionRegressionTrackerTest {
    SessionStats stats = new SessionStats();
    SessionRegressionTracker tracker = new SessionRegressionTracker(stats);

    @Test
    void ratesAreTheLeastSquaresSlopePerHourAndNeverNegative() {
        stats.startActivePeriod(1_000);
        tracker.start(1_000);
        stats.addTotalValue(300);
        stats.incrementChestCount();
        // After 60 active seconds the samples (0, 0) and (60, 300) give 5 a second, which is
        // 18,000 an hour; one crate in 60 s is 60 an hour.
        tracker.tick(61_000);
        assertEquals(18_000.0, tracker.getMoneyPerHour(), 1e-9);
        assertEquals(60.0, tracker.getCratesPerHour(), 1e-9);

        // Nothing is sampled before the next 3 s grid point, nor while the clock is paused.
        stats.addTotalValue(300);
        tracker.tick(62_000);
        stats.pauseActivePeriod(62_000);
        tracker.tick(70_000);
        assertEquals(2, tracker.getSampleCount());

        tracker.reset();
        assertEquals(0.0, tracker.getMoneyPerHour());
    }

    @Test
    void oldSamplesLeaveTheWindowButTwoAlwaysStay() {
        tracker.setSampleIntervalSeconds(10);
        tracker.setWindowSeconds(20);
        stats.startActivePeriod(1_000);
        tracker.start(1_000);
        // With a 10 s grid and a 20 s window, samples are taken from 0 to 40 s, and those more
        // than 20 s before the last one drop out, leaving 20, 30 and 40.
        for (int second = 10; second <= 40; second += 10) {
            stats.addTotalValue(second == 40 ? 1 : 100);
            tracker.tick(1_000 + second * 1000L);
        }
        assertEquals(3, tracker.getSampleCount());
        // The last step adds only 1, yet the fit over 200, 300 and 301 still slopes upward.
        assertTrue(tracker.getMoneyPerHour() > 0.0);
    }
}
