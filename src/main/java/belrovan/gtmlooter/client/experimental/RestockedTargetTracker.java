/*
 * Each client tick, while experimental features are on and a world and player exist, this tracker
 * scans a box reaching 40 blocks beyond the player's bounding box for entities whose text contains
 * "restocked" in any letter case. It keeps the nearest match as the target, together with its
 * straight-line distance. The scan makes three passes: text displays by their text, armor stands
 * by custom name, and every other entity by name and then display name. The winners of the three
 * passes are then compared. Debug counters and the type and text strings are reset at the start of
 * every update and read through getters. targetIsStillRestocked re-checks the stored target
 * without rescanning.
 */
package belrovan.gtmlooter.client.experimental;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.phys.AABB;

@Environment(EnvType.CLIENT)
final class RestockedTargetTracker {

    /**
     * The text is lowercased before the substring test, so "Restocked!" and "RESTOCKED" both
     * match.
     */
    private static final String RESTOCKED = "restocked";
    /**
     * inflate grows the box by this amount on every side, so the search area is a box and not a
     * sphere. An entity near a corner can be farther than 40 blocks away and still be found.
     */
    private static final double SEARCH_RADIUS = 40.0D;

    /**
     * Chosen by the most recent update. It is null when nothing matched, when experimental
     * features are off, or after clear().
     */
    private Entity nearestRestockedEntity = null;
    /**
     * -1 while there is no target.
     */
    private double nearestDistance = -1.0D;

    /**
     * This counts every live text display in the box, matching or not. armorStandCount does the
     * same for armor stands, while otherRestockedCount counts only matching entities of other
     * kinds.
     */
    private int textDisplayCount = 0;
    private int armorStandCount = 0;
    private int otherRestockedCount = 0;
    /**
     * The detected* values are filled in only when a target is found. Otherwise they keep the
     * values resetDebugState gave them.
     */
    private String detectedTargetType = "NONE";
    private String detectedTargetText = "";
    private DebugSource detectedTargetSource = DebugSource.NONE;

    void initialize() {
        ClientTickEvents.END_CLIENT_TICK.register(this::tick);
    }

    private void tick(Minecraft client) {
        // Clearing here leaves the getters reporting no target and zero counts, instead of values
        // left over from the last world or from before the feature was switched off.
        if (!ExperimentalFeatures.isEnabled() || client.level == null || client.player == null) {
            clear();
            return;
        }

        update(client);
    }

    private void update(Minecraft client) {
        Entity player = client.player;

        // The counters are reset first so they count only the current tick's scan and do not build
        // up across ticks.
        resetDebugState();

        AABB searchBox = player.getBoundingBox().inflate(SEARCH_RADIUS);

        List<Display.TextDisplay> textDisplays = client.level.getEntitiesOfClass(Display.TextDisplay.class, searchBox);

        Display.TextDisplay nearestTextDisplay = null;
        // MAX_VALUE acts as a sentinel, so the first matching display always becomes the nearest.
        double nearestTextDisplayDistanceSquared = Double.MAX_VALUE;

        for (Display.TextDisplay display : textDisplays) {
            if (display == null || display.isRemoved()) {
                continue;
            }

            // The count goes up before the text check, so displays without the word are counted
            // too.
            textDisplayCount++;

            String text = display.getText().getString();

            if (!containsRestocked(text)) {
                continue;
            }

            // Squared distances rank entities the same way real distances do and avoid a square
            // root for each entity. The square root is taken once, for the winner.
            double distanceSquared = player.distanceToSqr(display);

            if (distanceSquared < nearestTextDisplayDistanceSquared) {
                nearestTextDisplayDistanceSquared = distanceSquared;
                nearestTextDisplay = display;
            }
        }

        List<ArmorStand> armorStands = client.level.getEntitiesOfClass(ArmorStand.class, searchBox);

        ArmorStand nearestArmorStand = null;
        double nearestArmorStandDistanceSquared = Double.MAX_VALUE;

        for (ArmorStand armorStand : armorStands) {
            if (armorStand == null || armorStand.isRemoved()) {
                continue;
            }

            armorStandCount++;

            // An armor stand with no custom name keeps the empty string, which containsRestocked
            // rejects, so it is skipped.
            String customName = "";

            if (armorStand.hasCustomName()) {
                customName = armorStand.getCustomName().getString();
            }

            if (!containsRestocked(customName)) {
                continue;
            }

            double distanceSquared = player.distanceToSqr(armorStand);

            if (distanceSquared < nearestArmorStandDistanceSquared) {
                nearestArmorStandDistanceSquared = distanceSquared;
                nearestArmorStand = armorStand;
            }
        }

        // Passing the player as the excluded entity and an always-true predicate returns
        // everything in the box. The loop below then drops the kinds already scored.
        List<Entity> entities = client.level.getEntities(player, searchBox, entity -> true);

        Entity nearestGeneric = null;
        double nearestGenericDistanceSquared = Double.MAX_VALUE;
        DebugSource genericSource = DebugSource.NONE;
        String genericText = "";

        for (Entity entity : entities) {
            // Text displays and armor stands were handled in their own passes, so skipping them
            // here keeps them from being scored or counted twice.
            if (entity == null || entity.isRemoved() || entity == player ||
                    entity instanceof Display.TextDisplay || entity instanceof ArmorStand) {
                continue;
            }

            String entityName = entity.getName().getString();

            // The plain name is tested first. When it matches, the source is ENTITY_NAME, and the
            // continue keeps the display name from being checked or counted a second time.
            if (containsRestocked(entityName)) {
                double distanceSquared = player.distanceToSqr(entity);

                if (distanceSquared < nearestGenericDistanceSquared) {
                    nearestGenericDistanceSquared = distanceSquared;
                    nearestGeneric = entity;
                    genericSource = DebugSource.ENTITY_NAME;
                    genericText = entityName;
                }

                // This is incremented for every matching entity, including those that are not the
                // nearest.
                otherRestockedCount++;
                continue;
            }

            String displayName = entity.getDisplayName().getString();

            if (containsRestocked(displayName)) {
                double distanceSquared = player.distanceToSqr(entity);

                if (distanceSquared < nearestGenericDistanceSquared) {
                    nearestGenericDistanceSquared = distanceSquared;
                    nearestGeneric = entity;
                    genericSource = DebugSource.DISPLAY_NAME;
                    genericText = displayName;
                }

                otherRestockedCount++;
            }
        }

        // The pass winners are merged with a strict "<", so on a tie the earlier pass wins: text
        // display, then armor stand, then other entities. For example, a text display and an armor
        // stand both at squared distance 25 leave the text display as the target.
        Entity nearest = null;
        double nearestDistanceSquared = Double.MAX_VALUE;
        DebugSource nearestSource = DebugSource.NONE;
        String nearestText = "";

        if (nearestTextDisplay != null && nearestTextDisplayDistanceSquared < nearestDistanceSquared) {
            nearest = nearestTextDisplay;
            nearestDistanceSquared = nearestTextDisplayDistanceSquared;
            nearestSource = DebugSource.TEXT_DISPLAY;
            nearestText = nearestTextDisplay.getText().getString();
        }

        if (nearestArmorStand != null && nearestArmorStandDistanceSquared < nearestDistanceSquared) {
            nearest = nearestArmorStand;
            nearestDistanceSquared = nearestArmorStandDistanceSquared;
            nearestSource = DebugSource.ARMOR_STAND;
            // A stand can only win its pass through a matching custom name, so the custom-name
            // branch below always replaces this getName fallback.
            nearestText = nearestArmorStand.getName().getString();

            if (nearestArmorStand.hasCustomName()) {
                nearestText = nearestArmorStand.getCustomName().getString();
            }
        }

        if (nearestGeneric != null && nearestGenericDistanceSquared < nearestDistanceSquared) {
            nearest = nearestGeneric;
            nearestDistanceSquared = nearestGenericDistanceSquared;
            nearestSource = genericSource;
            nearestText = genericText;
        }

        nearestRestockedEntity = nearest;

        if (nearestRestockedEntity == null) {
            // -1 means no target. The debug strings keep the reset values set at the start of
            // update.
            nearestDistance = -1.0D;
            return;
        }

        detectedTargetSource = nearestSource;
        detectedTargetText = nearestText;

        if (nearestSource == DebugSource.TEXT_DISPLAY) {
            detectedTargetType = "TextDisplay";
        } else if (nearestSource == DebugSource.ARMOR_STAND) {
            detectedTargetType = "ArmorStand";
        } else {
            // For other entities the reported type is the simple name of the entity's runtime
            // class.
            detectedTargetType = nearest.getClass().getSimpleName();
        }

        // For example, a squared distance of 144 gives a distance of 12 blocks.
        nearestDistance = Math.sqrt(nearestDistanceSquared);
    }

    /**
     * Checks the target stored by the last update without scanning again. It returns false when
     * there is no target or the entity has been removed; otherwise it asks hasRestockedName.
     */
    boolean targetIsStillRestocked() {
        if (nearestRestockedEntity == null) {
            return false;
        }

        if (nearestRestockedEntity.isRemoved()) {
            return false;
        }

        return hasRestockedName(nearestRestockedEntity);
    }

    /**
     * Tries every text source whatever the entity's kind, so a target picked through any one
     * source passes. The first match returns true, so the order of checks affects only how much
     * work is done.
     */
    private boolean hasRestockedName(Entity entity) {
        String entityName = entity.getName().getString();

        if (containsRestocked(entityName)) {
            return true;
        }

        String displayName = entity.getDisplayName().getString();

        if (containsRestocked(displayName)) {
            return true;
        }

        if (entity instanceof Display.TextDisplay textDisplay) {
            String text = textDisplay.getText().getString();

            if (containsRestocked(text)) {
                return true;
            }
        }

        if (entity instanceof ArmorStand armorStand && armorStand.hasCustomName()) {
            String customName = armorStand.getCustomName().getString();

            if (containsRestocked(customName)) {
                return true;
            }
        }

        return false;
    }

    Entity getNearestRestockedEntity() {
        return nearestRestockedEntity;
    }

    double getNearestDistance() {
        return nearestDistance;
    }

    int getTextDisplayCount() {
        return textDisplayCount;
    }

    int getArmorStandCount() {
        return armorStandCount;
    }

    int getOtherRestockedCount() {
        return otherRestockedCount;
    }

    String getDetectedTargetType() {
        return detectedTargetType;
    }

    String getDetectedTargetText() {
        return detectedTargetText;
    }

    /**
     * Unlike resetDebugState alone, this also drops the target and sets the distance back to -1.
     */
    void clear() {
        nearestRestockedEntity = null;
        nearestDistance = -1.0D;
        resetDebugState();
    }

    private void resetDebugState() {
        textDisplayCount = 0;
        armorStandCount = 0;
        otherRestockedCount = 0;
        detectedTargetType = "NONE";
        detectedTargetText = "";
        detectedTargetSource = DebugSource.NONE;
    }

    /**
     * Null and empty text return false before any lowercasing.
     */
    private boolean containsRestocked(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }

        return text.toLowerCase().contains(RESTOCKED);
    }

    /**
     * Records which text produced the target. ENTITY_NAME and DISPLAY_NAME come only from the pass
     * over other entities.
     */
    enum DebugSource {
        NONE,
        TEXT_DISPLAY,
        ARMOR_STAND,
        ENTITY_NAME,
        DISPLAY_NAME
    }
}
