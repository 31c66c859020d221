/*
 * The screen is built for one stored session and its index. Each frame it draws the title and,
 * when there are at least two samples, scales every sample against the largest elapsed time and
 * total. It then draws the axes with their end labels and plots each point, linked to the one
 * before it. Back and closing both rebuild SessionDetailMenu with the same client, stats,
 * persistence, session and index, which this screen only carries for that return.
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

/**
 * One session's timeline as total money over active time: a point per sample, joined by lines of
 * small fills. Zero sits at the bottom left; the top is the session's highest total.
 */
public class SessionGraphMenu extends Screen {
    private static final int LINE_COLOR = 0xFF00FF00;
    private static final int POINT_COLOR = 0xFFFFFF00;
    /**
     * The plot's left and top edges are fixed; right and bottom follow the screen size, 30 and 50
     * px in from its edges.
     */
    private static final int LEFT = 60;
    private static final int TOP = 50;

    private final GtmlooterClient client;
    private final SessionStats stats;
    private final PersistentDataManager persistence;
    private final SessionRecord session;
    private final int sessionIndex;

    private SessionGraphMenu(GtmlooterClient client, SessionStats stats, PersistentDataManager persistence,
                             SessionRecord session, int sessionIndex) {
        super(Component.literal("Session Graph"));
        this.client = client;
        this.stats = stats;
        this.persistence = persistence;
        this.session = session;
        this.sessionIndex = sessionIndex;
    }

    public static SessionGraphMenu create(GtmlooterClient client, SessionStats stats, PersistentDataManager persistence,
                                          SessionRecord session, int sessionIndex) {
        return new SessionGraphMenu(client, stats, persistence, session, sessionIndex);
    }

    @Override
    protected void init() {
        // Back goes through onClose, the same path Escape takes, so both lead to the detail
        // screen.
        this.addRenderableWidget(Button.builder(Component.literal("Back"), button -> onClose())
                .bounds(this.width / 2 - 75, this.height - 30, 150, 20)
                .build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);

        int centerX = this.width / 2;
        String title = "SESSION GRAPH";
        graphics.text(this.font, title, centerX - this.font.width(title) / 2, 20, 0xFFFFFFFF, true);

        List<SessionRecord.Snapshot> snapshots = session.getSnapshots();
        // With fewer than two samples no line can be drawn, so only a note is shown.
        if (snapshots.size() < 2) {
            String note = "Not enough samples to draw a graph.";
            graphics.text(this.font, note, centerX - this.font.width(note) / 2, this.height / 2, 0xFFAAAAAA, true);
            return;
        }

        int right = this.width - 30;
        int bottom = this.height - 50;
        // Both maxima start at 1, so a session of all-zero samples divides by 1 and its points sit
        // at the bottom left.
        long maxSeconds = 1L;
        int maxMoney = 1;
        for (SessionRecord.Snapshot snapshot : snapshots) {
            maxSeconds = Math.max(maxSeconds, snapshot.getElapsedSeconds());
            maxMoney = Math.max(maxMoney, snapshot.getTotalValue());
        }

        // Axes, then the labels of their ends.
        graphics.fill(LEFT - 1, TOP, LEFT, bottom + 1, 0xFFAAAAAA);
        graphics.fill(LEFT - 1, bottom, right, bottom + 1, 0xFFAAAAAA);
        graphics.text(this.font, MoneyFormatter.formatMoney(maxMoney), 4, TOP - 4, 0xFFAAAAAA, true);
        graphics.text(this.font, "$0", 4, bottom - 4, 0xFFAAAAAA, true);
        String endTime = MoneyFormatter.formatTime(maxSeconds);
        graphics.text(this.font, endTime, right - this.font.width(endTime), bottom + 6, 0xFFAAAAAA, true);

        int previousX = 0;
        int previousY = 0;
        for (int i = 0; i < snapshots.size(); i++) {
            SessionRecord.Snapshot snapshot = snapshots.get(i);
            // Computed in long because elapsed seconds is long; with a width of 400, an elapsed
            // time of 900 s and a maximum of 1800 s, x is 60 + 200 = 260.
            int x = LEFT + (int) ((right - LEFT) * snapshot.getElapsedSeconds() / maxSeconds);
            // The height is widened to long before multiplying, so large totals do not overflow
            // int; a total of 50,000 against 100,000 with a height of 200 lands 100 px above
            // bottom.
            int y = bottom - (int) ((long) (bottom - TOP) * snapshot.getTotalValue() / maxMoney);
            if (i > 0) {
                drawLine(graphics, previousX, previousY, x, y);
            }
            // A 3 x 3 px square around the point, drawn after the line into it so the point shows
            // on top.
            graphics.fill(x - 1, y - 1, x + 2, y + 2, POINT_COLOR);
            previousX = x;
            previousY = y;
        }
    }

    /**
     * One 1 px fill per step along the longer axis.
     */
    private void drawLine(GuiGraphicsExtractor graphics, int x1, int y1, int x2, int y2) {
        // At least one step, so two equal points do not divide by zero; from (0, 0) to (10, 4)
        // there are 10 steps, and y advances by integer division of 4 × step / 10.
        int steps = Math.max(1, Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)));
        for (int step = 0; step <= steps; step++) {
            int x = x1 + (x2 - x1) * step / steps;
            int y = y1 + (y2 - y1) * step / steps;
            graphics.fill(x, y, x + 1, y + 1, LINE_COLOR);
        }
    }

    @Override
    public void onClose() {
        // A new detail screen is built rather than an earlier instance restored.
        this.minecraft.gui.setScreen(SessionDetailMenu.create(this.client, this.stats, this.persistence, this.session, this.sessionIndex));
    }
}
