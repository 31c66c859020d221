/*
 * Runs SessionTimelineTracker against real SessionStats and a PersistentDataManager in a temp
 * directory, then saves the session and reads back the elapsed seconds of its snapshots.
 */
package belrovan.gtmlooter.client.tracking;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belrovan.gtmlooter.client.data.PersistentDataManager;
import belrovan.gtmlooter.client.data.SessionRecord;
import belrovan.gtmlooter.client.data.SessionStats;

class SessionTimelineTrackerTest {
    @TempDir
    Path configDir;

    @Test
    void snapshotsFollowTheTenSecondGridOfActiveTime() {
        System.setProperty("fabric.configDir", configDir.toString());
        PersistentDataManager persistence = new PersistentDataManager();
        SessionStats stats = new SessionStats();
        SessionTimelineTracker tracker = new SessionTimelineTracker(stats, persistence);
        stats.setChestTimerStart(1_000);

        tracker.snapshotNow(1_000);
        stats.startActivePeriod(1_000);
        tracker.start(1_000);
        // Active time is 9 s at 10,000, 23 s at 24,000, 29 s at 30,000 and 30 s at 31,000.
        // Crossing both 10 and 20 in one step records a single snapshot at 23, and 30 records one
        // on the grid point itself.
        tracker.tick(10_000);
        tracker.tick(24_000);
        tracker.tick(30_000);
        tracker.tick(31_000);
        // While the clock is paused no snapshot is taken, and the closing snapshotNow adds no
        // entry past 30.
        stats.pauseActivePeriod(31_000);
        tracker.tick(60_000);
        tracker.snapshotNow(60_000);
        persistence.saveSession(stats, 60_000);

        List<Long> elapsed = persistence.getSessions().get(0).getSnapshots().stream()
                .map(SessionRecord.Snapshot::getElapsedSeconds).toList();
        assertEquals(List.of(0L, 23L, 30L), elapsed);
    }
}
