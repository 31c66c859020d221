/*
 * Estimates money per hour and crates per hour from SessionStats totals sampled against active
 * session time. start records an anchor sample at zero seconds. Each tick that reaches the next
 * interval boundary appends a sample, drops those outside the window and refits. The rates are
 * least-squares slopes cached in fields that the getters read.
 */
package belrovan.gtmlooter.client.tracking;

import java.util.ArrayList;
import java.util.List;

import belrovan.gtmlooter.client.data.SessionStats;

/**
 * Collects active-session samples and performs a linear regression for money/h and crates/h.
 *
 * Samples are only taken while SessionStats is active, and only samples inside the
 * configured window (at least two) are used.
 */
public class SessionRegressionTracker {
    private static final long DEFAULT_SAMPLE_INTERVAL_SECONDS = 3;
    private static final long DEFAULT_WINDOW_SECONDS = 10 * 60;

    /**
     * One data point: the active seconds at sampling time, with the session's total value and
     * chest count at that moment.
     */
    private static class RegressionSample {
        private final long elapsedSeconds;
        private final int totalMoney;
        private final int chestCount;

        private RegressionSample(long elapsedSeconds, int totalMoney, int chestCount) {
            this.elapsedSeconds = elapsedSeconds;
            this.totalMoney = totalMoney;
            this.chestCount = chestCount;
        }
    }

    private final SessionStats stats;
    private final List<RegressionSample> samples = new ArrayList<>();

    private boolean active = false;
    /**
     * Active-time second at which tick takes its next sample.
     */
    private long nextSampleElapsedSeconds = 0;
    private long sampleIntervalSeconds = DEFAULT_SAMPLE_INTERVAL_SECONDS;
    private long windowSeconds = DEFAULT_WINDOW_SECONDS;

    private double moneyPerHour = 0.0;
    private double cratesPerHour = 0.0;

    public SessionRegressionTracker(SessionStats stats) {
        this.stats = stats;
    }

    /**
     * Non-positive input falls back to 3 seconds, then the value is clamped to 1..60.
     */
    public void setSampleIntervalSeconds(long seconds) {
        if (seconds <= 0) {
            seconds = DEFAULT_SAMPLE_INTERVAL_SECONDS;
        }

        this.sampleIntervalSeconds = Math.max(1, Math.min(60, seconds));

        if (active) {
            long currentElapsed = stats.getActiveDurationSecondsAt(System.currentTimeMillis());
            // Schedules the next sample at the first interval boundary after the current time,
            // e.g. elapsed 17 with interval 5 gives (3 + 1) * 5 = 20.
            this.nextSampleElapsedSeconds = ((currentElapsed / sampleIntervalSeconds) + 1) * sampleIntervalSeconds;
        }
    }

    public long getSampleIntervalSeconds() {
        return sampleIntervalSeconds;
    }

    public void setWindowSeconds(long seconds) {
        if (seconds <= 0) {
            seconds = DEFAULT_WINDOW_SECONDS;
        }

        // The window is kept between the sample interval and one hour, so 7200 becomes 3600.
        this.windowSeconds = Math.max(sampleIntervalSeconds, Math.min(60 * 60, seconds));

        if (active) {
            removeOldSamples();
            calculateRegression();
        }
    }

    public long getWindowSeconds() {
        return windowSeconds;
    }

    public void start(long now) {
        samples.clear();
        active = true;
        moneyPerHour = 0.0;
        cratesPerHour = 0.0;

        // Anchor at elapsed 0 with the current totals; a single sample leaves both rates at 0
        // until tick adds a second one.
        samples.add(new RegressionSample(0, stats.getTotalValue(), stats.getChestCount()));
        nextSampleElapsedSeconds = sampleIntervalSeconds;
        calculateRegression();
    }

    public void tick(long now) {
        if (!active || !stats.isActive()) {
            return;
        }

        long currentElapsed = stats.getActiveDurationSecondsAt(now);

        if (currentElapsed < nextSampleElapsedSeconds) {
            return;
        }

        samples.add(new RegressionSample(currentElapsed, stats.getTotalValue(), stats.getChestCount()));
        removeOldSamples();
        calculateRegression();

        // A late tick samples once and then schedules the next boundary after it, so elapsed 10
        // with interval 3 schedules 12.
        nextSampleElapsedSeconds = ((currentElapsed / sampleIntervalSeconds) + 1) * sampleIntervalSeconds;
    }

    private void removeOldSamples() {
        if (samples.size() <= 2) {
            return;
        }

        RegressionSample newest = samples.get(samples.size() - 1);
        long minimumTime = newest.elapsedSeconds - windowSeconds;

        // Samples are appended in time order, so the oldest sit at the front. Two always remain so
        // a slope can still be fitted; e.g. newest 700 with window 600 drops samples before 100.
        while (samples.size() > 2 && samples.get(0).elapsedSeconds < minimumTime) {
            samples.remove(0);
        }
    }


    /**
     * Slope = covariance(time, value) / variance(time); e.g. samples (0s, 0) and (3s, 30) give 45
     * / 4.5 = 10 per second, or 36000 per hour.
     */
    private void calculateRegression() {
        if (samples.size() < 2) {
            moneyPerHour = 0.0;
            cratesPerHour = 0.0;
            return;
        }

        double meanTime = 0.0;
        double meanMoney = 0.0;
        double meanCrates = 0.0;

        for (RegressionSample sample : samples) {
            meanTime += sample.elapsedSeconds;
            meanMoney += sample.totalMoney;
            meanCrates += sample.chestCount;
        }

        meanTime /= samples.size();
        meanMoney /= samples.size();
        meanCrates /= samples.size();

        double timeVariance = 0.0;
        double moneyCovariance = 0.0;
        double cratesCovariance = 0.0;

        for (RegressionSample sample : samples) {
            double timeDifference = sample.elapsedSeconds - meanTime;
            double moneyDifference = sample.totalMoney - meanMoney;
            double cratesDifference = sample.chestCount - meanCrates;

            timeVariance += timeDifference * timeDifference;
            moneyCovariance += timeDifference * moneyDifference;
            cratesCovariance += timeDifference * cratesDifference;
        }

        // Zero variance means every sample has the same elapsed time, so no slope exists.
        if (timeVariance <= 0.0) {
            moneyPerHour = 0.0;
            cratesPerHour = 0.0;
            return;
        }

        double moneyPerSecond = moneyCovariance / timeVariance;
        double cratesPerSecond = cratesCovariance / timeVariance;

        // Falling totals would give a negative slope, so both rates are floored at 0.
        moneyPerHour = Math.max(0.0, moneyPerSecond * 3600.0);
        cratesPerHour = Math.max(0.0, cratesPerSecond * 3600.0);
    }

    public double getMoneyPerHour() {
        return moneyPerHour;
    }

    public double getCratesPerHour() {
        return cratesPerHour;
    }

    public int getSampleCount() {
        return samples.size();
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Samples and rates are kept, so the getters return the last fit until reset or start.
     */
    public void stop() {
        active = false;
        nextSampleElapsedSeconds = 0;
    }

    public void reset() {
        stop();
        samples.clear();
        moneyPerHour = 0.0;
        cratesPerHour = 0.0;
    }
}
