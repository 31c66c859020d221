/*
 * Screen for editing item configurations: it lays out rows in a virtual content space, where each
 * change of category adds a header band and each item adds a row. calculateContentHeight,
 * rebuildItemWidgets and the three render helpers each repeat that same walk over
 * getFilteredItems, so they must stay in step to line up. Search, scrolling, type cycling and
 * removal never move widgets; they clear and rebuild widgets only for rows that fit fully in the
 * viewport. Before any rebuild the text of the live editors is copied into pendingValues, so typed
 * values survive. A category that shows up again after a different one gets a second header,
 * because the walks compare only with the previous item.
 */
package belrovan.gtmlooter.client.menu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import belrovan.gtmlooter.client.GtmlooterClient;
import belrovan.gtmlooter.client.data.ItemCategory;
import belrovan.gtmlooter.client.data.ItemConfiguration;
import belrovan.gtmlooter.client.data.ItemConfigurationManager;
import belrovan.gtmlooter.client.data.ItemDisplayType;
import belrovan.gtmlooter.client.data.PersistentDataManager;
import belrovan.gtmlooter.client.data.SessionStats;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Lists every item configuration grouped by category, with an editable value, a display-type
 * toggle and a remove action per row. Typed values stay as raw text in pendingValues and are
 * written to the manager only by saveAllValues, on Back, close or Add Item.
 */
public class ItemConfigurationMenu extends Screen {
    /**
     * TOP is the screen y where the scrollable area begins and BOTTOM the margin kept below it;
     * the viewport is height - TOP - BOTTOM, for example 300 - 105 - 42 = 153 pixels.
     */
    private static final int TOP = 105;
    private static final int BOTTOM = 42;
    /**
     * Heights in content coordinates, shared by every layout walk and by the scroll limits.
     */
    private static final int ROW_HEIGHT = 24;
    private static final int GROUP_HEIGHT = 18;

    private final GtmlooterClient client;
    private final SessionStats stats;
    private final PersistentDataManager persistence;
    private final ItemConfigurationManager itemManager;
    /**
     * Item name to raw typed text, which may not parse as a number; entries are seeded from the
     * manager when the screen is built.
     */
    private final Map<String, String> pendingValues = new HashMap<>();
    /**
     * Holds only the editors of the rows built by the latest rebuild; it is cleared on each
     * rebuild, so saveVisibleValuesToPending never reads an editor that is no longer on screen.
     */
    private final Map<String, EditBox> visibleEditors = new HashMap<>();
    /**
     * Names whose Remove button has been pressed once; it outlives rebuilds, so a scrolled or
     * rebuilt row still shows "Confirm?".
     */
    private final Map<String, Boolean> removeConfirmations = new HashMap<>();

    private EditBox searchBox;
    /**
     * Kept apart from searchBox because the box is recreated on every rebuild and must be refilled
     * from here.
     */
    private String searchText = "";
    /**
     * Scroll position in content pixels, clamped to 0..maxScroll on each rebuild.
     */
    private int scrollOffset = 0;

    public ItemConfigurationMenu(GtmlooterClient client, SessionStats stats,
                                 PersistentDataManager persistence, ItemConfigurationManager itemManager) {
        super(Component.literal("Item Configuration"));
        this.client = client;
        this.stats = stats;
        this.persistence = persistence;
        this.itemManager = itemManager;
        // Seeding every item, not just visible ones, lets saveAllValues handle rows that were
        // never scrolled into view.
        initializePendingValues();
    }

    public static ItemConfigurationMenu create(GtmlooterClient client, SessionStats stats,
                                               PersistentDataManager persistence, ItemConfigurationManager itemManager) {
        return new ItemConfigurationMenu(client, stats, persistence, itemManager);
    }

    private void initializePendingValues() {
        for (ItemConfiguration configuration : itemManager.getConfigurations()) {
            pendingValues.put(configuration.getItemName(), String.valueOf(configuration.getValue()));
        }
    }

    /**
     * Copies each live editor's text into pendingValues, skipping ignored items and names the
     * manager no longer returns; callers run it before clearing widgets so edits are not lost.
     */
    private void saveVisibleValuesToPending() {
        for (Map.Entry<String, EditBox> entry : visibleEditors.entrySet()) {
            ItemConfiguration configuration = itemManager.getConfiguration(entry.getKey());
            if (configuration == null || configuration.getDisplayType().isIgnored()) {
                continue;
            }
            pendingValues.put(entry.getKey(), entry.getValue().getValue());
        }
    }

    /**
     * Parses each non-ignored item's pending text and stores it, clamped at zero: " 42 " becomes
     * 42 and "-5" becomes 0. Text that fails to parse, such as "abc" or a number past the int
     * range, resets the pending text to the manager's current value, so the next build shows that
     * value. Items with no pending text are left alone.
     */
    private void saveAllValues() {
        saveVisibleValuesToPending();
        for (ItemConfiguration configuration : itemManager.getConfigurations()) {
            if (configuration.getDisplayType().isIgnored()) {
                continue;
            }

            String text = pendingValues.get(configuration.getItemName());
            if (text == null) {
                continue;
            }

            try {
                int value = Integer.parseInt(text.trim());
                itemManager.setValue(configuration.getItemName(), Math.max(0, value));
            } catch (NumberFormatException ignored) {
                pendingValues.put(configuration.getItemName(), String.valueOf(configuration.getValue()));
            }
        }
    }

    /**
     * Case-insensitive substring match on the item name or the category display name; a blank
     * query keeps every item, in the manager's order.
     */
    private List<ItemConfiguration> getFilteredItems() {
        String query = searchText.trim().toLowerCase();
        List<ItemConfiguration> filtered = new ArrayList<>();

        for (ItemConfiguration configuration : itemManager.getConfigurations()) {
            if (!query.isEmpty()
                    && !configuration.getItemName().toLowerCase().contains(query)
                    && !configuration.getCategory().getDisplayName().toLowerCase().contains(query)) {
                continue;
            }
            filtered.add(configuration);
        }

        return filtered;
    }

    /**
     * Example: two items in one category and one in another give 18 + 24 + 24 + 18 + 24 = 108.
     */
    private int calculateContentHeight(List<ItemConfiguration> items) {
        ItemCategory previousCategory = null;
        int height = 0;

        for (ItemConfiguration item : items) {
            if (item.getCategory() != previousCategory) {
                height += GROUP_HEIGHT;
                previousCategory = item.getCategory();
            }
            height += ROW_HEIGHT;
        }

        return height;
    }

    private int getViewportHeight() {
        // The floor of 1 keeps the viewport positive in very small windows.
        return Math.max(1, this.height - TOP - BOTTOM);
    }

    private int getMaxScroll(List<ItemConfiguration> items) {
        // Example: content 108 with a viewport of 153 gives 0, so no scrolling.
        return Math.max(0, calculateContentHeight(items) - getViewportHeight());
    }

    @Override
    protected void init() {
        // Called on open and on every resize, so all positions are recomputed from the current
        // width and height.
        rebuildItemWidgets();
    }

    private void rebuildItemWidgets() {
        // Must come before clearWidgets, while the old editors still hold their text.
        saveVisibleValuesToPending();
        clearWidgets();
        visibleEditors.clear();

        int centerX = this.width / 2;

        searchBox = new EditBox(this.font, centerX - 190, 48, 220, 20, Component.literal("Search"));
        searchBox.setMaxLength(50);
        // The text is set before the responder is attached, so restoring it does not trigger
        // another rebuild.
        searchBox.setValue(searchText);
        // Each keystroke stores the query, returns to the top and rebuilds the rows.
        searchBox.setResponder(text -> {
            searchText = text;
            scrollOffset = 0;
            rebuildItemWidgets();
        });
        addRenderableWidget(searchBox);

        // "Add Item" button sits to the right of the search box.
        addRenderableWidget(Button.builder(Component.literal("Add Item"), button -> {
            // Pending text is committed before switching screens, because the next screen works
            // from the manager.
            saveAllValues();
            this.minecraft.gui.setScreen(AddItemMenu.create(client, stats, persistence, itemManager));
        }).bounds(centerX + 40, 48, 80, 20).build());

        List<ItemConfiguration> items = getFilteredItems();
        int maxScroll = getMaxScroll(items);
        // Clamped because a narrower search or a removal can shrink the content below the old
        // offset.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));

        // Running content y; each item advances it by a header, when the category changes, plus a
        // row.
        int groupY = 0;
        int viewportBottom = this.height - BOTTOM;

        ItemCategory previousCategory = null;
        int valueX = centerX - 100;
        int typeX = centerX - 5;
        int removeX = centerX + 105;

        for (ItemConfiguration item : items) {
            ItemCategory category = item.getCategory();

            if (category != previousCategory) {
                groupY += GROUP_HEIGHT;
                previousCategory = category;
            }

            int rowStart = groupY;
            int rowEnd = groupY + ROW_HEIGHT;
            groupY = rowEnd;

            // Drops rows that lie wholly outside the scrolled window.
            if (rowEnd <= scrollOffset || rowStart >= scrollOffset + getViewportHeight()) {
                continue;
            }

            // Example: TOP 105, scrollOffset 10, rowStart 18 gives rowY 113. The next test also
            // drops rows that are only partly visible, so no widget overlaps the headers or the
            // Back button.
            int rowY = TOP + rowStart - scrollOffset;
            if (rowY < TOP || rowY + ROW_HEIGHT > viewportBottom) {
                continue;
            }

            String itemName = item.getItemName();
            boolean ignored = item.getDisplayType().isIgnored();
            // Falls back to the manager's value when an item has no pending text.
            String displayedValue = pendingValues.getOrDefault(itemName, String.valueOf(item.getValue()));

            EditBox valueBox = new EditBox(this.font, valueX, rowY + 2, 80, 20, Component.literal("Value"));
            valueBox.setMaxLength(12);
            valueBox.setValue(displayedValue);
            // Ignored items get a read-only grey box, and their responder stores nothing.
            valueBox.setEditable(!ignored);
            valueBox.setTextColor(0xFFFFFFFF);
            valueBox.setTextColorUneditable(0xFF888888);
            valueBox.setResponder(text -> {
                if (!ignored) {
                    pendingValues.put(itemName, text);
                }
            });
            // Registered so that the next save or rebuild can read this box's text.
            visibleEditors.put(itemName, valueBox);
            addRenderableWidget(valueBox);

            Button typeButton = Button.builder(item.getDisplayType().createComponent(), button -> {
                // Saving first keeps typed values, and the rebuild after cycling makes the value
                // box's editability match the new type.
                saveVisibleValuesToPending();
                ItemDisplayType nextType = itemManager.cycleDisplayType(itemName);
                button.setMessage(nextType.createComponent());
                rebuildItemWidgets();
            }).bounds(typeX, rowY + 2, 105, 20).build();
            addRenderableWidget(typeButton);

            // Remove button — only active for custom items, requires a confirm-tap safety step.
            boolean customItem = itemManager.isCustomItem(itemName);
            // Chosen at build time, so a custom item with an armed confirmation is relabelled
            // after a rebuild.
            String removeText = customItem && Boolean.TRUE.equals(removeConfirmations.get(itemName))
                    ? "Confirm?" : "Remove";

            // A built-in item only gets the label "Built-in". A custom item needs two presses: the
            // first arms the confirmation, and the second removes it. The pending text and
            // confirmation are dropped in either outcome, but widgets are rebuilt only when the
            // manager reports a removal.
            Button removeButton = Button.builder(Component.literal(removeText), button -> {
                if (!customItem) {
                    button.setMessage(Component.literal("Built-in"));
                    return;
                }

                boolean confirming = Boolean.TRUE.equals(removeConfirmations.get(itemName));
                if (!confirming) {
                    removeConfirmations.put(itemName, true);
                    button.setMessage(Component.literal("Confirm?"));
                    return;
                }

                saveVisibleValuesToPending();
                boolean removed = itemManager.removeCustomItem(itemName);
                removeConfirmations.remove(itemName);
                pendingValues.remove(itemName);

                if (removed) {
                    rebuildItemWidgets();
                }
            }).bounds(removeX, rowY + 2, 75, 20).build();
            addRenderableWidget(removeButton);
        }

        addRenderableWidget(Button.builder(Component.literal("Back"), button -> {
            // Commits values, then hands off to onClose, which commits again before switching
            // screens.
            saveAllValues();
            onClose();
        }).bounds(centerX - 100, this.height - 30, 200, 20).build());
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Purely horizontal scrolling goes to the default handling.
        if (scrollY == 0.0D) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }

        saveVisibleValuesToPending();
        List<ItemConfiguration> items = getFilteredItems();
        int maxScroll = getMaxScroll(items);
        // Each unit of wheel movement is 10 pixels, with at least 1: scrollY -1.0 moves 10, and
        // scrollY 0.04 rounds to 0 and so moves 1.
        int amount = (int) Math.max(1L, Math.round(Math.abs(scrollY) * 10.0D));

        // Negative scrollY is wheel-down, which raises the offset up to maxScroll.
        if (scrollY < 0.0D) {
            scrollOffset = Math.min(maxScroll, scrollOffset + amount);
        } else {
            scrollOffset = Math.max(0, scrollOffset - amount);
        }

        rebuildItemWidgets();
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Row bands are drawn before the widgets so the widgets appear over them; the text drawn
        // after super appears on top.
        renderContentBackground(graphics);
        super.extractRenderState(graphics, mouseX, mouseY, delta);

        int centerX = this.width / 2;

        graphics.text(this.font, "ITEM CONFIGURATION",
                centerX - this.font.width("ITEM CONFIGURATION") / 2, 25, 0xFFFFFFFF, true);

        // Column headers at 78px — directly above the rows starting at TOP=105.
        graphics.text(this.font, "Item",   centerX - 280, 78, 0xFFAAAAAA, true);
        graphics.text(this.font, "Value",  centerX - 100, 78, 0xFFAAAAAA, true);
        graphics.text(this.font, "Type",   centerX + 5,   78, 0xFFAAAAAA, true);
        graphics.text(this.font, "Action", centerX + 115, 78, 0xFFAAAAAA, true);

        renderGroupLabels(graphics);
        renderItemNames(graphics);
        renderScrollbar(graphics);
    }

    /**
     * Draws each name in the left column with the same fit test that rebuildItemWidgets uses, so
     * names appear only beside rows that have widgets.
     */
    private void renderItemNames(GuiGraphicsExtractor graphics) {
        List<ItemConfiguration> items = getFilteredItems();
        int groupY = 0;
        int viewportBottom = this.height - BOTTOM;
        ItemCategory previousCategory = null;

        for (ItemConfiguration item : items) {
            if (item.getCategory() != previousCategory) {
                groupY += GROUP_HEIGHT;
                previousCategory = item.getCategory();
            }

            int rowY = TOP + groupY - scrollOffset;
            if (rowY >= TOP && rowY + ROW_HEIGHT <= viewportBottom) {
                graphics.text(this.font, item.getItemName(), this.width / 2 - 280, rowY + 7, 0xFFFFFFFF, true);
            }

            groupY += ROW_HEIGHT;
        }
    }

    /**
     * Fills a darker band for each category header and a lighter one for each row. A band is cut
     * at the viewport bottom when partly below it, but skipped when its top is above TOP.
     */
    private void renderContentBackground(GuiGraphicsExtractor graphics) {
        List<ItemConfiguration> items = getFilteredItems();
        int groupY = 0;
        int viewportBottom = this.height - BOTTOM;
        int left = this.width / 2 - 285;
        int right = this.width / 2 + 185;
        ItemCategory previousCategory = null;

        for (ItemConfiguration item : items) {
            if (item.getCategory() != previousCategory) {
                int groupStart = groupY;
                int groupEnd = groupY + GROUP_HEIGHT;
                if (groupEnd > scrollOffset && groupStart < scrollOffset + getViewportHeight()) {
                    int y = TOP + groupStart - scrollOffset;
                    if (y >= TOP && y < viewportBottom) {
                        graphics.fill(left, y, right,
                                Math.min(y + GROUP_HEIGHT, viewportBottom), 0x55000000);
                    }
                }
                groupY = groupEnd;
                previousCategory = item.getCategory();
            }

            int rowStart = groupY;
            int rowEnd = groupY + ROW_HEIGHT;
            if (rowEnd > scrollOffset && rowStart < scrollOffset + getViewportHeight()) {
                int y = TOP + rowStart - scrollOffset;
                if (y >= TOP && y < viewportBottom) {
                    graphics.fill(left, y, right,
                            Math.min(y + ROW_HEIGHT, viewportBottom), 0x22000000);
                }
            }
            groupY = rowEnd;
        }
    }

    /**
     * Draws a header's text when the header's top is inside the viewport, even if none of its rows
     * fit.
     */
    private void renderGroupLabels(GuiGraphicsExtractor graphics) {
        List<ItemConfiguration> items = getFilteredItems();
        int groupY = 0;
        ItemCategory previousCategory = null;
        int viewportBottom = this.height - BOTTOM;

        for (ItemConfiguration item : items) {
            if (item.getCategory() != previousCategory) {
                int y = TOP + groupY - scrollOffset;
                if (y >= TOP && y < viewportBottom) {
                    graphics.text(this.font, item.getCategory().getDisplayName(),
                            this.width / 2 - 278, y + 4, 0xFFAAAAAA, true);
                }
                groupY += GROUP_HEIGHT;
                previousCategory = item.getCategory();
            }
            groupY += ROW_HEIGHT;
        }
    }

    /**
     * Nothing is drawn when the content fits. Example: track 153 and content 306 give a thumb of
     * 76, maxScroll 153 and travel 77; at offset 153 the thumb top sits at 105 + 77 = 182.
     */
    private void renderScrollbar(GuiGraphicsExtractor graphics) {
        List<ItemConfiguration> items = getFilteredItems();
        int contentHeight = calculateContentHeight(items);
        int viewportHeight = getViewportHeight();
        if (contentHeight <= viewportHeight) {
            return;
        }

        int trackTop = TOP;
        int trackBottom = this.height - BOTTOM;
        int trackHeight = trackBottom - trackTop;
        // The thumb is proportional to the visible fraction, but never shorter than 18 pixels.
        int thumbHeight = Math.max(18, trackHeight * viewportHeight / contentHeight);
        // The floor of 1 keeps the divisor below nonzero.
        int maxScroll = Math.max(1, contentHeight - viewportHeight);
        int thumbTravel = trackHeight - thumbHeight;
        int thumbY = trackTop + thumbTravel * scrollOffset / maxScroll;
        int scrollbarX = this.width / 2 + 181;

        graphics.fill(scrollbarX, trackTop, scrollbarX + 4, trackBottom, 0x50000000);
        graphics.fill(scrollbarX, thumbY, scrollbarX + 4, thumbY + thumbHeight, 0xFFFFFFFF);
    }

    @Override
    public void onClose() {
        // Escape also reaches this method, so closing by key still commits values before returning
        // to the main menu.
        saveAllValues();
        this.minecraft.gui.setScreen(GtmlooterMenu.create(client, stats, persistence, itemManager));
    }
}
