package belrovan.gtmlooter.client.tracking;

import belrovan.gtmlooter.client.data.PersistentDataManager;
import belrovan.gtmlooter.client.data.SessionStats;

/**
 * Periodically records active-session snapshots through the PersistentDataManager.
 *
 * Starting creates a 0-second timeline anchor. Scheduled snapshots are taken
 * every 10 seconds of active time, and only while SessionStats is active.
 */
public class SessionTimelineTracker {
    private static final long SNAPSHOT_INTERVAL_SECONDS = 10;

    private final SessionStats stats;
    private final PersistentDataManager persistence;

    private boolean active = false;
    private long nextSnapshotElapsedSeconds = 0;

    public SessionTimelineTracker(SessionStats stats, PersistentDataManager persistence) {
        this.stats = stats;
        this.persistence = persistence;
    }

    public void start(long now) {
        active = true;
        // The first scheduled snapshot comes at 10 s of active time; the anchor is recorded even
        // if the session is not active.
        nextSnapshotElapsedSeconds = SNAPSHOT_INTERVAL_SECONDS;

        // Anchor snapshot at 0 seconds.
        persistence.recordSnapshot(stats, now, 0);
    }

    public void tick(long now) {
        if (!active || !stats.isActive()) {
            return;
        }

        long currentElapsed = stats.getActiveDurationSecondsAt(now);

        if (currentElapsed < nextSnapshotElapsedSeconds) {
            return;
        }

        persistence.recordSnapshot(stats, now, currentElapsed);
        // Aligned to the 10 s grid; a tick at 23 s schedules the next snapshot for 30 s.
        nextSnapshotElapsedSeconds = ((currentElapsed / SNAPSHOT_INTERVAL_SECONDS) + 1) * SNAPSHOT_INTERVAL_SECONDS;
    }

    /**
     * Leaves the schedule unchanged, so a regular snapshot may follow shortly after.
     */
    public void snapshotNow(long now) {
        if (!active || !stats.isActive()) {
            return;
        }

        // Records a snapshot immediately, outside the regular interval.
        persistence.recordSnapshot(stats, now, stats.getActiveDurationSecondsAt(now));
    }

    public void stop() {
        active = false;
        nextSnapshotElapsedSeconds = 0;
    }

    public void reset() {
        stop();
    }
}
