/*
 * Keeps the saved crate lists in step with the world by deleting positions whose chest has
 * disappeared. A tick handler runs two independent timers: the slow one rebuilds the set of saved
 * positions near the player and prunes failure counters outside it, and the fast one walks that
 * set counting consecutive checks that find no chest. The position set and counter map are the
 * only state the timers share, and both are emptied whenever the level or player is missing.
 * initialize registers the handler; resetRuntimeState clears state and timers.
 */
package belrovan.gtmlooter.client.experimental;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

/**
 * Removes saved true and fake crate positions whose chest is gone. Every 2.5 s it picks saved
 * positions within 50 blocks of the player. Every 50 ms it checks those positions, and it drops
 * one after 2 consecutive checks without a chest in its loaded chunk.
 */
@Environment(EnvType.CLIENT)
final class ExperimentalCrateListValidator {
    private static final long NEARBY_SCAN_INTERVAL_MILLIS = 2500L;
    private static final double VALIDATION_RADIUS = 50.0D;
    private static final double VALIDATION_RADIUS_SQUARED = VALIDATION_RADIUS * VALIDATION_RADIUS;
    private static final long CHEST_CHECK_INTERVAL_MILLIS = 50L;
    /**
     * Two consecutive misses, taken on checks 50 ms apart, are enough to drop a position.
     */
    private static final int REQUIRED_FAILURES = 2;

    private final ExperimentalPersistentDataManager persistence;
    /**
     * Replaced wholesale on each nearby scan and shrunk as positions are dropped between scans.
     */
    private final Set<BlockPos> activeValidationPositions = new HashSet<>();
    /**
     * An entry exists only between a miss and either a found chest or removal of the position.
     */
    private final Map<BlockPos, Integer> failedChecks = new HashMap<>();
    private long lastNearbyScanMillis = 0L;
    private long lastChestCheckMillis = 0L;

    ExperimentalCrateListValidator(ExperimentalPersistentDataManager persistence) {
        this.persistence = persistence;
    }

    void initialize() {
        ClientTickEvents.END_CLIENT_TICK.register(this::tick);
    }

    private void tick(Minecraft minecraft) {
        // Clearing here means counting starts from zero when the level and player return; the
        // timers are kept.
        if (!ExperimentalFeatures.isEnabled() || minecraft.level == null || minecraft.player == null) {
            activeValidationPositions.clear();
            failedChecks.clear();
            return;
        }

        long now = System.currentTimeMillis();
        // Both timers can fire in the same tick; the refresh runs first, so a fresh set is checked
        // right away.
        if (now - lastNearbyScanMillis >= NEARBY_SCAN_INTERVAL_MILLIS) {
            lastNearbyScanMillis = now;
            refreshNearbyValidationPositions(minecraft);
        }

        if (now - lastChestCheckMillis >= CHEST_CHECK_INTERVAL_MILLIS) {
            lastChestCheckMillis = now;
            validateActivePositions(minecraft);
        }
    }

    private void refreshNearbyValidationPositions(Minecraft minecraft) {
        Set<BlockPos> nearby = new HashSet<>();
        double playerX = minecraft.player.getX();
        double playerY = minecraft.player.getY();
        double playerZ = minecraft.player.getZ();

        // A position saved in both lists enters the set once, since it is a HashSet.
        for (BlockPos position : persistence.getTrueCrates()) {
            if (isWithin50Blocks(position, playerX, playerY, playerZ)) {
                nearby.add(position);
            }
        }

        for (BlockPos position : persistence.getFakeCrates()) {
            if (isWithin50Blocks(position, playerX, playerY, playerZ)) {
                nearby.add(position);
            }
        }

        // Counters for positions that left the radius are dropped, so walking away and back
        // restarts the count.
        failedChecks.keySet().removeIf(position -> !nearby.contains(position));
        activeValidationPositions.clear();
        activeValidationPositions.addAll(nearby);
    }

    /**
     * Example: player at (0.5, 64.5, 0.5) and a position at (30, 64, 40) give dx 30, dy 0, dz 40,
     * squared distance 2500, which equals the limit and counts as inside.
     */
    private boolean isWithin50Blocks(BlockPos position, double playerX, double playerY, double playerZ) {
        double x = position.getX() + 0.5D;
        double y = position.getY() + 0.5D;
        double z = position.getZ() + 0.5D;
        double dx = x - playerX;
        double dy = y - playerY;
        double dz = z - playerZ;
        double distanceSquared = dx * dx + dy * dy + dz * dz;
        return distanceSquared <= VALIDATION_RADIUS_SQUARED;
    }

    private void validateActivePositions(Minecraft minecraft) {
        // Iterates a copy because the loop removes entries from activeValidationPositions.
        List<BlockPos> positions = new ArrayList<>(activeValidationPositions);

        for (BlockPos position : positions) {
            // Positions removed from persistence elsewhere leave local state without a chest
            // check.
            if (!isStillSaved(position)) {
                activeValidationPositions.remove(position);
                failedChecks.remove(position);
                continue;
            }

            // A chunk that has not arrived yet holds no block entities, so it is not checked.
            if (!minecraft.level.isLoaded(position)) {
                continue;
            }

            boolean chestExists = chestExistsAt(minecraft, position);
            if (chestExists) {
                // One sighting clears the counter, so misses must be consecutive.
                failedChecks.remove(position);
                continue;
            }

            int failures = failedChecks.getOrDefault(position, 0) + 1;
            if (failures >= REQUIRED_FAILURES) {
                // The second consecutive miss removes the position from persistence and from both
                // local structures.
                persistence.removeFromBoth(position);
                activeValidationPositions.remove(position);
                failedChecks.remove(position);
            } else {
                failedChecks.put(position, failures);
            }
        }
    }

    private boolean chestExistsAt(Minecraft minecraft, BlockPos position) {
        BlockEntity blockEntity = minecraft.level.getBlockEntity(position);
        return blockEntity instanceof ChestBlockEntity;
    }

    private boolean isStillSaved(BlockPos position) {
        return persistence.isTrueCrate(position) || persistence.isFakeCrate(position);
    }

    /**
     * Zeroing the timestamps makes the next enabled tick run both the nearby scan and a chest
     * check at once.
     */
    void resetRuntimeState() {
        activeValidationPositions.clear();
        failedChecks.clear();
        lastNearbyScanMillis = 0L;
        lastChestCheckMillis = 0L;
    }
}
