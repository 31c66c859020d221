package belrovan.gtmlooter.client.tracking;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belrovan.gtmlooter.client.data.SessionStats;
import belrovan.gtmlooter.client.util.MoneyFormatter;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Tracks money-related chat events.
 *
 * <p>This class detects normal in-game money messages and crate-related money
 * pickups. It does not calculate container values. Its job is only to:
 *
 * <ul>
 *     <li>Parse money and bank chat patterns.</li>
 *     <li>Add bank gains directly to SessionStats.</li>
 *     <li>Add money to total value while a crate is active.</li>
 *     <li>Buffer money before and while a crate is initializing.</li>
 *     <li>Notify the outer tracker when tracked money activity happens.</li>
 * </ul>
 */
public class MoneyTracker {

    /**
     * Maximum age for pre-crate money events.
     *
     * Money events older than this are removed from the pending buffer.
     */
    private static final long PENDING_MONEY_WINDOW = 3000L;

    /**
     * Crate initialization delay.
     *
     * During this time, positive [MONEY] messages are buffered and later added
     * after the current crate finished loading.
     */
    private static final long CRATE_INITIALIZATION_DELAY = 2000L;

    /**
     * Matches [MONEY] messages.
     *
     * Negative messages are matched but ignored.
     */
    private static final Pattern MONEY_MESSAGE_PATTERN = Pattern.compile(
            "\\[MONEY\\]\\s*([+-])\\s*\\$\\s*([0-9][0-9,]*(?:\\.[0-9]+)?)",
            Pattern.CASE_INSENSITIVE
    );

    /**
     * Matches bank deposit messages.
     *
     * The deposit is only counted while the chest timer is running.
     */
    private static final Pattern BANK_DEPOSIT_PATTERN = Pattern.compile(
            "\\[BANK\\]\\s+You\\s+deposited\\s+\\$\\s*([0-9][0-9,]*(?:\\.[0-9]+)?)\\s+into\\s+your\\s+bank\\s+account!",
            Pattern.CASE_INSENSITIVE
    );

    /**
     * Matches bank withdrawal messages.
     *
     * The amount is subtracted only while the chest timer is running.
     */
    private static final Pattern BANK_WITHDRAW_PATTERN = Pattern.compile(
            "\\[BANK\\]\\s+You\\s+withdrew\\s+\\$\\s*([0-9][0-9,]*(?:\\.[0-9]+)?)\\s+from\\s+your\\s+bank\\s+account!",
            Pattern.CASE_INSENSITIVE
    );

    /**
     * Shared session/statistics object.
     */
    private final SessionStats stats;

    /**
     * Money events that happened before money was known to belong to a crate.
     *
     * Recent events are moved into the initialization money when a crate starts initializing.
     */
    private final List<PendingMoneyEvent> pendingMoneyEvents = new ArrayList<>();

    /**
     * True while crate content snapshot was registered and crate money is
     * waiting for the initialization delay.
     */
    private boolean crateInitializing = false;

    /**
     * True after crate initialization finished and new money events should be
     * added directly to total value.
     */
    private boolean crateActive = false;

    /**
     * System.currentTimeMillis() value when crate initialization started.
     */
    private long crateInitializationStart = 0L;

    /**
     * Money collected during crate initialization.
     *
     * The value is added to total value when initialization finishes.
     */
    private int initializationMoney = 0;

    /**
     * Callback run whenever tracked money activity happens.
     */
    private Runnable activityCallback;

    public MoneyTracker(SessionStats stats) {
        this.stats = stats;
    }

    /**
     * Registers the callback that is run on tracked money activity.
     */
    public void setActivityCallback(Runnable callback) {
        this.activityCallback = callback;
    }

    private void notifyTrackedActivity() {
        if (activityCallback != null) {
            activityCallback.run();
        }
    }

    /**
     * Processes one plain-text money-related chat message.
     *
     * Handling rules:
     * - [MONEY] positive messages = crate or buffered money
     * - [MONEY] negative messages = ignored
     * - [BANK] deposit/withdraw = only while the chest timer is running
     */
    public void handleMessage(String messageText) {
        // Taken once so the pending event's timestamp and the cleanup that follows use the same
        // instant.
        long now = System.currentTimeMillis();

        /**
         * [BANK] deposit messages:
         *
         * Bank gain is only counted while the chest timer is running.
         */
        Matcher depositMatcher = BANK_DEPOSIT_PATTERN.matcher(messageText);

        // Bank patterns are tested before [MONEY], and a bank match always returns, so the message
        // is never also counted as money even when the bank amount is ignored.
        if (depositMatcher.find()) {
            // A timer start of 0 means the chest timer is not running; the message is then dropped
            // without notifying.
            if (stats.getChestTimerStart() == 0L) {
                return;
            }

            // Amounts are rounded to whole dollars. Example: "1,234.56" becomes 1235 and "0.40"
            // becomes 0, which is then ignored.
            int amount = parseMoney(depositMatcher.group(1));

            if (amount > 0) {
                stats.addBankGain(amount);

                /**
                 * Bank activity counts as tracked activity.
                 */
                notifyTrackedActivity();

                showBankGainMessage();
            }

            return;
        }

        /**
         * [BANK] withdrawal messages:
         *
         * Implemented with negative bank-gain value.
         */
        Matcher withdrawMatcher = BANK_WITHDRAW_PATTERN.matcher(messageText);

        if (withdrawMatcher.find()) {
            if (stats.getChestTimerStart() == 0L) {
                return;
            }

            int amount = parseMoney(withdrawMatcher.group(1));

            if (amount > 0) {
                /**
                 * Withdrawal subtracts from bank gain in this session.
                 */
                stats.addBankGain(-amount);

                /**
                 * Bank activity counts as tracked activity.
                 */
                notifyTrackedActivity();

                showBankGainMessage();
            }

            return;
        }

        /**
         * [MONEY] messages:
         *
         * Only positive amounts are collected. Negative messages are matched but ignored.
         */
        Matcher moneyMatcher = MONEY_MESSAGE_PATTERN.matcher(messageText);

        if (!moneyMatcher.find()) {
            return;
        }

        // The sign may be separated from "[MONEY]" and "$" by whitespace; only "+" is accepted.
        String sign = moneyMatcher.group(1);
        int amount = parseMoney(moneyMatcher.group(2));

        /**
         * Ignore zero amounts and negative money messages.
         */
        if (amount <= 0 || !sign.equals("+")) {
            return;
        }

        /**
         * During crate initialization, first buffer money as "initialization money".
         * This is later added to total value when initialization is done.
         */
        if (crateInitializing) {
            // Checked first: while initializing, money is buffered here whether or not the chest
            // timer runs, and reaches the session only when initialization finishes or is flushed.
            this.initializationMoney += amount;

            System.out.println("GTM LOOTER: MONEY BUFFERED DURING CRATE INITIALIZATION: $" + amount);

            notifyTrackedActivity();

            return;
        }

        /**
         * If the current crate is active and the chest timer is running,
         * the money belongs to the crate, so it is added directly.
         */
        if (crateActive && stats.getChestTimerStart() != 0L) {
            // Both conditions are needed; active crate money with a stopped timer falls through to
            // the pre-crate buffer instead.
            stats.addTotalValue(amount);

            System.out.println("GTM LOOTER: MONEY ADDED DIRECTLY: $" + amount);

            notifyTrackedActivity();

            return;
        }

        /**
         * Otherwise the money is not yet associated with a crate,
         * so it is buffered until a crate starts initializing.
         */
        this.pendingMoneyEvents.add(new PendingMoneyEvent(amount, now));

        System.out.println("GTM LOOTER: MONEY PUT IN PRE-CRATE BUFFER: $" + amount);

        /**
         * Buffered money does not count as tracked activity.
         */
        cleanPendingMoneyEvents(now);
    }

    /**
     * Starts crate initialization and collects recent buffered money.
     */
    public void beginCrateInitialization(long now) {
        // Leftover initialization money from an earlier crate that was never finished or flushed
        // is discarded here.
        this.crateInitializing = true;
        this.crateActive = false;
        this.crateInitializationStart = now;
        this.initializationMoney = 0;

        // Example: the crate starts at 3500 ms; an event at 1000 ms (age 2500) is taken over, one
        // at 0 ms (age 3500) is dropped.
        collectPendingCrateMoney(now);

        System.out.println("GTM LOOTER: CRATE INITIALIZATION STARTED");
    }

    /**
     * Updates crate initialization.
     *
     * After CRATE_INITIALIZATION_DELAY, buffered money is added into session total value.
     */
    public void updateCrateInitialization(long now) {
        if (!crateInitializing) {
            return;
        }

        collectPendingCrateMoney(now);

        // Example: started at 10000 ms, it finishes on the first update at or after 12000 ms. Only
        // these updates end initialization.
        if (now - crateInitializationStart >= CRATE_INITIALIZATION_DELAY) {
            finishCrateInitialization();
        }
    }

    /**
     * Finishes crate initialization.
     */
    private void finishCrateInitialization() {
        if (!crateInitializing) {
            return;
        }

        // Uses the clock rather than the caller's time, so it may differ slightly from the now
        // passed to updateCrateInitialization.
        collectPendingCrateMoney(System.currentTimeMillis());

        this.crateInitializing = false;
        this.crateActive = true;

        if (initializationMoney > 0) {
            int amount = initializationMoney;

            stats.addTotalValue(amount);

            initializationMoney = 0;

            System.out.println("GTM LOOTER: INITIALIZATION MONEY ADDED: $" + amount);

            /**
             * The initialization money is crate money and therefore
             * counts as tracked activity.
             */
            notifyTrackedActivity();
        }

        System.out.println("GTM LOOTER: CRATE INITIALIZATION FINISHED");
    }

    public boolean isCrateInitializing() {
        return crateInitializing;
    }

    public boolean isCrateActive() {
        return crateActive;
    }

    /**
     * Sets the current crate-active state.
     *
     * Deactivating also ends any running initialization.
     */
    public void setCrateActive(boolean active) {
        // Activating leaves a running initialization untouched. Deactivating keeps
        // initializationMoney; from then on only flushCurrentCrateMoney adds it, while
        // beginCrateInitialization or reset discards it.
        this.crateActive = active;

        if (!active) {
            this.crateInitializing = false;
            this.crateInitializationStart = 0L;
        }
    }

    public void collectPendingCrateMoney(long now) {
        if (pendingMoneyEvents.isEmpty()) {
            return;
        }

        // Iterating backwards keeps remove(i) from shifting entries not yet visited.
        for (int i = pendingMoneyEvents.size() - 1; i >= 0; i--) {
            PendingMoneyEvent event = pendingMoneyEvents.get(i);

            long age = now - event.timestamp;

            // Every event leaves the buffer here either way; the boundary is inclusive, so an
            // event exactly 3000 ms old is still collected.
            if (age <= PENDING_MONEY_WINDOW) {
                initializationMoney += event.amount;
                pendingMoneyEvents.remove(i);
            } else {
                // Too old to belong to this crate.
                pendingMoneyEvents.remove(i);
            }
        }
    }

    public void cleanPendingMoneyEvents(long now) {
        // Does nothing while a crate is initializing.
        if (crateInitializing) {
            return;
        }

        for (int i = pendingMoneyEvents.size() - 1; i >= 0; i--) {
            PendingMoneyEvent event = pendingMoneyEvents.get(i);

            // Only strictly older events are removed, matching the inclusive window in
            // collectPendingCrateMoney.
            if (now - event.timestamp > PENDING_MONEY_WINDOW) {
                pendingMoneyEvents.remove(i);
            }
        }
    }

    /**
     * Flushes current crate money.
     *
     * - collect pending money
     * - add initialization money if the chest timer is still running
     * - end initialization state
     */
    public void flushCurrentCrateMoney(long now) {
        if (crateInitializing) {
            collectPendingCrateMoney(now);
        }

        if (initializationMoney > 0) {
            int amount = initializationMoney;

            // With the timer stopped the money is discarded rather than kept for later.
            if (stats.getChestTimerStart() != 0L) {
                stats.addTotalValue(amount);

                System.out.println("GTM LOOTER: FLUSHED INITIALIZATION MONEY: $" + amount);

                notifyTrackedActivity();
            }

            initializationMoney = 0;
        }

        // The crate state ends even when no money was flushed.
        crateInitializing = false;
        crateInitializationStart = 0L;
        crateActive = false;
    }

    public void reset() {
        // Unlike resetForNewSession, this also drops buffered pre-crate money.
        pendingMoneyEvents.clear();

        crateInitializing = false;
        crateActive = false;
        crateInitializationStart = 0L;
        initializationMoney = 0;
    }

    public void resetForNewSession() {
        /**
         * Resets the crate state; pending money events are kept.
         */
        crateInitializing = false;
        crateActive = false;
        crateInitializationStart = 0L;
        initializationMoney = 0;
    }

    /**
     * Shows the session bank gain in chat.
     */
    private void showBankGainMessage() {
        Minecraft.getInstance().gui.hud.getChat().addClientSystemMessage(
                Component.literal("GTM Looter | Bank Gain: " + MoneyFormatter.formatMoney(stats.getBankGain()))
        );
    }

    /**
     * Parses a money string from GTM chat.
     *
     * GTM prints values like:
     * 7.52
     */
    private int parseMoney(String text) {
        try {
            // Rounds half up to whole dollars; an unparseable string yields 0, which every caller
            // ignores.
            return (int) Math.round(Double.parseDouble(text.replace(",", "")));
        } catch (NumberFormatException exception) {
            return 0;
        }
    }

    /**
     * Stores one positive money event that might later need to be added to the
     * current crate value.
     */
    private static class PendingMoneyEvent {
        private final int amount;
        private final long timestamp;

        private PendingMoneyEvent(int amount, long timestamp) {
            this.amount = amount;
            this.timestamp = timestamp;
        }
    }
}
