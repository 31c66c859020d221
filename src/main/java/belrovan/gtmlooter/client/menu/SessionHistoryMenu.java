/*
 * Lists the saved sessions from PersistentDataManager as one button per row, reversing the stored
 * order so the last saved entry sits on top. Besides the shared client, stats and persistence
 * objects, the only state is the scroll offset scrollRows. Changing it clears every widget and
 * runs init again, so the rows are rebuilt from the current list. A row button opens
 * SessionDetailMenu with the session and its position in getSessions(), and Back or closing
 * returns to SessionTrackerMenu with the same three objects.
 */
package belrovan.gtmlooter.client.menu;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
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

/**
 * The saved sessions, newest at the top, each a button to its details. The wheel scrolls the list
 * when it is longer than the screen.
 */
public class SessionHistoryMenu extends Screen {
    /**
     * Pattern of day, month, year, hour and minute used for each row's start time, read in the
     * system's default time zone.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");
    /**
     * TOP and BOTTOM are the pixels kept free above the first row and below the last. ROW_HEIGHT
     * is the step between rows, which leaves 4 pixels between 20-pixel buttons.
     */
    private static final int TOP = 60;
    private static final int ROW_HEIGHT = 24;
    private static final int BOTTOM = 45;

    private final GtmlooterClient client;
    private final SessionStats stats;
    private final PersistentDataManager persistence;
    /**
     * Counts how many of the newest sessions are skipped above the first row. mouseScrolled keeps
     * it between 0 and the session count minus the visible rows, and each create starts a fresh
     * screen at 0.
     */
    private int scrollRows = 0;

    private SessionHistoryMenu(GtmlooterClient client, SessionStats stats, PersistentDataManager persistence) {
        super(Component.literal("Session History"));
        this.client = client;
        this.stats = stats;
        this.persistence = persistence;
    }

    public static SessionHistoryMenu create(GtmlooterClient client, SessionStats stats, PersistentDataManager persistence) {
        return new SessionHistoryMenu(client, stats, persistence);
    }

    /**
     * Example: a screen 240 pixels high gives (240 - 60 - 45) / 24 = 5 rows. The floor of 1 keeps
     * one row on screens too short for the margins.
     */
    private int getVisibleRows() {
        return Math.max(1, (this.height - TOP - BOTTOM) / ROW_HEIGHT);
    }

    @Override
    protected void init() {
        int centerX = this.width / 2;
        List<SessionRecord> sessions = persistence.getSessions();

        // Row r shows the r-th newest session; the index handed on is its place in getSessions().
        int rows = Math.min(getVisibleRows(), sessions.size() - scrollRows);
        for (int row = 0; row < rows; row++) {
            // Example: with 7 sessions and scrollRows 2, row 0 reads index 4 and row 4 reads index
            // 0, the oldest. With no sessions the row count is 0 or less, so the loop does not
            // run.
            int index = sessions.size() - 1 - scrollRows - row;
            SessionRecord session = sessions.get(index);
            String label = DATE_FORMAT.format(Instant.ofEpochMilli(session.getStartTime()).atZone(ZoneId.systemDefault()))
                    + " | " + MoneyFormatter.formatMoney(session.getTotalValue())
                    + " | " + session.getChestCount() + " crates";
            // The lambda captures index as well as session, so the detail screen receives the list
            // position along with the record.
            this.addRenderableWidget(Button.builder(Component.literal(label), button ->
                    this.minecraft.gui.setScreen(SessionDetailMenu.create(client, stats, persistence, session, index))
            ).bounds(centerX - 150, TOP + row * ROW_HEIGHT, 300, 20).build());
        }

        // Back sits 30 pixels above the bottom edge, inside the BOTTOM margin that the rows leave
        // free.
        this.addRenderableWidget(Button.builder(Component.literal("Back"), button -> onClose())
                .bounds(centerX - 75, this.height - 30, 150, 20)
                .build());
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Example: 7 sessions with 5 visible rows give maxScroll 2. With no more sessions than
        // rows it is 0, and the wheel never moves the list.
        int maxScroll = Math.max(0, persistence.getSessions().size() - getVisibleRows());
        // A negative scrollY scrolls down, toward older sessions.
        int next = Math.max(0, Math.min(maxScroll, scrollRows + (scrollY < 0.0D ? 1 : -1)));
        // A zero vertical scroll, or a step already clamped at an end, is passed on to Screen so
        // the event is not reported as consumed here.
        if (scrollY == 0.0D || next == scrollRows) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        scrollRows = next;
        // Rows are built only in init, so the old buttons are removed and rebuilt from the new
        // offset. Without clearWidgets the new rows would be added on top of the old ones.
        clearWidgets();
        init();
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);

        int centerX = this.width / 2;
        String title = "SESSION HISTORY";
        graphics.text(this.font, title, centerX - this.font.width(title) / 2, 25, 0xFFFFFFFF, true);

        // The empty message is checked on every frame against the persisted list, not against the
        // rows built in init.
        if (persistence.getSessions().isEmpty()) {
            String empty = "No saved sessions yet.";
            graphics.text(this.font, empty, centerX - this.font.width(empty) / 2, TOP + 10, 0xFFAAAAAA, true);
        }
    }

    @Override
    public void onClose() {
        this.minecraft.gui.setScreen(SessionTrackerMenu.create(this.client, this.stats, this.persistence));
    }
}
