/*
 * Classifies chests near the player as true or fake crates and saves them through the shared
 * persistence manager. A client tick handler throttles work to one scan per 50 ms, collects every
 * chest position in the level's loaded chunks, then re-reads each one and tests two things:
 * whether an entity within 3 blocks of the chest centre shows "crate" in its name, custom name or
 * display text, and how far the chest is from the player. Chests with such an entity within 12
 * blocks are saved as true crates, chests without one within 8 blocks as fake crates, and the rest
 * are left alone. initialize must be called once to register the handler.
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
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;

@Environment(EnvType.CLIENT)
final class CrateClassificationTracker {
    /**
     * Minimum gap between scans, measured with System.currentTimeMillis rather than game ticks.
     */
    private static final long SCAN_INTERVAL_MILLIS = 50L;
    /**
     * Radii are compared as squares to avoid a square root: 12 gives 144, 8 gives 64 and 3 gives
     * 9.
     */
    private static final double TRUE_CRATE_RADIUS = 12.0D;
    private static final double TRUE_CRATE_RADIUS_SQUARED = TRUE_CRATE_RADIUS * TRUE_CRATE_RADIUS;
    private static final double FAKE_CRATE_RADIUS = 8.0D;
    private static final double FAKE_CRATE_RADIUS_SQUARED = FAKE_CRATE_RADIUS * FAKE_CRATE_RADIUS;
    private static final double CRATE_ENTITY_RADIUS = 3.0D;
    private static final double CRATE_ENTITY_RADIUS_SQUARED = CRATE_ENTITY_RADIUS * CRATE_ENTITY_RADIUS;
    /**
     * Matched as a substring of lowercased text, so "Crate", "CRATE" and "Supply crate" all match.
     */
    private static final String CRATE = "crate";

    private final ExperimentalPersistentDataManager persistence;
    private long lastScanMillis = 0L;

    CrateClassificationTracker(ExperimentalPersistentDataManager persistence) {
        this.persistence = persistence;
    }

    void initialize() {
        ClientTickEvents.END_CLIENT_TICK.register(this::tick);
    }

    private void tick(Minecraft minecraft) {
        // isEnabled returns true on every call, so in this code only a missing level or player
        // skips the tick.
        if (!ExperimentalFeatures.isEnabled() || minecraft.level == null || minecraft.player == null) {
            return;
        }

        long now = System.currentTimeMillis();
        if (now - lastScanMillis < SCAN_INTERVAL_MILLIS) {
            return;
        }
        lastScanMillis = now;

        scan(minecraft);
    }

    private void scan(Minecraft minecraft) {
        // The loaded chunk set and each chunk's block entity map are copied, so the loops iterate
        // over copies rather than the live collections.
        Set<LevelChunk> loadedChunksSnapshot = new HashSet<>(((LoadedChunksCache) minecraft.level).fabric_getLoadedChunks());
        List<BlockPos> chestPositions = new ArrayList<>();

        for (LevelChunk chunk : loadedChunksSnapshot) {
            if (chunk == null) {
                continue;
            }

            List<BlockEntity> blockEntitiesSnapshot = new ArrayList<>(chunk.getBlockEntities().values());
            for (BlockEntity blockEntity : blockEntitiesSnapshot) {
                if (blockEntity instanceof ChestBlockEntity) {
                    // immutable() stores a position that cannot change afterwards even if the
                    // source object is a mutable position.
                    chestPositions.add(blockEntity.getBlockPos().immutable());
                }
            }
        }

        for (BlockPos chestPosition : chestPositions) {
            // A second lookup through the level confirms a chest is still at the position before
            // it is classified.
            BlockEntity blockEntity = minecraft.level.getBlockEntity(chestPosition);
            if (!(blockEntity instanceof ChestBlockEntity)) {
                continue;
            }

            boolean hasCrateEntity = hasNearbyCrateEntity(minecraft, chestPosition);
            // The entity check runs for every chest regardless of distance. Example: a chest 10
            // blocks away with a "crate" label is saved as true; the same chest without a label is
            // past the 8-block fake radius and skipped.
            if (hasCrateEntity && isWithinTrueCrateRadius(minecraft, chestPosition)) {
                persistence.addTrueCrate(chestPosition);
                continue;
            }

            // A chest between 8 and 12 blocks away with no crate entity is not saved on this scan.
            if (!hasCrateEntity && isWithinFakeCrateRadius(minecraft, chestPosition)) {
                persistence.addFakeCrate(chestPosition);
            }
        }
    }

    private boolean isWithinTrueCrateRadius(Minecraft minecraft, BlockPos chestPosition) {
        double chestX = chestPosition.getX() + 0.5D;
        double chestY = chestPosition.getY() + 0.5D;
        double chestZ = chestPosition.getZ() + 0.5D;

        // Distance runs from the chest centre (block corner plus 0.5 on each axis) to the player's
        // position.
        double dx = chestX - minecraft.player.getX();
        double dy = chestY - minecraft.player.getY();
        double dz = chestZ - minecraft.player.getZ();

        double distanceSquared = dx * dx + dy * dy + dz * dz;
        return distanceSquared <= TRUE_CRATE_RADIUS_SQUARED;
    }

    private boolean isWithinFakeCrateRadius(Minecraft minecraft, BlockPos chestPosition) {
        double chestX = chestPosition.getX() + 0.5D;
        double chestY = chestPosition.getY() + 0.5D;
        double chestZ = chestPosition.getZ() + 0.5D;

        double dx = chestX - minecraft.player.getX();
        double dy = chestY - minecraft.player.getY();
        double dz = chestZ - minecraft.player.getZ();

        double distanceSquared = dx * dx + dy * dy + dz * dz;
        return distanceSquared <= FAKE_CRATE_RADIUS_SQUARED;
    }

    private boolean hasNearbyCrateEntity(Minecraft minecraft, BlockPos chestPosition) {
        double chestX = chestPosition.getX() + 0.5D;
        double chestY = chestPosition.getY() + 0.5D;
        double chestZ = chestPosition.getZ() + 0.5D;

        // The cube has half-width 3 so getEntities narrows the candidates; the sphere test below
        // then drops box corners, e.g. an entity at offset (2.5, 2.5, 0) has squared distance 12.5
        // > 9 and is skipped.
        AABB searchBox = new AABB(
                chestX - CRATE_ENTITY_RADIUS,
                chestY - CRATE_ENTITY_RADIUS,
                chestZ - CRATE_ENTITY_RADIUS,
                chestX + CRATE_ENTITY_RADIUS,
                chestY + CRATE_ENTITY_RADIUS,
                chestZ + CRATE_ENTITY_RADIUS
        );

        // The player is excluded and the always-true predicate accepts every other entity; the
        // result is copied into a list.
        List<Entity> entities = new ArrayList<>(
                minecraft.level.getEntities(
                        minecraft.player,
                        searchBox,
                        entity -> true
                )
        );

        for (Entity entity : entities) {
            if (entity == null || entity.isRemoved()) {
                continue;
            }

            double dx = entity.getX() - chestX;
            double dy = entity.getY() - chestY;
            double dz = entity.getZ() - chestZ;

            double distanceSquared = dx * dx + dy * dy + dz * dz;
            if (distanceSquared > CRATE_ENTITY_RADIUS_SQUARED) {
                continue;
            }

            // Three text sources are tried in order and the first match returns true.
            if (containsCrate(entity.getName().getString())) {
                return true;
            }

            if (entity.hasCustomName() && containsCrate(entity.getCustomName().getString())) {
                return true;
            }

            // Covers text display entities, whose shown text is held apart from their name.
            if (entity instanceof Display.TextDisplay textDisplay && containsCrate(textDisplay.getText().getString())) {
                return true;
            }
        }

        return false;
    }

    private boolean containsCrate(String text) {
        // Null or empty text never matches.
        if (text == null || text.isEmpty()) {
            return false;
        }

        // toLowerCase uses the default locale.
        return text.toLowerCase().contains(CRATE);
    }
}
