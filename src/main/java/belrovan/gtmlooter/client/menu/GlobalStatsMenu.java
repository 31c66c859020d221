/*
 * Read-only screen that adds up every saved session record from the persistence manager each time
 * it renders and shows totals and averages as centred lines. Totals are plain sums of each
 * record's fields. The three averages are unweighted means of each session's own rate, so a short
 * session counts as much as a long one. The only control is Back, which returns to the main menu.
 */
package belrovan.gtmlooter.client.menu;

import java.util.List;

import belrovan.gtmlooter.client.GtmlooterClient;
import belrovan.gtmlooter.client.data.PersistentDataManager;
import belrovan.gtmlooter.client.data.SessionRecord;
import belrovan.gtmlooter.client.data.SessionStats;
import belrovan.gtmlooter.client.util.MoneyFormatter;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class GlobalStatsMenu extends Screen {
    private final GtmlooterClient client;
    private final SessionStats stats;
    private final PersistentDataManager persistence;

    /**
     * Private, so create is the only way in; the stats object is kept only so it can be passed
     * back to the main menu.
     */
    private GlobalStatsMenu(GtmlooterClient client, SessionStats stats, PersistentDataManager persistence) {
        super(Component.literal("Global Statistics"));
        this.client = client;
        this.stats = stats;
        this.persistence = persistence;
    }

    public static GlobalStatsMenu create(GtmlooterClient client, SessionStats stats, PersistentDataManager persistence) {
        return new GlobalStatsMenu(client, stats, persistence);
    }

    @Override
    protected void init() {
        int centerX = this.width / 2;
        // Back sits at y 285, below the last stat line (75 + 7 × 22 = 229).
        this.addRenderableWidget(Button.builder(Component.literal("Back"), button -> onClose())
                .bounds(centerX - 75, 285, 150, 20)
                .build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);

        int centerX = this.width / 2;
        String title = "GLOBAL STATISTICS";
        graphics.text(this.font, title, centerX - this.font.width(title) / 2, 25, 0xFFFFFFFF, true);

        String subtitle = "ALL SAVED SESSIONS";
        graphics.text(this.font, subtitle, centerX - this.font.width(subtitle) / 2, 45, 0xFFAAAAAA, true);

        // Read again on every render pass, so sessions saved while the screen is open appear
        // without reopening it.
        List<SessionRecord> sessions = persistence.getSessions();

        int totalMoney = 0;
        int totalBank = 0;
        int totalCrates = 0;
        long totalSeconds = 0L;
        double totalMoneyPerHour = 0.0D;
        double totalMoneyPerCrate = 0.0D;
        double totalCratesPerHour = 0.0D;

        // Money, bank gain and crates build up in ints and duration in a long, while the
        // per-session rates are summed as doubles for the means below.
        for (SessionRecord session : sessions) {
            totalMoney += session.getTotalValue();
            totalBank += session.getBankGain();
            totalCrates += session.getChestCount();
            totalSeconds += session.getDurationSeconds();
            totalMoneyPerHour += session.getMoneyPerHour();
            totalMoneyPerCrate += session.getMoneyPerCrate();
            totalCratesPerHour += session.getCratesPerHour();
        }

        // The isEmpty guards avoid dividing by zero; with no sessions every average shows as 0.
        double averageMoneyPerHour = sessions.isEmpty() ? 0.0D : totalMoneyPerHour / sessions.size();
        double averageMoneyPerCrate = sessions.isEmpty() ? 0.0D : totalMoneyPerCrate / sessions.size();
        // Rounded to the nearest whole crate. Rates of 10.4 and 11.0 sum to 21.4, and 21.4 / 2 =
        // 10.7 rounds to 11.
        int averageCratesPerHour = sessions.isEmpty()
                ? 0
                : (int) Math.round(totalCratesPerHour / sessions.size());

        // Each stat takes a 22-pixel row starting at y 75.
        int y = 75;
        drawStat(graphics, "Total Money", MoneyFormatter.formatMoney(totalMoney), y);
        y += 22;
        drawStat(graphics, "Total Bank Gain", MoneyFormatter.formatMoney(totalBank), y);
        y += 22;
        drawStat(graphics, "Total Crates", String.valueOf(totalCrates), y);
        y += 22;
        drawStat(graphics, "Total Time Farmed", formatDuration(totalSeconds), y);
        y += 22;
        drawStat(graphics, "Average Money / Hour", MoneyFormatter.formatMoney(averageMoneyPerHour), y);
        y += 22;
        drawStat(graphics, "Average Money / Crate", MoneyFormatter.formatMoney(averageMoneyPerCrate), y);
        y += 22;
        drawStat(graphics, "Average Crates / Hour", String.valueOf(averageCratesPerHour), y);
        y += 22;
        drawStat(graphics, "Saved Sessions", String.valueOf(sessions.size()), y);
    }

    /**
     * Joins label and value as "label: value" and centres the whole line on the screen.
     */
    private void drawStat(GuiGraphicsExtractor graphics, String label, String value, int y) {
        int centerX = this.width / 2;
        String line = label + ": " + value;
        graphics.text(this.font, line, centerX - this.font.width(line) / 2, y, 0xFFFFFFFF, true);
    }

    /**
     * Breaks seconds into days, hours, minutes and seconds; minutes use the remainder of a full
     * hour, so they never reach 60.
     */
    private String formatDuration(long totalSeconds) {
        long days = totalSeconds / 86400L;
        long hours = (totalSeconds % 86400L) / 3600L;
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;

        // The largest non-zero unit decides the format, and every smaller unit is shown even when
        // zero. 90061 gives "1d 1h 1m 1s", 3600 gives "1h 0m 0s" and 0 gives "0s".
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

    @Override
    public void onClose() {
        // Uses the three-argument main-menu factory, which takes the item manager from the client.
        this.minecraft.gui.setScreen(GtmlooterMenu.create(this.client, this.stats, this.persistence));
    }
}
