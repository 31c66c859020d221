/*
 * Feeds chat lines to MoneyTracker with explicit millisecond times and reads the results from
 * SessionStats. Money lines are held while a crate is initializing and are released after 2000 ms
 * or by a flush. A line that came shortly before a crate began joins that crate, and bank lines go
 * to bank gain instead of money. A non-zero chest timer start marks the session as running; the
 * constructor sets it, and tests clear it where they need the timer stopped.
 */
package belrovan.gtmlooter.client.tracking;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import belrovan.gtmlooter.client.data.SessionStats;

class MoneyTrackerTest {
    SessionStats stats = new SessionStats();
    MoneyTracker tracker = new MoneyTracker(stats);
    int activity = 0;

    MoneyTrackerTest() {
        tracker.setActivityCallback(() -> activity++);
        stats.setChestTimerStart(1L);
    }

    @Test
    void moneyBeforeACrateJoinsItOnlyWithinThreeSeconds() {
        // before and after bracket the message's own receive time. before + 3000 is therefore at
        // most 3000 ms after it and joins, while after + 3001 is more than 3000 ms after it and is
        // dropped.
        long before = System.currentTimeMillis();
        tracker.handleMessage("[MONEY] +$100");
        tracker.beginCrateInitialization(before + 3000);
        tracker.flushCurrentCrateMoney(before + 3000);
        assertEquals(100, stats.getTotalValue());

        tracker.handleMessage("[MONEY] + $ 1,000.40");
        long after = System.currentTimeMillis();
        tracker.beginCrateInitialization(after + 3001);
        tracker.flushCurrentCrateMoney(after + 3001);
        assertEquals(100, stats.getTotalValue());
    }

    @Test
    void crateMoneyIsHeldForTwoSecondsThenAddedDirectly() {
        tracker.beginCrateInitialization(10_000);
        tracker.handleMessage("[MONEY] +$50");
        // The negative line adds nothing. Only the +$50 is released, at 12,000, which is 2000 ms
        // after the start, and the later lowercase line is added at once.
        tracker.handleMessage("[MONEY] -$70");
        tracker.updateCrateInitialization(11_999);
        assertEquals(0, stats.getTotalValue());

        tracker.updateCrateInitialization(12_000);
        assertEquals(50, stats.getTotalValue());
        tracker.handleMessage("[money] +$25");
        assertEquals(75, stats.getTotalValue());
        assertEquals(3, activity);
    }

    @Test
    void flushedMoneyIsDroppedWhenTheChestTimerIsStopped() {
        tracker.beginCrateInitialization(10_000);
        tracker.handleMessage("[MONEY] +$50");
        stats.setChestTimerStart(0L);
        // Money flushed while the timer is stopped is lost, and the second flush, after the
        // restart, finds nothing to add.
        tracker.flushCurrentCrateMoney(10_500);
        stats.setChestTimerStart(1L);
        tracker.flushCurrentCrateMoney(10_600);
        assertEquals(0, stats.getTotalValue());
    }

    @Test
    void bankMessagesCountOnlyWhileTheTimerRunsAndNeverAsMoney() {
        stats.setChestTimerStart(0L);
        tracker.handleMessage("[BANK] You deposited $900 into your bank account!");
        assertEquals(0, stats.getBankGain());

        stats.setChestTimerStart(1L);
        tracker.setCrateActive(true);
        tracker.handleMessage("[BANK] You deposited $1,234.56 into your bank account!");
        tracker.handleMessage("[BANK] You withdrew $0.40 from your bank account!");
        tracker.handleMessage("[BANK] You withdrew $35 from your bank account!");
        // Each amount is rounded to whole dollars: 1,234.56 becomes 1235 and 0.40 becomes 0, so
        // 1235 - 0 - 35 = 1200.
        assertEquals(1200, stats.getBankGain());
        assertEquals(0, stats.getTotalValue());
        assertEquals(2, activity);
    }
}
