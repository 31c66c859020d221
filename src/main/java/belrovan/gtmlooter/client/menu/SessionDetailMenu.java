/*
 * Read-only summary of one recorded session, with buttons to graph it, export it to JSON, delete
 * it or go back. The screen holds the SessionRecord for display and its index in the stored list,
 * which delete uses and the graph screen receives. Deletion takes two presses, tracked in
 * confirmDelete. Because init reads that field to choose the label, an armed delete keeps its
 * "Confirm Delete?" label when the screen is re-initialised on resize. Every exit except the graph
 * returns to a newly created history screen.
 */
package belrovan.gtmlooter.client.menu;

import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import belrovan.gtmlooter.client.GtmlooterClient;
import belrovan.gtmlooter.client.data.PersistentDataManager;
import belrovan.gtmlooter.client.data.SessionRecord;
import belrovan.gtmlooter.client.data.SessionStats;
import belrovan.gtmlooter.client.util.MoneyFormatter;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class SessionDetailMenu extends Screen {
    /**
     * Formats as day.month.year with a 24-hour clock and seconds.
     */
    private static final DateTimeFormatter DATE_FORMAT =
            DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");

    private final GtmlooterClient client;
    private final SessionStats stats;
    private final PersistentDataManager persistence;
    private final SessionRecord session;
    private final int sessionIndex;
    /**
     * Set by the first press of the delete button; a second press deletes the session.
     */
    private boolean confirmDelete = false;

    public SessionDetailMenu(GtmlooterClient client, SessionStats stats,
                             PersistentDataManager persistence,
                             SessionRecord session, int sessionIndex) {
        super(Component.literal("Session Details"));
        this.client = client;
        this.stats = stats;
        this.persistence = persistence;
        this.session = session;
        this.sessionIndex = sessionIndex;
    }

    public static SessionDetailMenu create(GtmlooterClient client, SessionStats stats,
                                           PersistentDataManager persistence,
                                           SessionRecord session, int sessionIndex) {
        return new SessionDetailMenu(client, stats, persistence, session, sessionIndex);
    }

    @Override
    protected void init() {
        int centerX = this.width / 2;
        addRenderableWidget(Button.builder(Component.literal("Graph Session"), button ->
                this.minecraft.gui.setScreen(SessionGraphMenu.create(client, stats, persistence, session, sessionIndex))
        ).bounds(centerX - 100, 255, 200, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Export Session JSON"), button -> {
            // A null path means the export failed; the button shows the outcome, and a successful
            // path is also printed to standard output.
            Path exported = persistence.exportSession(session);
            if (exported != null) {
                button.setMessage(Component.literal("Exported!"));
                System.out.println("GTM LOOTER: SESSION EXPORT: " + exported);
            } else {
                button.setMessage(Component.literal("Export Failed!"));
            }
        }).bounds(centerX - 100, 280, 200, 20).build());

        // The label comes from the field rather than a constant, so re-initialising keeps the
        // armed state.
        String deleteText = confirmDelete ? "Confirm Delete?" : "Delete This Session";
        addRenderableWidget(Button.builder(Component.literal(deleteText), button -> {
            if (!confirmDelete) {
                confirmDelete = true;
                button.setMessage(Component.literal("Confirm Delete?"));
                return;
            }
            // Deletes by position in the stored list, then opens a new history screen that
            // reflects the removal.
            persistence.deleteSession(sessionIndex);
            this.minecraft.gui.setScreen(SessionHistoryMenu.create(client, stats, persistence));
        }).bounds(centerX - 100, 310, 200, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Back"), button ->
                this.onClose()
        ).bounds(centerX - 100, 340, 200, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);

        int centerX = this.width / 2;
        graphics.text(this.font, "SESSION DETAILS", centerX - this.font.width("SESSION DETAILS") / 2, 20, 0xFFFFFFFF, true);

        int y = 45;
        drawLine(graphics, "Started", formatDate(session.getStartTime()), y);
        y += 18;
        drawLine(graphics, "Ended", formatDate(session.getEndTime()), y);
        y += 18;
        drawLine(graphics, "Duration", formatDuration(session.getDurationSeconds()), y);
        y += 18;
        drawLine(graphics, "Total Money", MoneyFormatter.formatMoney(session.getTotalValue()), y);
        y += 18;
        drawLine(graphics, "Money / Hour", MoneyFormatter.formatMoney(session.getMoneyPerHour()), y);
        y += 18;
        drawLine(graphics, "Money / Crate", MoneyFormatter.formatMoney(session.getMoneyPerCrate()), y);
        y += 18;
        drawLine(graphics, "Crates Opened", String.valueOf(session.getChestCount()), y);
        y += 18;
        drawLine(graphics, "Crates / Hour", String.valueOf(session.getCratesPerHour()), y);
        y += 18;
        drawLine(graphics, "Bank Gain", MoneyFormatter.formatMoney(session.getBankGain()), y);
        y += 18;
        drawLine(graphics, "Timeline Samples", String.valueOf(session.getSnapshots().size()), y);
    }

    private void drawLine(GuiGraphicsExtractor graphics, String label, String value, int y) {
        int centerX = this.width / 2;
        String text = label + ": " + value;
        graphics.text(this.font, text, centerX - this.font.width(text) / 2, y, 0xFFFFFFFF, true);
    }

    private String formatDate(long timestamp) {
        // The stored value is epoch milliseconds, shown in the system's default time zone.
        return DATE_FORMAT.format(Instant.ofEpochMilli(timestamp).atZone(ZoneId.systemDefault()));
    }

    /**
     * Leading zero units are dropped, but inner ones stay: 90061 gives "1d 1h 1m 1s", 3605 gives
     * "1h 0m 5s" and 59 gives "59s".
     */
    private String formatDuration(long totalSeconds) {
        long days = totalSeconds / 86_400L;
        long hours = (totalSeconds % 86_400L) / 3_600L;
        long minutes = (totalSeconds % 3_600L) / 60L;
        long seconds = totalSeconds % 60L;

        if (days > 0L) return days + "d " + hours + "h " + minutes + "m " + seconds + "s";
        if (hours > 0L) return hours + "h " + minutes + "m " + seconds + "s";
        if (minutes > 0L) return minutes + "m " + seconds + "s";
        return seconds + "s";
    }

    @Override
    public void onClose() {
        // Escape and Back both return to a new history screen rather than the previous screen
        // instance.
        this.minecraft.gui.setScreen(SessionHistoryMenu.create(client, stats, persistence));
    }
}
