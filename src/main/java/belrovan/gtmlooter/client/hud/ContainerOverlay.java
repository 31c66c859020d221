package belrovan.gtmlooter.client.hud;

import belrovan.gtmlooter.client.util.MoneyFormatter;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

/**
 * Handles rendering of the current container information in the HUD.
 * This class is responsible for displaying container value information and warnings.
 */
public class ContainerOverlay {
    private int currentContainerValue = 0;
    private boolean currentContainerIsEmpty = false;
    private String currentContainerTitle = "";
    
    /**
     * Sets the current container information.
     * 
     * @param title The title of the container
     * @param value The total value of items in the container
     */
    public void setContainer(String title, int value) {
        this.currentContainerTitle = title;
        this.currentContainerValue = value;
        // Only a value of exactly zero counts as empty, so a negative value shows in green.
        this.currentContainerIsEmpty = (value == 0);
    }
    
    /**
     * Clears the current container information.
     */
    public void clear() {
        this.currentContainerTitle = "";
        this.currentContainerValue = 0;
        // After clear() the title is blank, so render() draws nothing until setContainer is called
        // again.
        this.currentContainerIsEmpty = false;
    }
    
    /**
     * Determines if the current container value should be displayed.
     * Only displays for Backpack, Chest, Crate and Ender Chest containers.
     * 
     * @return True if the container value should be displayed, false otherwise
     */
    private boolean shouldDisplayValue() {
        // Check if we have a valid container title
        if (currentContainerTitle == null || currentContainerTitle.isBlank()) {
            // A null or blank title hides the overlay. This is the cleared state.
            return false;
        }
        
        // Normalize to lowercase for comparison
        String titleLower = currentContainerTitle.trim().toLowerCase();
        
        // Check if it matches any of our target containers
        return titleLower.equals("backpack") || 
               titleLower.equals("chest") || 
               titleLower.equals("crate") ||
               titleLower.equals("ender chest");
    }
    
    /**
     * Renders the current container information.
     * 
     * @param screen The current screen
     * @param graphics The graphics context
     */
    public void render(Screen screen, GuiGraphicsExtractor graphics) {
        Minecraft minecraft = Minecraft.getInstance();
        
        // Check if we should display the container value
        if (!shouldDisplayValue()) {
            return;
        }
        
        int screenWidth = graphics.guiWidth();
        int screenHeight = graphics.guiHeight();
        
        // Calculate base Y position above the container
        int baseY = screenHeight / 2 - 101;

        // Add spacing above the base position for the chest value
        int chestValueSpacing = 36;

        // The value line sits 137 px above mid-screen. A 360 px tall GUI gives 180 - 101 - 36 =
        // 43.
        int chestValueY = baseY - chestValueSpacing;
        
        // Normalize container title for comparison
        String titleLower = currentContainerTitle.trim().toLowerCase();
        boolean isCrate = titleLower.equals("crate");
        // The red text colour applies to any zero-value container, but the warning box is drawn
        // only for a crate.
        boolean isEmpty = isCrate && currentContainerIsEmpty;
        
        // Display container value (for all container types when shouldDisplayValue() is true)
        String valueText = "Chest Value: " + MoneyFormatter.formatMoney(currentContainerValue);
        
        // Render with increased scale (1.25x)
        float scale = 1.25f;
        int baseWidth = minecraft.font.width(valueText);
        // The pose is translated to this point, so the text below is centred around local x = 0.
        float textX = screenWidth / 2.0f; // Center horizontally
        float textY = chestValueY;
        
        // Red for empty, green for non-empty
        int valueColor = currentContainerIsEmpty ? 0xFFFF0000 : 0xFF00FF00;
        
        // Render scaled text - calculate positions that center and position correctly
        graphics.pose().pushMatrix();
        graphics.pose().translate(textX, textY);
        graphics.pose().scale(scale, scale);
        // Position everything relative to (0, 0) which is now our center point
        // The width is measured unscaled, and the 1.25 scale applies to the offset too. A width of
        // 80 starts 50 px left of centre and spans 100 px on screen.
        graphics.text(minecraft.font, valueText, -baseWidth / 2, 0, valueColor, true);
        // The pose is popped before the warning so the two transforms do not stack.
        graphics.pose().popMatrix();
        
        // Display empty crate warning if applicable (only for Crate, not Backpack/Chest)
        if (!isEmpty) {
            return;
        }
        
        String warningText = "\u26a0 EMPTY CRATE \u26a0";
        float warningScale = 1.5f;
        int baseWarningWidth = minecraft.font.width(warningText);
        int warningWidth = Math.round(baseWarningWidth * warningScale);
        // The height is 9 × 1.5 = 13.5, which rounds to 14.
        int warningHeight = Math.round(9 * warningScale);
        
        // Warning box sits at a fixed offset above the screen center
        int warningY = screenHeight / 2 - 47;
        int boxX = (screenWidth - warningWidth) / 2 - 9;
        int boxY = warningY - 5;
        // The box pads 9 px left and right and 5 px above and below. A 100 px text becomes 150
        // scaled, giving a 168 × 24 box.
        int boxWidth = warningWidth + 18;
        int boxHeight = warningHeight + 10;
        int boxColor = 0xB0303030; // Semi-transparent dark gray
        graphics.fill(boxX, boxY, boxX + boxWidth, boxY + boxHeight, boxColor);
        
        // Render warning text with increased scale (1.5x)
        graphics.pose().pushMatrix();
        graphics.pose().translate(screenWidth / 2f, warningY);
        graphics.pose().scale(warningScale, warningScale);
        // This width is in unscaled font units. The 1.5 scale makes it match warningWidth on
        // screen, so -width/2 centres the text in the box.
        graphics.text(minecraft.font, warningText, -baseWarningWidth / 2, 0, 0xFFFF2020, true);
        graphics.pose().popMatrix();
    }
}
