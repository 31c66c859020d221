package belrovan.gtmlooter.client.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One finished session as it is stored: its times, totals and timeline. The rates are worked out
 * from the totals and the active duration, so a session with no active time has rates of 0.
 */
public class SessionRecord {
    private long startTime;
    private long endTime;
    private long durationSeconds;
    private int totalValue;
    private int bankGain;
    private int chestCount;
    private List<Snapshot> snapshots = new ArrayList<>();

    public SessionRecord(long startTime, long endTime, long durationSeconds, int totalValue, int bankGain,
                         int chestCount, List<Snapshot> snapshots) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.durationSeconds = durationSeconds;
        this.totalValue = totalValue;
        this.bankGain = bankGain;
        this.chestCount = chestCount;
        this.snapshots = new ArrayList<>(snapshots);
    }

    /**
     * Epoch milliseconds of the first crate.
     */
    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Active time only; idle time is left out.
     */
    public long getDurationSeconds() {
        return durationSeconds;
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

    public double getMoneyPerHour() {
        return durationSeconds <= 0 ? 0.0 : totalValue * 3600.0 / durationSeconds;
    }

    public double getMoneyPerCrate() {
        return chestCount <= 0 ? 0.0 : (double) totalValue / chestCount;
    }

    /**
     * Rounded to a whole number, e.g. 12.5 becomes 13.
     */
    public int getCratesPerHour() {
        return durationSeconds <= 0 ? 0 : (int) Math.round(chestCount * 3600.0 / durationSeconds);
    }

    public List<Snapshot> getSnapshots() {
        return snapshots;
    }

    /**
     * The session's totals at one moment of its active time.
     */
    public static class Snapshot {
        private long timestamp;
        private long elapsedSeconds;
        private int totalValue;
        private int bankGain;
        private int chestCount;

        public Snapshot(long timestamp, long elapsedSeconds, int totalValue, int bankGain, int chestCount) {
            this.timestamp = timestamp;
            this.elapsedSeconds = elapsedSeconds;
            this.totalValue = totalValue;
            this.bankGain = bankGain;
            this.chestCount = chestCount;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public long getElapsedSeconds() {
            return elapsedSeconds;
        }

        public int getTotalValue() {
            return totalValue;
        }
    }
}
