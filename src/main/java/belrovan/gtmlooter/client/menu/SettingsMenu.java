/*
 * Builds the settings screen from the static state in ExperimentalFeatures. While that is locked,
 * init adds a password field and an Unlock button; once unlocked it adds two feature toggles in
 * the same place instead. A successful unlock clears the widgets and runs init again, which is how
 * the screen switches branches without being reopened. statusText is the only per-screen state and
 * carries the failure message to the render pass. The item configuration button and closing both
 * pass on the same client, stats, persistence and item manager.
 */
package belrovan.gtmlooter.client.menu;

import belrovan.gtmlooter.client.GtmlooterClient;
import belrovan.gtmlooter.client.data.ItemConfigurationManager;
import belrovan.gtmlooter.client.data.PersistentDataManager;
import belrovan.gtmlooter.client.data.SessionStats;
import belrovan.gtmlooter.client.experimental.ExperimentalFeatures;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Leads to the item configuration and unlocks the experimental features. Their toggles show only
 * once the password was accepted.
 */
public class SettingsMenu extends Screen {
    private final GtmlooterClient client;
    private final SessionStats stats;
    private final PersistentDataManager persistence;
    private final ItemConfigurationManager itemManager;
    /**
     * An empty string means nothing is drawn. It holds the failure message until a later unlock
     * succeeds or the screen is created again.
     */
    private String statusText = "";

    private SettingsMenu(GtmlooterClient client, SessionStats stats, PersistentDataManager persistence,
                         ItemConfigurationManager itemManager) {
        super(Component.literal("Settings"));
        this.client = client;
        this.stats = stats;
        this.persistence = persistence;
        this.itemManager = itemManager;
    }

    public static SettingsMenu create(GtmlooterClient client, SessionStats stats, PersistentDataManager persistence,
                                      ItemConfigurationManager itemManager) {
        return new SettingsMenu(client, stats, persistence, itemManager);
    }

    @Override
    protected void init() {
        int centerX = this.width / 2;

        this.addRenderableWidget(Button.builder(Component.literal("Item Configuration"), button ->
                this.minecraft.gui.setScreen(ItemConfigurationMenu.create(client, stats, persistence, itemManager))
        ).bounds(centerX - 100, 70, 200, 20).build());

        if (!ExperimentalFeatures.isPasswordUnlocked()) {
            // The field and the Unlock button share the row at y 130: the field runs 130 pixels
            // from centerX - 100, and the button starts at centerX + 35, five pixels further on.
            EditBox passwordBox = new EditBox(this.font, centerX - 100, 130, 130, 20, Component.literal("Password"));
            passwordBox.setMaxLength(50);
            this.addRenderableWidget(passwordBox);
            // The lambda reads the field captured from this init call. After a success the rebuild
            // drops that field, because the locked branch is no longer taken.
            this.addRenderableWidget(Button.builder(Component.literal("Unlock"), button -> {
                if (ExperimentalFeatures.unlock(passwordBox.getValue())) {
                    statusText = "";
                    // Clearing first keeps the old field and Unlock button from staying next to
                    // the toggles that init now adds.
                    clearWidgets();
                    init();
                } else {
                    statusText = "Wrong password.";
                }
            }).bounds(centerX + 35, 130, 65, 20).build());
        } else {
            // Each toggle flips its static flag and relabels only its own button from the flag's
            // new value, so no rebuild is needed.
            this.addRenderableWidget(Button.builder(createToggleLabel("Restocked Finder", ExperimentalFeatures.isRestockedFinderEnabled()), button -> {
                ExperimentalFeatures.toggleRestockedFinder();
                button.setMessage(createToggleLabel("Restocked Finder", ExperimentalFeatures.isRestockedFinderEnabled()));
            }).bounds(centerX - 100, 130, 200, 20).build());
            this.addRenderableWidget(Button.builder(createToggleLabel("Scout Mode", ExperimentalFeatures.isScoutModeEnabled()), button -> {
                ExperimentalFeatures.toggleScoutMode();
                button.setMessage(createToggleLabel("Scout Mode", ExperimentalFeatures.isScoutModeEnabled()));
            }).bounds(centerX - 100, 160, 200, 20).build());
        }

        this.addRenderableWidget(Button.builder(Component.literal("Back"), button -> onClose())
                .bounds(centerX - 75, 220, 150, 20)
                .build());
    }

    /**
     * Example: name Scout Mode with enabled true gives Scout Mode: ON.
     */
    private Component createToggleLabel(String name, boolean enabled) {
        return Component.literal(name + ": " + (enabled ? "ON" : "OFF"));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);

        int centerX = this.width / 2;
        String title = "SETTINGS";
        graphics.text(this.font, title, centerX - this.font.width(title) / 2, 35, 0xFFFFFFFF, true);
        // The section heading sits at y 117, just above the row at 130 that holds either the
        // password field or the first toggle.
        graphics.text(this.font, "Experimental", centerX - 100, 117, 0xFFAAAAAA, true);

        if (!statusText.isEmpty()) {
            // The failure text is drawn in red at y 190, in the gap above Back at 220.
            graphics.text(this.font, statusText, centerX - this.font.width(statusText) / 2, 190, 0xFFFF5555, true);
        }
    }

    @Override
    public void onClose() {
        // Unlike the tracker screen, this one also hands the item manager on to GtmlooterMenu.
        this.minecraft.gui.setScreen(GtmlooterMenu.create(client, stats, persistence, itemManager));
    }
}
