/*
 * Main hub screen that links the other menus and toggles client state through the shared client
 * object. Six buttons sit in a two-column grid of three rows, with Done centred below them. Up to
 * two more buttons, anchored to the bottom-left corner, appear only when their experimental
 * feature reports enabled at init time. The Settings, Session Tracking, Idle and Save/Reset
 * buttons, and the two experimental ones, act on the client or the feature calls and then relabel
 * themselves from the result. Session Tracker and Global Stats open other screens, and Done closes
 * the menu.
 */
package belrovan.gtmlooter.client.menu;

import belrovan.gtmlooter.client.GtmlooterClient;
import belrovan.gtmlooter.client.data.ItemConfigurationManager;
import belrovan.gtmlooter.client.data.PersistentDataManager;
import belrovan.gtmlooter.client.data.SessionStats;
import belrovan.gtmlooter.client.experimental.ExperimentalFeatures;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;

public class GtmlooterMenu extends Screen {
    private final GtmlooterClient client;
    private final SessionStats stats;
    private final PersistentDataManager persistence;
    private final ItemConfigurationManager itemManager;

    /**
     * Keeps the item manager explicitly; Settings needs it, and Settings is the only button here
     * that uses it.
     */
    public GtmlooterMenu(GtmlooterClient client, SessionStats stats, PersistentDataManager persistence,
                         ItemConfigurationManager itemManager) {
        super(Component.literal("GTM Looter"));
        this.client = client;
        this.stats = stats;
        this.persistence = persistence;
        this.itemManager = itemManager;
    }

    /**
     * Used by screens that don't hold the item manager, such as the global stats screen; the
     * manager is taken from the client.
     */
    public GtmlooterMenu(GtmlooterClient client, SessionStats stats, PersistentDataManager persistence) {
        this(client, stats, persistence, client.getItemManager());
    }

    public static GtmlooterMenu create(GtmlooterClient client, SessionStats stats, PersistentDataManager persistence,
                                       ItemConfigurationManager itemManager) {
        return new GtmlooterMenu(client, stats, persistence, itemManager);
    }

    public static GtmlooterMenu create(GtmlooterClient client, SessionStats stats, PersistentDataManager persistence) {
        return new GtmlooterMenu(client, stats, persistence);
    }

    @Override
    protected void init() {
        int centerX = this.width / 2;

        // Button layout
        int colWidth = 150;
        int gap = 10;
        // With width 400, centerX is 200, so column 1 spans 45–195 and column 2 spans 205–355: two
        // 150-pixel columns split evenly by the 10-pixel gap.
        int col1X = centerX - colWidth - gap / 2;
        int col2X = centerX + gap / 2;
        int row1Y = 100;
        int row2Y = 130;
        int row3Y = 160;

        // Row 1: Session Tracker | Global Stats
        this.addRenderableWidget(Button.builder(Component.literal("Session Tracker"), button -> {
                    // The tracker and stats screens get the client, stats and persistence but not
                    // the item manager.
                    this.minecraft.gui.setScreen(SessionTrackerMenu.create(this.client, this.stats, this.persistence));
                })
                .bounds(col1X, row1Y, colWidth, 20)
                .build());
        this.addRenderableWidget(Button.builder(Component.literal("Global Stats"), button -> {
                    this.minecraft.gui.setScreen(GlobalStatsMenu.create(this.client, this.stats, this.persistence));
                })
                .bounds(col2X, row1Y, colWidth, 20)
                .build());

        // Row 2: Settings | Tracking ON/OFF
        this.addRenderableWidget(Button.builder(Component.literal("Settings"), button -> {
                    // With no item manager, a click does nothing and the menu stays open.
                    if (this.itemManager != null) {
                        this.minecraft.gui.setScreen(SettingsMenu.create(this.client, this.stats, this.persistence, this.itemManager));
                    }
                })
                .bounds(col1X, row2Y, colWidth, 20)
                .build());
        // The first label reads the current state. After a click, the label is set from the value
        // toggleSessionTracking returns rather than by querying the client again.
        this.addRenderableWidget(Button.builder(Component.literal(this.client.isSessionTrackingEnabled() ? "Session Tracking: ON" : "Session Tracking: OFF"), button -> {
                    boolean newState = this.client.toggleSessionTracking();
                    button.setMessage(Component.literal(newState ? "Session Tracking: ON" : "Session Tracking: OFF"));
                })
                .bounds(col2X, row2Y, colWidth, 20)
                .build());

        // Row 3: Idle | Save/Reset
        this.addRenderableWidget(Button.builder(this.createIdleComponent(), button -> {
                    // Toggles first and then rebuilds the label from isIdle, so the button shows
                    // the state after the click.
                    this.client.toggleIdleState();
                    button.setMessage(this.createIdleComponent());
                })
                .bounds(col1X, row3Y, colWidth, 20)
                .build());
        this.addRenderableWidget(Button.builder(Component.literal("Save Session / Reset"), button -> {
                    // The label stays "Saved!" until init rebuilds the widgets, even if more loot
                    // is tracked.
                    this.client.resetSession();
                    button.setMessage(this.createSavedComponent());
                })
                .bounds(col2X, row3Y, colWidth, 20)
                .build());

        // Bottom: Done (centered below row 3)
        this.addRenderableWidget(Button.builder(Component.literal("Done"), button -> {
                    // Runs the same close path as leaving the screen any other way.
                    this.onClose();
                })
                .bounds(centerX - 75, 200, 150, 20)
                .build());

        // Checked only when widgets are built, so a feature switched on later appears after the
        // menu is reopened or resized.
        if (ExperimentalFeatures.isRestockedFinderEnabled()) {
            this.addRenderableWidget(Button.builder(Component.literal("Mark Target Fake"), button -> {
                // The label reports whether a nearest chest target existed to mark.
                boolean marked = ExperimentalFeatures.markCurrentNearestChestAsFake();
                button.setMessage(marked ? Component.literal("Marked Fake!") : Component.literal("No Chest Target"));
            }).bounds(6, this.height - 26, 150, 20).build());
        }
        // Placed at x 162 so it sits 6 pixels to the right of the 150-pixel button at x 6, on the
        // same bottom row.
        if (ExperimentalFeatures.isScoutModeEnabled()) {
            this.addRenderableWidget(Button.builder(
                    Component.literal("Mark Target Fake SCOUT MODE"),
                    button -> {
                        boolean marked = ExperimentalFeatures.markCurrentScoutChestAsFake();
                        button.setMessage(marked ? Component.literal("Marked Fake!") : Component.literal("No Scout Target"));
                    }
            ).bounds(162, this.height - 26, 190, 20).build());
        }
    }

    /**
     * Idle ON is red and OFF is green, using RGB values without alpha for the text style.
     */
    private Component createIdleComponent() {
        if (this.client.isIdle()) {
            return Component.literal("Idle: ON").withStyle(style -> style.withColor(TextColor.fromRgb(0xFF0000)));
        }
        return Component.literal("Idle: OFF").withStyle(style -> style.withColor(TextColor.fromRgb(0x00FF00)));
    }

    /**
     * Used only as the label after Save/Reset.
     */
    private Component createSavedComponent() {
        return Component.literal("Saved!").withStyle(style -> style.withColor(TextColor.fromRgb(0x00FF00)));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);

        int centerX = this.width / 2;
        String title = "GTM LOOTER";
        // Title at y 35 and a gray subtitle at y 55, both centred above the button grid that
        // starts at y 100.
        graphics.text(this.font, title, centerX - this.font.width(title) / 2, 35, 0xFFFFFFFF, true);
        String subtitle = "MENU";
        graphics.text(this.font, subtitle, centerX - this.font.width(subtitle) / 2, 55, 0xFFAAAAAA, true);
    }

    @Override
    public void onClose() {
        // Clears the screen instead of opening another menu, so this screen is the top of the menu
        // chain.
        this.minecraft.gui.setScreen(null);
    }
}
