/*
 * One render hook is attached after the chat layer when initialize is called. Each frame, while
 * the HUD flag is on, it builds six text lines from RestockedTargetTracker and NearestChestFinder
 * and measures the widest of them. It sizes a translucent backdrop from that width against the
 * right edge of the screen, then draws the lines top to bottom.
 */
package belrovan.gtmlooter.client.experimental;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

/**
 * While the restocked finder is on, draws a panel at the top right: the restocked target that the
 * tracker found, its distance, the tracker's counts and the chest nearest to the target.
 */
@Environment(EnvType.CLIENT)
final class ExperimentalHudRenderer {
    private static final Identifier HUD_ID = Identifier.fromNamespaceAndPath("gtmlooter", "experimental_hud");
    private static final int LINE_HEIGHT = 10;
    private static final int PADDING = 5;

    private final RestockedTargetTracker restockedTargetTracker;
    private final NearestChestFinder nearestChestFinder;

    ExperimentalHudRenderer(RestockedTargetTracker restockedTargetTracker, NearestChestFinder nearestChestFinder) {
        this.restockedTargetTracker = restockedTargetTracker;
        this.nearestChestFinder = nearestChestFinder;
    }

    void initialize() {
        HudElementRegistry.attachElementAfter(VanillaHudElements.CHAT, HUD_ID, this::render);
    }

    private void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        // With the HUD flag off, nothing at all is drawn this frame.
        if (!ExperimentalFeatures.isHudEnabled()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        BlockPos chest = nearestChestFinder.getNearestChest();

        String[] lines = new String[]{
            "RESTOCKED FINDER",
            "Target: " + restockedTargetTracker.getDetectedTargetType(),
            "Text: " + restockedTargetTracker.getDetectedTargetText(),
            "Distance: " + (restockedTargetTracker.getNearestRestockedEntity() == null ? "-"
                    : String.format("%.1f blocks", restockedTargetTracker.getNearestDistance())),
            "Text Displays: " + restockedTargetTracker.getTextDisplayCount()
                    + " | Armor Stands: " + restockedTargetTracker.getArmorStandCount()
                    + " | Other: " + restockedTargetTracker.getOtherRestockedCount(),
            "Nearest Chest: " + (chest == null ? "NONE"
                    : chest.getX() + ", " + chest.getY() + ", " + chest.getZ()
                    + String.format(" (%.1f from target)", nearestChestFinder.getNearestChestDistance()))
        };

        // The widest line sets the panel width; for example, with a GUI width of 320 and a widest
        // line of 100, right is 315 and left is 205.
        int width = 0;
        for (String line : lines) {
            width = Math.max(width, minecraft.font.width(line));
        }

        int right = graphics.guiWidth() - PADDING;
        int left = right - width - PADDING * 2;
        // Six lines give a backdrop from y 5 to y 75, and it is filled before the text so the text
        // draws on top.
        graphics.fill(left, PADDING, right, PADDING + lines.length * LINE_HEIGHT + PADDING * 2, 0xA0000000);

        // Text starts one padding inside the backdrop, at y 10.
        int y = PADDING * 2;
        for (String line : lines) {
            graphics.text(minecraft.font, line, left + PADDING, y, 0xFFFFFFFF, true);
            y += LINE_HEIGHT;
        }
    }
}
