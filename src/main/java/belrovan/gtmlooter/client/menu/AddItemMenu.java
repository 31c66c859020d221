/*
 * Screen that gathers a name, a whole-number value, a display type and a category for a new custom
 * item, and passes them to the item configuration manager. The two cycling buttons change the
 * selection fields. The Add button runs checks in a fixed order, and the first check that fails
 * writes its message to statusText, which the render pass then draws. A successful add and Cancel
 * both go through onClose, so either way the user returns to the item configuration screen with
 * the same shared objects.
 */
package belrovan.gtmlooter.client.menu;

import belrovan.gtmlooter.client.GtmlooterClient;
import belrovan.gtmlooter.client.data.ItemCategory;
import belrovan.gtmlooter.client.data.ItemConfigurationManager;
import belrovan.gtmlooter.client.data.ItemDisplayType;
import belrovan.gtmlooter.client.data.PersistentDataManager;
import belrovan.gtmlooter.client.data.SessionStats;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class AddItemMenu extends Screen {
    private final GtmlooterClient client;
    private final SessionStats stats;
    private final PersistentDataManager persistence;
    private final ItemConfigurationManager itemManager;
    private EditBox nameBox;
    private EditBox valueBox;
    /**
     * Starting selections; init builds the cycling buttons' labels from these fields, so any
     * rebuilt button shows the current choice.
     */
    private ItemDisplayType selectedType = ItemDisplayType.TRASHCAN;
    private ItemCategory selectedCategory = ItemCategory.OTHER;
    /**
     * An empty string means no message; extractRenderState draws only non-empty text.
     */
    private String statusText = "";

    public AddItemMenu(GtmlooterClient client, SessionStats stats, PersistentDataManager persistence, ItemConfigurationManager itemManager) {
        super(Component.literal("Add Item"));
        this.client = client;
        this.stats = stats;
        this.persistence = persistence;
        this.itemManager = itemManager;
    }

    public static AddItemMenu create(GtmlooterClient client, SessionStats stats, PersistentDataManager persistence, ItemConfigurationManager itemManager) {
        return new AddItemMenu(client, stats, persistence, itemManager);
    }

    @Override
    protected void init() {
        // Centring the 220-pixel column gives fieldX = centerX - 110; the labels in
        // extractRenderState use the same x so they line up with the fields.
        int centerX = this.width / 2;
        int fieldWidth = 220;
        int fieldX = centerX - fieldWidth / 2;

        this.nameBox = new EditBox(this.font, fieldX, 85, fieldWidth, 20, Component.literal("Item Name"));
        // Caps the name at 100 characters; addItem trims surrounding whitespace before using it.
        this.nameBox.setMaxLength(100);
        this.addRenderableWidget(this.nameBox);

        this.valueBox = new EditBox(this.font, fieldX, 125, fieldWidth, 20, Component.literal("Value"));
        // Twelve characters still lets the box hold numbers larger than an int; parseInt rejects
        // those, and addItem reports them as not a number.
        this.valueBox.setMaxLength(12);
        // Prefills a valid value so an item can be added without typing one.
        this.valueBox.setValue("0");
        this.addRenderableWidget(this.valueBox);

        // Each click advances selectedType with next() and relabels this same button from the new
        // value.
        this.addRenderableWidget(Button.builder(this.selectedType.createComponent(), button -> {
            this.selectedType = this.selectedType.next();
            button.setMessage(this.selectedType.createComponent());
        }).bounds(fieldX, 165, fieldWidth, 20).build());

        // Each click moves selectedCategory to the following enum constant and shows its display
        // name.
        this.addRenderableWidget(Button.builder(Component.literal(this.selectedCategory.getDisplayName()), button -> {
            this.selectedCategory = getNextCategory(this.selectedCategory);
            button.setMessage(Component.literal(this.selectedCategory.getDisplayName()));
        }).bounds(fieldX, 205, fieldWidth, 20).build());

        this.addRenderableWidget(Button.builder(Component.literal("Add Item"), button -> addItem())
                .bounds(fieldX, 255, fieldWidth, 20)
                .build());

        this.addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> onClose())
                .bounds(fieldX, 285, fieldWidth, 20)
                .build());
    }

    /**
     * Wraps around by ordinal: with four constants, the one at ordinal 3 gives (3 + 1) % 4 = 0,
     * the first constant.
     */
    private ItemCategory getNextCategory(ItemCategory category) {
        ItemCategory[] categories = ItemCategory.values();
        int nextIndex = (category.ordinal() + 1) % categories.length;
        return categories[nextIndex];
    }

    /**
     * Checks run in this order: blank name, duplicate name, unparsable value, negative value, and
     * then the manager's own refusal. Each failure keeps the screen open and leaves the inputs as
     * they are.
     */
    private void addItem() {
        String itemName = this.nameBox.getValue().trim();
        if (itemName.isEmpty()) {
            this.statusText = "Enter an item name.";
            return;
        }

        // A non-null configuration for the trimmed name counts as a duplicate, so the manager is
        // never asked to add it.
        if (this.itemManager.getConfiguration(itemName) != null) {
            this.statusText = "Item already exists.";
            return;
        }

        int value;
        try {
            // The text is trimmed before parsing. "-5" parses and is then stopped by the negative
            // check, while "" or "abc" land in the catch.
            value = Integer.parseInt(this.valueBox.getValue().trim());
        } catch (NumberFormatException exception) {
            this.statusText = "Value must be a number.";
            return;
        }

        if (value < 0) {
            this.statusText = "Value cannot be negative.";
            return;
        }

        boolean added = this.itemManager.addCustomItem(itemName, value, this.selectedType, this.selectedCategory);
        if (!added) {
            this.statusText = "Could not add item.";
            return;
        }

        // Success leaves through the same path as Cancel.
        this.onClose();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);

        int centerX = this.width / 2;
        String title = "ADD ITEM";
        graphics.text(this.font, title, centerX - this.font.width(title) / 2, 35, 0xFFFFFFFF, true);
        graphics.text(this.font, "Item Name", centerX - 110, 72, 0xFFAAAAAA, true);
        graphics.text(this.font, "Value", centerX - 110, 112, 0xFFAAAAAA, true);
        graphics.text(this.font, "Type", centerX - 110, 152, 0xFFAAAAAA, true);
        graphics.text(this.font, "Category", centerX - 110, 192, 0xFFAAAAAA, true);

        if (!this.statusText.isEmpty()) {
            // Centred at y 235, between the category button (205–225) and the Add button (255), in
            // opaque red.
            graphics.text(this.font, this.statusText, centerX - this.font.width(this.statusText) / 2, 235, 0xFFFF5555, true);
        }
    }

    @Override
    public void onClose() {
        // Opens a fresh configuration screen with the same shared objects instead of returning to
        // a stored parent.
        this.minecraft.gui.setScreen(ItemConfigurationMenu.create(this.client, this.stats, this.persistence, this.itemManager));
    }
}
