/*
 * Each client tick runs the session. It opens the menu on key presses and hands the open container
 * screen to ContainerTracker while tracking is on. A rise in the chest count after that update
 * counts as a new crate; the first crate also starts the session clocks, and a container that
 * closes or is replaced flushes its crate money. Chat lines reach MoneyTracker only while tracking
 * is enabled, and the HUD, title screen and container overlay draw through Fabric render hooks.
 * The tracking and idle flags are shared by tick, the HUD and the menu's toggles, and resetSession
 * saves before it clears, so the stored record keeps the full totals.
 */
package belrovan.gtmlooter.client;

import belrovan.gtmlooter.client.data.ItemConfigurationManager;
import belrovan.gtmlooter.client.data.PersistentDataManager;
import belrovan.gtmlooter.client.data.SessionStats;
import belrovan.gtmlooter.client.experimental.ExperimentalFeatures;
import belrovan.gtmlooter.client.hud.ContainerOverlay;
import belrovan.gtmlooter.client.hud.LootStatsHud;
import belrovan.gtmlooter.client.hud.TitleScreenStats;
import belrovan.gtmlooter.client.menu.GtmlooterMenu;
import belrovan.gtmlooter.client.tracking.ContainerTracker;
import belrovan.gtmlooter.client.tracking.MoneyTracker;
import belrovan.gtmlooter.client.tracking.SessionRegressionTracker;
import belrovan.gtmlooter.client.tracking.SessionTimelineTracker;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.resources.Identifier;

/**
 * The mod's start: builds the trackers, HUD and persistence once and joins them to the game's
 * ticks, chat, screens and the menu key.
 */
@Environment(EnvType.CLIENT)
public class GtmlooterClient implements ClientModInitializer {
    /**
     * GLFW_KEY_G.
     */
    public static final int MENU_KEY = 71;

    /**
     * Key under which the loot stats element is attached after the vanilla chat layer.
     */
    private static final Identifier HUD_ID = Identifier.fromNamespaceAndPath("gtmlooter", "loot_stats");

    private SessionStats stats;
    private PersistentDataManager persistence;
    private ItemConfigurationManager itemManager;
    private ContainerTracker containerTracker;
    private MoneyTracker moneyTracker;
    private SessionRegressionTracker regressionTracker;
    private SessionTimelineTracker timelineTracker;
    private LootStatsHud lootStatsHud;
    private ContainerOverlay containerOverlay;
    private TitleScreenStats titleScreenStats;
    private KeyMapping menuKey;

    /**
     * When false, tick sees no open container, so a tracked container is closed on the next tick,
     * and chat money is ignored.
     */
    private boolean sessionTrackingEnabled = true;
    /**
     * Handed to the HUD each frame and tick; while true, a first crate still sets the chest timer
     * but does not open an active period.
     */
    private boolean idle = false;

    @Override
    public void onInitializeClient() {
        // Persistence is built before the item manager and timeline tracker that take it, and this
        // one stats object is shared by every tracker and the HUD.
        stats = new SessionStats();
        persistence = new PersistentDataManager();
        itemManager = new ItemConfigurationManager(persistence);
        containerTracker = new ContainerTracker(stats, itemManager);
        moneyTracker = new MoneyTracker(stats);
        regressionTracker = new SessionRegressionTracker(stats);
        timelineTracker = new SessionTimelineTracker(stats, persistence);
        // The HUD pulls its rates through suppliers, so it shows current values each frame; crates
        // per hour is rounded, so 12.5 shows as 13.
        lootStatsHud = new LootStatsHud(stats,
                regressionTracker::getMoneyPerHour,
                () -> (int) Math.round(regressionTracker.getCratesPerHour()),
                () -> stats.getActiveDurationSecondsAt(System.currentTimeMillis()),
                stats::isActive);
        containerOverlay = new ContainerOverlay();
        titleScreenStats = new TitleScreenStats(persistence);

        // Every money event from MoneyTracker takes a timeline sample at once.
        moneyTracker.setActivityCallback(() -> timelineTracker.snapshotNow(System.currentTimeMillis()));
        ExperimentalFeatures.initialize();

        // Registered under the G key code, in the mod's own key category.
        menuKey = KeyBindingHelper.registerKeyBinding(new KeyMapping("key.gtmlooter.menu", MENU_KEY, "key.categories.gtmlooter"));
        ClientTickEvents.END_CLIENT_TICK.register(this::tick);
        // The overlay flag is ignored; only the message's plain string is passed on.
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            if (sessionTrackingEnabled) {
                moneyTracker.handleMessage(message.getString());
            }
        });
        HudElementRegistry.attachElementAfter(VanillaHudElements.CHAT, HUD_ID,
                (graphics, deltaTracker) -> lootStatsHud.render(graphics, deltaTracker, idle));
        // AFTER_INIT runs each time a screen initialises, and the render hook is attached to that
        // screen instance only; other screen types get no extra drawing.
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            if (screen instanceof TitleScreen) {
                ScreenEvents.afterRender(screen).register((s, graphics, mouseX, mouseY, delta) -> titleScreenStats.render(graphics));
            } else if (screen instanceof ContainerScreen) {
                ScreenEvents.afterRender(screen).register((s, graphics, mouseX, mouseY, delta) -> containerOverlay.render(s, graphics));
            }
        });
    }

    private void tick(Minecraft client) {
        // Drains every queued click; each one opens a new menu, and the last stays on screen.
        while (menuKey.consumeClick()) {
            client.gui.setScreen(GtmlooterMenu.create(this, stats, persistence, itemManager));
        }

        long now = System.currentTimeMillis();
        // Null both when no container screen is open and when tracking is off, which makes both
        // cases close the tracked container below.
        ContainerScreen openScreen = sessionTrackingEnabled && client.gui.getScreen() instanceof ContainerScreen screen
                ? screen : null;

        // A container that was closed, or replaced by another, ends first.
        if (containerTracker.getCurrentContainerScreen() != null && containerTracker.getCurrentContainerScreen() != openScreen) {
            // Closing comes before opening, so a screen that replaces another in one tick starts
            // from a reset tracker.
            closeContainer(now);
        }

        if (openScreen != null) {
            // Opened once per screen; later ticks only call update.
            if (containerTracker.getCurrentContainerScreen() == null) {
                containerTracker.openContainer(openScreen);
            }

            // The first update of a crate takes its snapshot and counts it.
            int chestsBefore = stats.getChestCount();
            containerTracker.update();
            containerOverlay.setContainer(containerTracker.getCurrentContainerTitle(), containerTracker.getCurrentContainerValue());

            // A count that went up, for example from 4 to 5, means update just took a new crate.
            if (stats.getChestCount() > chestsBefore) {
                // A chest timer of 0 means no session has started yet, so only the first crate
                // starts the regression and timeline trackers; later crates only move the
                // last-open time.
                if (stats.getChestTimerStart() == 0L) {
                    stats.setChestTimerStart(now);
                    if (!idle) {
                        stats.startActivePeriod(now);
                    }
                    regressionTracker.start(now);
                    timelineTracker.start(now);
                }
                stats.setLastChestOpen(now);
                moneyTracker.beginCrateInitialization(now);
            }
        }

        // These run every tick, whether or not a container is open.
        moneyTracker.updateCrateInitialization(now);
        stats.updateActiveTime(now);
        regressionTracker.tick(now);
        timelineTracker.tick(now);
        lootStatsHud.updateIdleState(idle);
        lootStatsHud.tick();
    }

    private void closeContainer(long now) {
        // Only crates flush money; other containers are just reset.
        if (containerTracker.isCrate()) {
            moneyTracker.flushCurrentCrateMoney(now);
        }
        containerTracker.reset();
        containerOverlay.clear();
    }

    public ItemConfigurationManager getItemManager() {
        return itemManager;
    }

    public boolean isSessionTrackingEnabled() {
        return sessionTrackingEnabled;
    }

    /**
     * While tracking is off, containers and chat are not followed. Returns the new state.
     */
    public boolean toggleSessionTracking() {
        // The open container is not touched here; the next tick's check on openScreen closes it.
        sessionTrackingEnabled = !sessionTrackingEnabled;
        return sessionTrackingEnabled;
    }

    public boolean isIdle() {
        return idle;
    }

    /**
     * Idle pauses the active clock; leaving idle resumes it once a session has started.
     */
    public void toggleIdleState() {
        long now = System.currentTimeMillis();
        idle = !idle;
        if (idle) {
            stats.pauseActivePeriod(now);
        } else if (stats.getChestTimerStart() != 0L) {
            stats.resumeActivePeriod(now);
        }
    }

    /**
     * Saves a running session with its timeline, then starts over with empty stats, trackers and
     * HUD.
     */
    public void resetSession() {
        long now = System.currentTimeMillis();
        // A session with no crates is dropped without being stored.
        if (stats.getChestTimerStart() != 0L) {
            persistence.saveSession(stats, now);
        }

        stats.reset();
        moneyTracker.resetForNewSession();
        regressionTracker.reset();
        timelineTracker.reset();
        lootStatsHud.reset();
        // Cleared last, so the next first crate opens an active period again.
        idle = false;
    }
}
