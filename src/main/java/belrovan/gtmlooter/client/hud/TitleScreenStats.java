/*
 * Draws an all-time summary panel in the top-left corner of the menu screen. Each render call
 * re-reads every saved session from the persistence manager and adds up money, bank gain, crates
 * and seconds. It also averages the per-session rates. The results become text lines, and the dark
 * background is sized to the widest line before the text is drawn over it.
 */
package belrovan.gtmlooter.client.hud;

import java.util.List;

import belrovan.gtmlooter.client.data.PersistentDataManager;
import belrovan.gtmlooter.client.data.SessionRecord;
import belrovan.gtmlooter.client.util.MoneyFormatter;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Renders all-time aggregated stats on the main menu screen.
 */
public class TitleScreenStats {
    /**
     * The panel's top-left corner sits at a fixed offset from the screen corner and does not
     * depend on screen size.
     */
    private static final int PANEL_LEFT = 8;
    private static final int PANEL_TOP = 8;
    private static final int PANEL_PADDING = 6;
    private static final int LINE_HEIGHT = 10;

    private final PersistentDataManager persistence;

    public TitleScreenStats(PersistentDataManager persistence) {
        this.persistence = persistence;
    }

    public void render(GuiGraphicsExtractor graphics) {
        Minecraft minecraft = Minecraft.getInstance();
        List<SessionRecord> sessions = this.persistence.getSessions();

        int allTimeMoney = 0;
        int allTimeBankGain = 0;
        int allTimeCrates = 0;
        long allTimeSeconds = 0;
        // These are plain means of each session's own rate, so length is ignored: sessions at
        // 10000/hr and 30000/hr average 20000/hr however long each ran.
        double avgMoneyPerHour = 0.0;
        double avgMoneyPerCrate = 0.0;

        for (SessionRecord session : sessions) {
            allTimeMoney += session.getTotalValue();
            allTimeBankGain += session.getBankGain();
            allTimeCrates += session.getChestCount();
            allTimeSeconds += session.getDurationSeconds();
            avgMoneyPerHour += session.getMoneyPerHour();
            avgMoneyPerCrate += session.getMoneyPerCrate();
        }
        // With no sessions, the division is skipped, so both averages stay 0.0 instead of becoming
        // NaN.
        if (!sessions.isEmpty()) {
            avgMoneyPerHour /= sessions.size();
            avgMoneyPerCrate /= sessions.size();
        }

        String[] lines = new String[]{
            "GTM LOOTER",
            "ALL TIME",
            "",
            "Total Money: " + MoneyFormatter.formatMoney(allTimeMoney),
            "Total Bank Gain: " + MoneyFormatter.formatMoney(allTimeBankGain),
            "Total Crates: " + allTimeCrates,
            "Time Farmed: " + formatDuration(allTimeSeconds),
            "Avg Money/Hour: " + MoneyFormatter.formatMoney(avgMoneyPerHour),
            "Avg Money/Crate: " + MoneyFormatter.formatMoney(avgMoneyPerCrate)
        };

        int width = 0;
        for (String line : lines) {
            width = Math.max(width, minecraft.font.width(line));
        }

        int panelWidth = width + PANEL_PADDING * 2;
        // Blank lines count toward the height, so nine lines with padding 6 give 9 * 10 + 12 = 102
        // pixels.
        int panelHeight = lines.length * LINE_HEIGHT + PANEL_PADDING * 2;
        int panelRight = PANEL_LEFT + panelWidth;
        int panelBottom = PANEL_TOP + panelHeight;

        graphics.fill(PANEL_LEFT, PANEL_TOP, panelRight, panelBottom, 0xA0000000);

        int x = PANEL_LEFT + PANEL_PADDING;
        int y = PANEL_TOP + PANEL_PADDING;
        for (int i = 0; i < lines.length; i++) {
            // A blank line draws nothing but still moves the next line down by one line height.
            if (lines[i].isEmpty()) {
                y += LINE_HEIGHT;
                continue;
            }
            int color;
            if (i == 0) {
                color = 0xFFFFFFFF;
            } else if (i == 1) {
                color = 0xFFAAAAAA;
            } else {
                color = 0xFFFFFFFF;
            }
            graphics.text(minecraft.font, lines[i], x, y, color, true);
            y += LINE_HEIGHT;
        }
    }

    /**
     * Leading zero units are dropped, but inner zero units are kept: 90061 gives "1d 1h 1m 1s",
     * and 3605 gives "1h 0m 5s".
     */
    private String formatDuration(long totalSeconds) {
        long days = totalSeconds / 86400L;
        long hours = (totalSeconds % 86400L) / 3600L;
        // Taking the remainder mod 3600 gives the same result as taking it after days and hours,
        // because 86400 is a multiple of 3600.
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;

        if (days > 0) {
            return days + "d " + hours + "h " + minutes + "m " + seconds + "s";
        }
        if (hours > 0) {
            return hours + "h " + minutes + "m " + seconds + "s";
        }
        if (minutes > 0) {
            return minutes + "m " + seconds + "s";
        }
        return seconds + "s";
    }
}
