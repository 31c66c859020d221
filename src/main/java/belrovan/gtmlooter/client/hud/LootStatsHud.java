package belrovan.gtmlooter.client.hud;

import belrovan.gtmlooter.client.data.SessionStats;
import belrovan.gtmlooter.client.util.MoneyFormatter;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Handles rendering of the loot statistics HUD.
 * This class is responsible for displaying session statistics in the HUD.
 */
public class LootStatsHud {
    // Constants for color coding
    private static final int DEFAULT_HUD_COLOR = 0xFFFFFFFF; // White
    /**
     * The idle colours are red while idle is ON and green while it is OFF.
     */
    private static final int IDLE_ON_COLOR = 0xFFFF0000;     // Red
    private static final int IDLE_OFF_COLOR = 0xFF00FF00;     // Green
    
    // Constants for money per hour color coding (based on change since last update)
    private static final double MONEY_PER_HOUR_RED_THRESHOLD = 20000;    // change of $20k/hr or more
    /**
     * Both money-rate thresholds use >=. A change of exactly 5000 is yellow and exactly 20000 is
     * red.
     */
    private static final double MONEY_PER_HOUR_YELLOW_THRESHOLD = 5000;  // change of $5k/hr or more - warning
    private static final int MONEY_PER_HOUR_GREEN_COLOR = 0xFF00FF00;    // Green - good
    private static final int MONEY_PER_HOUR_YELLOW_COLOR = 0xFFFFFF00;   // Yellow - warning
    private static final int MONEY_PER_HOUR_RED_COLOR = 0xFFFF0000;      // Red - large change
    
    // Constants for crates per hour color coding
    private static final int CRATES_PER_HOUR_GREEN_THRESHOLD = 400;   // above 400 crates/hr - good
    /**
     * Both crate thresholds use strict >. Exactly 400 is yellow and exactly 350 is red.
     */
    private static final int CRATES_PER_HOUR_YELLOW_THRESHOLD = 350;  // 351-400 crates/hr - needs caution
    private static final int CRATES_PER_HOUR_GREEN_COLOR = 0xFF00FF00;    // Green - good
    private static final int CRATES_PER_HOUR_YELLOW_COLOR = 0xFFFFFF00;   // Yellow - needs caution
    private static final int CRATES_PER_HOUR_RED_COLOR = 0xFFFF0000;      // Red - too low
    
    // Stats provider and timer
    private final SessionStats stats;
    private final MoneyPerHourProvider moneyPerHourProvider;
    private final CratesPerHourProvider cratesPerHourProvider;
    private final ElapsedSecondsProvider elapsedSecondsProvider;
    private final TimerActiveProvider timerActiveProvider;
    
    // Cached HUD lines and colors
    private String[] lines = new String[0];
    /**
     * lineColors is parallel to lines, with the same index for the same row.
     */
    private int[] lineColors = new int[0];
    
    // Tracking money per hour changes for color coding
    private double previousMoneyPerHour = -1;
    
    // Idle state shown in the HUD
    private boolean idle = false;
    
    /**
     * Creates a new LootStatsHud.
     * 
     * @param stats The session statistics to display
     * @param moneyPerHourProvider Provider for money per hour calculation
     * @param cratesPerHourProvider Provider for crates per hour calculation
     * @param elapsedSecondsProvider Provider for elapsed time
     * @param timerActiveProvider Provider for timer state
     */
    public LootStatsHud(SessionStats stats, 
                       MoneyPerHourProvider moneyPerHourProvider,
                       CratesPerHourProvider cratesPerHourProvider,
                       ElapsedSecondsProvider elapsedSecondsProvider,
                       TimerActiveProvider timerActiveProvider) {
        this.stats = stats;
        this.moneyPerHourProvider = moneyPerHourProvider;
        this.cratesPerHourProvider = cratesPerHourProvider;
        this.elapsedSecondsProvider = elapsedSecondsProvider;
        this.timerActiveProvider = timerActiveProvider;
    }
    
    /**
     * Updates the idle state for the HUD.
     * 
     * @param isIdle Whether the player is currently idle
     */
    public void updateIdleState(boolean isIdle) {
        // This only affects the next cache rebuild. render() overwrites idle with its own
        // argument.
        this.idle = isIdle;
    }
    
    /**
     * Updates the cached HUD data. Should be called every tick.
     */
    public void tick() {
        // The cache is rebuilt on every call, so render() never computes stats itself.
        updateCache();
    }
    
    /**
     * Updates the cached HUD data for rendering.
     */
    private void updateCache() {
        // Nothing to show until the timer has started
        if (this.stats.getChestTimerStart() == 0L) {
            // A timer start of 0 means no session. Clearing the lines hides the HUD, and the -1
            // baseline makes the first sample after start render white.
            this.lines = new String[0];
            this.lineColors = new int[0];
            this.previousMoneyPerHour = -1;
            return;
        }
        
        long secs = this.elapsedSecondsProvider.getElapsedSeconds();
        double mph = moneyPerHourProvider.getMoneyPerHour();
        // With zero or negative crates the per-crate value is 0 rather than a division by zero.
        double gainPerChest = (stats.getChestCount() <= 0) ? 0 : (double) stats.getTotalValue() / stats.getChestCount();
        int cph = cratesPerHourProvider.getCratesPerHour();
        
        // Determine color for money per hour based on change threshold
        int mphColor = DEFAULT_HUD_COLOR; // Default white
        // A negative previous value means there is no baseline yet, so the line stays white.
        // Otherwise the absolute change decides the colour, e.g. 50,000 → 56,000 is a change of
        // 6,000, which is yellow.
        if (previousMoneyPerHour >= 0) {
            double change = Math.abs(mph - previousMoneyPerHour);
            if (change >= MONEY_PER_HOUR_RED_THRESHOLD) {
                // Major shift - Red
                mphColor = MONEY_PER_HOUR_RED_COLOR;
            } else if (change >= MONEY_PER_HOUR_YELLOW_THRESHOLD) {
                // Warning shift - Yellow
                mphColor = MONEY_PER_HOUR_YELLOW_COLOR;
            } else {
                // Small adjustment - Green
                mphColor = MONEY_PER_HOUR_GREEN_COLOR;
            }
        }
        // The baseline is replaced on every rebuild. The colour therefore reflects the change
        // since the previous tick, not a longer window.
        previousMoneyPerHour = mph;
        
        // Determine color for crates per hour based on thresholds
        // > 400: green, 351-400: yellow, <= 350: red
        int cphColor;
        if (cph > CRATES_PER_HOUR_GREEN_THRESHOLD) {
            cphColor = CRATES_PER_HOUR_GREEN_COLOR;
        } else if (cph > CRATES_PER_HOUR_YELLOW_THRESHOLD) {
            cphColor = CRATES_PER_HOUR_YELLOW_COLOR;
        } else {
            cphColor = CRATES_PER_HOUR_RED_COLOR;
        }
        
        // Determine color for idle state
        int idleColor = idle ? IDLE_ON_COLOR : IDLE_OFF_COLOR; // Red when on, Green when off
        
        // Build the HUD lines
        this.lines = new String[]{
            "Total Money: " + MoneyFormatter.formatMoney(stats.getTotalValue()),
            "Money/Hour: " + MoneyFormatter.formatMoney(mph),
            "Time: " + MoneyFormatter.formatTime(secs),
            "Crates Opened: " + stats.getChestCount(),
            "Crates/Hour: " + cph,
            "Money/Crate: " + MoneyFormatter.formatMoney(gainPerChest),
                "Bank Gain: " + MoneyFormatter.formatMoney(stats.getBankGain()),
            "Idle State: " + (idle ? "ON" : "OFF")
        };
        
        // Set colors for corresponding lines
        int[] colors = new int[]{
            DEFAULT_HUD_COLOR,  // Total Money (always white)
            mphColor,           // Money/Hour (green/yellow/red)
            DEFAULT_HUD_COLOR,  // Time (always white)
            DEFAULT_HUD_COLOR,  // Crates Opened (always white)
            cphColor,           // Crates/Hour (green/yellow/red)
            DEFAULT_HUD_COLOR,   // Money/Crate (always white)
                DEFAULT_HUD_COLOR,  // Bank Gain (always white)
            idleColor           // Idle State (red=ON, green=OFF)
        };
        
        // Each colour index must match its line, and render() treats the last entry as the idle
        // line.
        this.lineColors = colors;
    }
    
    /**
     * Renders the loot statistics HUD.
     * 
     * @param graphics The graphics context
     * @param deltaTracker The delta tracker
     * @param isIdle Whether the player is currently idle
     */
    public void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker, boolean isIdle) {
        // The idle flag passed in here wins over the one set by updateIdleState.
        this.idle = isIdle;
        
        // Nothing is drawn before the timer starts, after reset(), or before the first tick.
        if (this.lines.length == 0) {
            return;
        }
        
        Minecraft minecraft = Minecraft.getInstance();
        int lineHeight = 10;
        int padding = 5;
        
        // Calculate width based on the longest line
        int maxWidth = 0;
        for (String line : this.lines) {
            int width = minecraft.font.width(line);
            maxWidth = Math.max(maxWidth, width);
        }
        
        // Add idle state to width calculation
        String idleText = "Idle State: " + (isIdle ? "ON" : "OFF");
        // The live idle text ("ON"/"OFF") can differ from the cached one, so it is measured too.
        // This keeps the box wide enough.
        maxWidth = Math.max(maxWidth, minecraft.font.width(idleText));
        
        int boxWidth = maxWidth + padding * 2;
        // Eight lines give 8 × 10 + 10 = 90 px of height.
        int boxHeight = (this.lines.length * lineHeight) + padding * 2;
        int margin = 5;
        int boxX = margin;
        int boxY = margin;
        int boxRight = boxX + boxWidth;
        int boxBottom = boxY + boxHeight;
        
        // Draw semi-transparent background
        graphics.fill(boxX, boxY, boxRight, boxBottom, 0xA0000000);
        
        // Draw text lines
        int textX = boxX + padding;
        int textY = boxY + padding;
        
        for (int i = 0; i < this.lines.length; i++) {
            int color = DEFAULT_HUD_COLOR; // Default white
            // Lines without a matching colour fall back to white.
            if (i < this.lineColors.length) {
                color = this.lineColors[i];
            }
            
            String line = this.lines[i];
            // Update idle state line dynamically
            if (i == this.lines.length - 1) {
                line = idleText;
                color = isIdle ? IDLE_ON_COLOR : IDLE_OFF_COLOR; // Red when ON, Green when OFF
            }
            
            graphics.text(minecraft.font, line, textX, textY, color, true);
            textY += lineHeight;
        }
    }
    
    /**
     * Resets the cached HUD data.
     */
    public void reset() {
        this.lines = new String[0];
        this.lineColors = new int[0];
        this.previousMoneyPerHour = -1;
        this.idle = false;
    }
    
    // Functional interfaces for providers
    
    @FunctionalInterface
    public interface MoneyPerHourProvider {
        double getMoneyPerHour();
    }
    
    @FunctionalInterface
    public interface CratesPerHourProvider {
        int getCratesPerHour();
    }
    
    @FunctionalInterface
    public interface ElapsedSecondsProvider {
        long getElapsedSeconds();
    }
    
    @FunctionalInterface
    public interface TimerActiveProvider {
        boolean isTimerActive();
    }
}
