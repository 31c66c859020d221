/*
 * Checks SessionStats on its own, with every time passed in as a millisecond number. It covers the
 * active-time clock, which runs only between a start and a pause and never steps back, and the
 * rule that the money total takes only positive amounts while bank gain keeps its sign.
 */
package belrovan.gtmlooter.client.data;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SessionStatsTest {
    @Test
    void activeTimeRunsOnlyWhileActiveAndNeverBackwards() {
        SessionStats stats = new SessionStats();
        stats.updateActiveTime(5_000);
        assertEquals(0, stats.getActiveDurationMillis());

        stats.startActivePeriod(1_000);
        stats.updateActiveTime(4_000);
        // An earlier time (3000 after 4000) does not lower the 3000 ms already counted.
        stats.updateActiveTime(3_000);
        assertEquals(3_000, stats.getActiveDurationMillis());
        assertEquals(4, stats.getActiveDurationSecondsAt(4_999));

        stats.pauseActivePeriod(5_000);
        stats.pauseActivePeriod(9_000);
        stats.resumeActivePeriod(10_000);
        stats.resumeActivePeriod(11_000);
        assertEquals(5_000, stats.getActiveDurationMillisAt(10_000));
        assertEquals(6_999, stats.getActiveDurationMillisAt(11_999));
    }

    @Test
    void onlyPositiveMoneyAddsWhileBankGainTakesAnySign() {
        SessionStats stats = new SessionStats();
        stats.addTotalValue(-5);
        stats.addTotalValue(0);
        stats.addTotalValue(7);
        stats.addBankGain(-20);
        assertEquals(7, stats.getTotalValue());
        assertEquals(-20, stats.getBankGain());
    }
}
