/*
 * Accumulates per-session loot totals, a chest count, two chest timestamps and an active-time
 * clock. The clock adds elapsed time only while active: startActivePeriod or resumeActivePeriod
 * opens a period, pauseActivePeriod or updateActiveTime folds the open period into
 * activeDurationMillis, and the *At getters add the open part without changing state. Callers are
 * expected to pass the same clock to every now parameter.
 */
package belrovan.gtmlooter.client.data;

public class SessionStats {

    /**
     * Only positive amounts are ever added; addBankGain, by contrast, accepts any sign.
     */
    private int totalValue = 0;
    private int bankGain = 0;
    private int chestCount = 0;

    private long chestTimerStart = 0;
    private long lastChestOpen = 0;
    private long activeDurationMillis = 0;
    /**
     * Zero means no open period; the accounting methods treat a start of 0 or less as unset and
     * add nothing for it.
     */
    private long activePeriodStartMillis = 0;
    private boolean active = false;

    public void addTotalValue(int amount) {
        if (amount <= 0) return;
        totalValue += amount;
    }

    public void addBankGain(int amount) {
        bankGain += amount;
    }

    public void incrementChestCount() {
        chestCount++;
    }

    public int getTotalValue() {
        return totalValue;
    }

    public int getBankGain() {
        return bankGain;
    }

    public int getChestCount() {
        return chestCount;
    }

    public long getChestTimerStart() {
        return chestTimerStart;
    }

    public long getLastChestOpen() {
        return lastChestOpen;
    }

    public void setChestTimerStart(long timestamp) {
        this.chestTimerStart = timestamp;
    }

    public void setLastChestOpen(long timestamp) {
        this.lastChestOpen = timestamp;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Unlike resume, this restarts the period even when already active, so time since the previous
     * start that was not yet folded in is lost.
     */
    public void startActivePeriod(long now) {
        this.active = true;
        this.activePeriodStartMillis = now;
    }

    public void resumeActivePeriod(long now) {
        if (active) return;
        this.active = true;
        this.activePeriodStartMillis = now;
    }

    public void pauseActivePeriod(long now) {
        if (!active) return;
        if (activePeriodStartMillis > 0) {
            // Math.max clamps a clock that went backwards to zero added time instead of a negative
            // amount.
            activeDurationMillis += Math.max(0, now - activePeriodStartMillis);
        }
        this.activePeriodStartMillis = 0;
        this.active = false;
    }

    public void updateActiveTime(long now) {
        if (!active) return;
        // An active flag with no start time just gets one now. Example: start at 1000, update at
        // 4000 adds 3000 and moves the start to 4000, so an update at 5000 adds only 1000, never
        // counting time twice.
        if (activePeriodStartMillis <= 0) {
            activePeriodStartMillis = now;
            return;
        }
        activeDurationMillis += Math.max(0, now - activePeriodStartMillis);
        activePeriodStartMillis = now;
    }

    public long getActiveDurationMillis() {
        return activeDurationMillis;
    }

    /**
     * Example: 10000 folded, active since 20000, now 23500 gives 13500; nothing is written back.
     */
    public long getActiveDurationMillisAt(long now) {
        long result = activeDurationMillis;
        if (active && activePeriodStartMillis > 0) {
            result += Math.max(0, now - activePeriodStartMillis);
        }
        return result;
    }

    public long getActiveDurationSeconds() {
        // Integer division truncates, so 1999 ms gives 1 s; only folded time is counted here.
        return activeDurationMillis / 1000L;
    }

    public long getActiveDurationSecondsAt(long now) {
        return getActiveDurationMillisAt(now) / 1000L;
    }

    public void reset() {
        totalValue = 0;
        bankGain = 0;
        chestCount = 0;
        chestTimerStart = 0;
        lastChestOpen = 0;
        activeDurationMillis = 0;
        activePeriodStartMillis = 0;
        active = false;
    }
}
