/*
 * Shows the live figures of the running session, recomputing every line from SessionStats and
 * PersistentDataManager on each frame so nothing is cached on the screen. init adds only two
 * buttons, to the history list and back, at fixed heights that do not follow the screen size. Both
 * ways out hand the same client, stats and persistence objects to the next screen, and closing
 * returns to GtmlooterMenu.
 */
package belrovan.gtmlooter.client.menu;

import belrovan.gtmlooter.client.GtmlooterClient;
import belrovan.gtmlooter.client.data.PersistentDataManager;
import belrovan.gtmlooter.client.data.SessionStats;
import belrovan.gtmlooter.client.util.MoneyFormatter;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The running session's figures, read again on every frame, and the way to the saved sessions.
 */
public class SessionTrackerMenu extends Screen {
    private final GtmlooterClient client;
    private final SessionStats stats;
    private final PersistentDataManager persistence;

    private SessionTrackerMenu(GtmlooterClient client, SessionStats stats, PersistentDataManager persistence) {
        super(Component.literal("Session Tracker"));
        this.client = client;
        this.stats = stats;
        this.persistence = persistence;
    }

    public static SessionTrackerMenu create(GtmlooterClient client, SessionStats stats, PersistentDataManager persistence) {
        return new SessionTrackerMenu(client, stats, persistence);
    }

    @Override
    protected void init() {
        int centerX = this.width / 2;
        this.addRenderableWidget(Button.builder(Component.literal("Session History"), button ->
                this.minecraft.gui.setScreen(SessionHistoryMenu.create(this.client, this.stats, this.persistence))
        ).bounds(centerX - 75, 255, 150, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("Back"), button -> onClose())
                .bounds(centerX - 75, 285, 150, 20)
                .build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);

        int centerX = this.width / 2;
        String title = "SESSION TRACKER";
        graphics.text(this.font, title, centerX - this.font.width(title) / 2, 25, 0xFFFFFFFF, true);

        // A chest timer start of 0 is read as no session having begun.
        String subtitle = stats.getChestTimerStart() == 0L ? "NO SESSION RUNNING" : "CURRENT SESSION";
        graphics.text(this.font, subtitle, centerX - this.font.width(subtitle) / 2, 45, 0xFFAAAAAA, true);

        // Zero crates yields 0 instead of a division by zero. Example: a total of 1400 over 2
        // crates gives 700, printed as $700.00.
        double moneyPerCrate = stats.getChestCount() <= 0 ? 0.0D : (double) stats.getTotalValue() / stats.getChestCount();

        // Rows start at y 75 and step 22 pixels, so the sixth ends at 185, above the buttons at
        // 255 and 285.
        int y = 75;
        drawStat(graphics, "Total Money", MoneyFormatter.formatMoney(stats.getTotalValue()), y);
        y += 22;
        drawStat(graphics, "Bank Gain", MoneyFormatter.formatMoney(stats.getBankGain()), y);
        y += 22;
        drawStat(graphics, "Crates Opened", String.valueOf(stats.getChestCount()), y);
        y += 22;
        drawStat(graphics, "Money / Crate", MoneyFormatter.formatMoney(moneyPerCrate), y);
        y += 22;
        // Active time is asked for at the current wall-clock moment, so it is taken fresh each
        // frame as whole seconds shown as hh:mm:ss.
        drawStat(graphics, "Active Time", MoneyFormatter.formatTime(stats.getActiveDurationSecondsAt(System.currentTimeMillis())), y);
        y += 22;
        drawStat(graphics, "Saved Sessions", String.valueOf(persistence.getSessions().size()), y);
    }

    /**
     * Centres the joined label and value as one string, so each line's position depends on the
     * width of its value.
     */
    private void drawStat(GuiGraphicsExtractor graphics, String label, String value, int y) {
        String line = label + ": " + value;
        graphics.text(this.font, line, this.width / 2 - this.font.width(line) / 2, y, 0xFFFFFFFF, true);
    }

    @Override
    public void onClose() {
        this.minecraft.gui.setScreen(GtmlooterMenu.create(this.client, this.stats, this.persistence));
    }
}
