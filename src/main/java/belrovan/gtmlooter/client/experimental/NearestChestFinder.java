/*
 * The tick hook registered by initialize clears the result while the finder is off or no world or
 * player exists. Otherwise it scans at most once per interval. A scan needs the tracker's target
 * to still be restocked, then walks the block entities of every loaded chunk, skipping non-chests
 * and saved fake crates. It keeps the chest whose centre has the smallest squared distance to the
 * target entity and takes a square root only once, for the distance the HUD shows.
 */
package belrovan.gtmlooter.client.experimental;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.impl.event.lifecycle.LoadedChunksCache;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * While the restocked finder is on, about every 50 ms it picks the loaded chest nearest to the
 * restocked target of RestockedTargetTracker, leaving out chests saved as fake crates.
 */
@Environment(EnvType.CLIENT)
final class NearestChestFinder {
    private static final long SCAN_INTERVAL_MILLIS = 50L;

    private BlockPos nearestChest = null;
    /**
     * Distance from the target to the chest's centre; -1 without a chest.
     */
    private double nearestChestDistance = -1.0D;
    /**
     * Starting at 0 makes the first enabled tick scan at once.
     */
    private long lastScanMillis = 0L;

    void initialize() {
        ClientTickEvents.END_CLIENT_TICK.register(this::tick);
    }

    private void tick(Minecraft client) {
        // Clearing here leaves the HUD showing no chest while the finder is off.
        if (!ExperimentalFeatures.isRestockedFinderEnabled() || client.level == null || client.player == null) {
            clear();
            return;
        }

        long now = System.currentTimeMillis();
        // For example, after a scan at 1000 ms a tick at 1030 is skipped and one at 1050 scans.
        if (now - lastScanMillis < SCAN_INTERVAL_MILLIS) {
            return;
        }
        lastScanMillis = now;

        update(client);
    }

    private void update(Minecraft client) {
        RestockedTargetTracker tracker = ExperimentalFeatures.getRestockedTargetTracker();
        ExperimentalPersistentDataManager persistence = ExperimentalFeatures.getExperimentalPersistence();

        // When the target is no longer restocked, the last result is dropped rather than kept.
        if (!tracker.targetIsStillRestocked()) {
            clear();
            return;
        }

        Entity target = tracker.getNearestRestockedEntity();
        // Both the chunk set and each chunk's block entities are copied, so the loops walk copies,
        // not the live collections.
        Set<LevelChunk> loadedChunksSnapshot = new HashSet<>(((LoadedChunksCache) client.level).fabric_getLoadedChunks());

        BlockPos bestChest = null;
        double bestDistanceSquared = Double.MAX_VALUE;

        for (LevelChunk chunk : loadedChunksSnapshot) {
            List<BlockEntity> blockEntitiesSnapshot = new ArrayList<>(chunk.getBlockEntities().values());
            for (BlockEntity blockEntity : blockEntitiesSnapshot) {
                if (!(blockEntity instanceof ChestBlockEntity)) {
                    continue;
                }

                BlockPos chestPosition = blockEntity.getBlockPos().immutable();
                if (persistence.isFakeCrate(chestPosition)) {
                    continue;
                }

                // Adding 0.5 measures from the block's centre; a chest at (10, 64, 10) with the
                // target at (10.5, 64.5, 12.5) gives dz = -2 and a distance of 2.
                double dx = chestPosition.getX() + 0.5D - target.getX();
                double dy = chestPosition.getY() + 0.5D - target.getY();
                double dz = chestPosition.getZ() + 0.5D - target.getZ();
                double distanceSquared = dx * dx + dy * dy + dz * dz;

                // A strict less-than keeps the first chest found on a tie, and HashSet order
                // decides which one that is.
                if (distanceSquared < bestDistanceSquared) {
                    bestDistanceSquared = distanceSquared;
                    bestChest = chestPosition;
                }
            }
        }

        nearestChest = bestChest;
        // The square root is taken once, on the winning distance only.
        nearestChestDistance = bestChest == null ? -1.0D : Math.sqrt(bestDistanceSquared);
    }

    BlockPos getNearestChest() {
        return nearestChest;
    }

    double getNearestChestDistance() {
        return nearestChestDistance;
    }

    /**
     * The next tick scans again, for example after a chest was marked fake.
     */
    void forceRefresh() {
        lastScanMillis = 0L;
    }

    void clear() {
        nearestChest = null;
        nearestChestDistance = -1.0D;
    }
}
