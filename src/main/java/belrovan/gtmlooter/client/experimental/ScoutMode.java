/*
 * Finds the nearest lone chest within 300 blocks whose position persistence has not marked as a
 * true or fake crate. It then draws a HUD line from the screen centre toward that chest, with a
 * distance label. The tick handler limits scans to one every 50 ms of wall-clock time, and each
 * scan walks the block entities of every loaded chunk. The render callback runs every frame and
 * checks the crate marks and the single-chest test again, so a chest marked between scans stops
 * being drawn at once. Drawing projects the chest into screen space using the player's view vector
 * and FOV option, uses a fallback direction for targets behind the camera, and clamps the line
 * inside the screen margins. forceRefresh makes the next tick scan.
 */
package belrovan.gtmlooter.client.experimental;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.impl.event.lifecycle.LoadedChunksCache;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

@Environment(EnvType.CLIENT)
final class ScoutMode {

    /**
     * Measured from the player's feet in update and from the eye position in render. A chest close
     * to the limit can therefore pass one check and fail the other.
     */
    private static final double SEARCH_RADIUS = 300.0D;
    private static final double SEARCH_RADIUS_SQUARED = SEARCH_RADIUS * SEARCH_RADIUS;
    /**
     * Wall-clock milliseconds. At the normal 20 ticks per second (50 ms each), this allows about
     * one scan per tick.
     */
    private static final long SCAN_INTERVAL_MILLIS = 50L;

    /**
     * Used for both the distance label and the line.
     */
    private static final int SCOUT_LINE_COLOR = 0xFFFF55FF;
    private static final float SCOUT_LINE_THICKNESS = 0.45F;
    /**
     * The clamped end of the line stays at least this many GUI pixels inside each screen edge.
     */
    private static final float SCREEN_EDGE_MARGIN = 12.0F;
    /**
     * A line shorter than this is replaced by a horizontal stub of exactly this length.
     */
    private static final float MIN_INDICATOR_LENGTH = 12.0F;

    /**
     * Aims at the vertical middle of the block, matching the 0.5 offsets used in update.
     */
    private static final double CHEST_TARGET_Y_OFFSET = 0.5D;

    private static final Identifier HUD_ID = Identifier.fromNamespaceAndPath("gtmlooter", "scout_mode");

    private final ExperimentalPersistentDataManager persistence;

    /**
     * Written only by update and clearRuntimeTarget. render reads it every frame.
     */
    private BlockPos nearestScoutChest = null;
    private double nearestScoutDistance = -1.0D;

    /**
     * Zero makes the next tick scan immediately, because the elapsed time is then huge.
     * forceRefresh relies on this.
     */
    private long lastScanMillis = 0L;

    ScoutMode(ExperimentalPersistentDataManager persistence) {
        this.persistence = persistence;
    }

    void initialize() {
        ClientTickEvents.END_CLIENT_TICK.register(this::tick);
        // Attaching after the vanilla crosshair element draws the line on top of the crosshair,
        // where the line starts.
        HudElementRegistry.attachElementAfter(VanillaHudElements.CROSSHAIR, HUD_ID, this::render);
    }

    void forceRefresh() {
        lastScanMillis = 0L;
    }

    private void tick(Minecraft client) {
        if (client.level == null || client.player == null) {
            // With no world the target is dropped, but lastScanMillis is left alone.
            clearRuntimeTarget();
            return;
        }

        long now = System.currentTimeMillis();

        // Example: with a last scan at 1000 ms, a tick at 1030 ms is skipped (30 < 50), and a tick
        // at 1050 ms scans.
        if (now - lastScanMillis < SCAN_INTERVAL_MILLIS) {
            return;
        }

        lastScanMillis = now;

        update(client);
    }

    private void update(Minecraft client) {
        // The level is cast to Fabric's loaded-chunk cache to reach its chunk set. The loop runs
        // over a copy, not the live set.
        Set<LevelChunk> loadedChunksSnapshot = new HashSet<>(
                ((LoadedChunksCache) client.level).fabric_getLoadedChunks()
        );

        List<BlockPos> chestPositions = new ArrayList<>();

        for (LevelChunk chunk : loadedChunksSnapshot) {
            if (chunk == null) {
                continue;
            }

            // The block entity map's values are copied as well before iterating.
            List<BlockEntity> blockEntitiesSnapshot =
                    new ArrayList<>(chunk.getBlockEntities().values());

            for (BlockEntity blockEntity : blockEntitiesSnapshot) {
                if (blockEntity instanceof ChestBlockEntity) {
                    // immutable() stores a position that later changes to a mutable position
                    // cannot alter.
                    chestPositions.add(blockEntity.getBlockPos().immutable());
                }
            }
        }

        BlockPos bestChest = null;
        double bestDistanceSquared = Double.MAX_VALUE;

        for (BlockPos chestPosition : chestPositions) {
            if (chestPosition == null) {
                continue;
            }

            // Each position is looked up again and skipped if it no longer holds a chest block
            // entity.
            BlockEntity blockEntity = client.level.getBlockEntity(chestPosition);

            if (!(blockEntity instanceof ChestBlockEntity)) {
                continue;
            }

            // A chest that touches another chest on any of its six faces is skipped. This covers
            // double chests as well as chests stacked vertically.
            if (!isSingleChest(client, chestPosition)) {
                continue;
            }

            // Positions that persistence has marked either way are never chosen.
            if (persistence.isTrueCrate(chestPosition) || persistence.isFakeCrate(chestPosition)) {
                continue;
            }

            // Block centres add 0.5 on each axis. The player's coordinates are at the feet.
            double chestX = chestPosition.getX() + 0.5D;
            double chestY = chestPosition.getY() + 0.5D;
            double chestZ = chestPosition.getZ() + 0.5D;

            double dx = chestX - client.player.getX();
            double dy = chestY - client.player.getY();
            double dz = chestZ - client.player.getZ();

            double distanceSquared = (dx * dx) + (dy * dy) + (dz * dz);

            // Example: dx 200, dy 0, dz 250 gives 40000 + 62500 = 102500, which is over 90000, so
            // the chest is skipped.
            if (distanceSquared > SEARCH_RADIUS_SQUARED) {
                continue;
            }

            if (distanceSquared < bestDistanceSquared) {
                bestDistanceSquared = distanceSquared;
                bestChest = chestPosition;
            }
        }

        nearestScoutChest = bestChest;

        // -1 means no chest was found within range.
        if (bestChest == null) {
            nearestScoutDistance = -1.0D;
        } else {
            nearestScoutDistance = Math.sqrt(bestDistanceSquared);
        }
    }

    /**
     * Returns false at the first of the six face neighbours that holds a chest block entity.
     * Diagonal neighbours are not checked.
     */
    private boolean isSingleChest(Minecraft client, BlockPos chestPosition) {
        BlockPos[] neighbors = new BlockPos[]{
                chestPosition.north(),
                chestPosition.south(),
                chestPosition.east(),
                chestPosition.west(),
                chestPosition.above(),
                chestPosition.below()
        };

        for (BlockPos neighbor : neighbors) {
            BlockEntity neighborEntity = client.level.getBlockEntity(neighbor);

            if (neighborEntity instanceof ChestBlockEntity) {
                return false;
            }
        }

        return true;
    }

    private void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        // This flag gates only drawing. The scans in tick run either way.
        if (!ExperimentalFeatures.isScoutModeEnabled()) {
            return;
        }

        Minecraft client = Minecraft.getInstance();

        if (client.player == null || client.level == null || nearestScoutChest == null) {
            return;
        }

        // The crate marks and chest shape can change between scans, so they are checked again
        // every frame.
        if (persistence.isTrueCrate(nearestScoutChest) || persistence.isFakeCrate(nearestScoutChest)) {
            return;
        }

        if (!isSingleChest(client, nearestScoutChest)) {
            return;
        }

        int screenWidth = graphics.guiWidth();
        int screenHeight = graphics.guiHeight();

        int centerX = screenWidth / 2;
        int centerY = screenHeight / 2;

        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        // Blending the previous and current positions with the partial tick keeps the line steady
        // between ticks. Eye height is added to approximate the camera position.
        Vec3 playerRenderPosition = client.player.oldPosition().lerp(client.player.position(), partialTick);
        Vec3 cameraPosition = playerRenderPosition.add(0.0D, client.player.getEyeHeight(), 0.0D);

        Vec3 targetPosition = new Vec3(
                nearestScoutChest.getX() + 0.5D,
                nearestScoutChest.getY() + CHEST_TARGET_Y_OFFSET,
                nearestScoutChest.getZ() + 0.5D
        );

        double distance = cameraPosition.distanceTo(targetPosition);

        if (distance > SEARCH_RADIUS) {
            return;
        }

        // Math.round on a double yields a long. For example, 12.5 gives "13 blocks".
        String distanceText = Math.round(distance) + " blocks";

        // The label sits 14 pixels right of and 4 above the screen centre, with a drop shadow.
        graphics.text(
                client.font,
                distanceText,
                centerX + 14,
                centerY - 4,
                SCOUT_LINE_COLOR,
                true
        );

        ScreenProjection projection = projectWorldToScreen(
                client,
                cameraPosition,
                targetPosition,
                screenWidth,
                screenHeight
        );

        float endX = projection.x;
        float endY = projection.y;

        // For a target behind the camera the projected point is only a centre placeholder.
        // Instead, a unit direction is scaled by the larger screen dimension to put the end off
        // screen, and clampLineToScreen then pulls it back to the margin.
        if (projection.behindCamera) {
            float[] direction = getBehindCameraDirection(client.player, cameraPosition, targetPosition);

            float length = Math.max(screenWidth, screenHeight);
            endX = centerX + (direction[0] * length);
            endY = centerY + (direction[1] * length);
        }

        PointPair line = clampLineToScreen(
                centerX,
                centerY,
                endX,
                endY,
                screenWidth,
                screenHeight,
                SCREEN_EDGE_MARGIN
        );

        draw2DLine(
                graphics,
                line.startX,
                line.startY,
                line.endX,
                line.endY,
                SCOUT_LINE_THICKNESS,
                SCOUT_LINE_COLOR
        );
    }

    /**
     * Builds a camera basis: forward comes from the view vector, right is forward × worldUp, and
     * up is right × forward. Dot products give the target's camera coordinates, which are divided
     * by depth and by tan(FOV/2) to get GUI pixels. A depth of 0.001 or less is reported as behind
     * the camera.
     */
    private ScreenProjection projectWorldToScreen(
            Minecraft client,
            Vec3 cameraPosition,
            Vec3 worldPosition,
            int screenWidth,
            int screenHeight
    ) {
        Vec3 relative = worldPosition.subtract(cameraPosition);

        // A target at the camera itself maps to the centre and is not treated as behind.
        if (relative.lengthSqr() < 0.000001D) {
            return new ScreenProjection(screenWidth / 2.0F, screenHeight / 2.0F, false);
        }

        Vec3 forward = client.player.getViewVector(1.0F).normalize();
        Vec3 worldUp = new Vec3(0.0D, 1.0D, 0.0D);

        Vec3 right = forward.cross(worldUp);

        // Looking straight up or down makes forward parallel to worldUp, so the cross product is
        // near zero. A fixed X axis is used instead.
        if (right.lengthSqr() < 0.000001D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        }

        right = right.normalize();

        Vec3 up = right.cross(forward).normalize();

        double cameraX = relative.dot(right);
        double cameraY = relative.dot(up);
        double cameraZ = relative.dot(forward);

        if (cameraZ <= 0.001D) {
            return new ScreenProjection(screenWidth / 2.0F, screenHeight / 2.0F, true);
        }

        // The FOV option is treated as the vertical field of view. It is clamped to 1..179 so the
        // tangent stays finite and positive.
        double verticalFovDegrees = client.options.fov().get().intValue();
        verticalFovDegrees = Math.max(1.0D, Math.min(179.0D, verticalFovDegrees));

        double verticalScale = Math.tan(Math.toRadians(verticalFovDegrees) / 2.0D);

        double aspect = (double) screenWidth / screenHeight;

        double horizontalScale = verticalScale * aspect;

        // Example: an FOV of 70 gives tan 35° ≈ 0.700. On a 400×200 screen (aspect 2) the
        // horizontal scale is 1.40. With cameraX 5 and cameraZ 10, normalizedX = 5 / 14 ≈ 0.357,
        // so screenX ≈ 200 + 71 = 271.
        double normalizedX = cameraX / (cameraZ * horizontalScale);
        double normalizedY = cameraY / (cameraZ * verticalScale);

        float screenX = (float) ((screenWidth / 2.0D) + (normalizedX * (screenWidth / 2.0D)));
        // Screen Y grows downward, so upward camera offsets are subtracted.
        float screenY = (float) ((screenHeight / 2.0D) - (normalizedY * (screenHeight / 2.0D)));

        return new ScreenProjection(screenX, screenY, false);
    }

    /**
     * Uses the same basis as projectWorldToScreen. The horizontal angle is atan2 of the right and
     * forward components, and the vertical angle is the up component over the horizontal distance.
     * Their sines become x and y, normalised to a unit vector. Example: right 1, forward -1, up 0
     * gives 135°, sin ≈ 0.707 and y 0, so the result is (1, 0), pointing right.
     */
    private float[] getBehindCameraDirection(Entity player, Vec3 cameraPosition, Vec3 targetPosition) {
        Vec3 relative = targetPosition.subtract(cameraPosition);

        Vec3 forward = player.getViewVector(1.0F).normalize();
        Vec3 worldUp = new Vec3(0.0D, 1.0D, 0.0D);

        Vec3 right = forward.cross(worldUp);

        if (right.lengthSqr() < 0.000001D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        }

        right = right.normalize();

        Vec3 up = right.cross(forward).normalize();

        double horizontalAngle = Math.atan2(relative.dot(right), relative.dot(forward));
        double horizontalDistance = Math.sqrt(
                Math.pow(relative.dot(right), 2) +
                        Math.pow(relative.dot(forward), 2)
        );

        double verticalAngle = Math.atan2(relative.dot(up), horizontalDistance);

        double screenX = Math.sin(horizontalAngle);
        double screenY = -Math.sin(verticalAngle);

        // Target almost straight behind: point to the left instead of a vanishing direction
        if (Math.abs(screenX) < 0.05D && Math.abs(Math.abs(Math.toDegrees(horizontalAngle)) - 180.0D) < 10.0D) {
            screenX = -1.0D;
        }

        // This normalises to unit length. The check below catches the case where both components
        // are near zero.
        double length = Math.sqrt((screenX * screenX) + (screenY * screenY));

        if (length < 0.000001D) {
            // When no direction survives, the line points left, as in the straight-behind case.
            return new float[]{-1.0F, 0.0F};
        }

        return new float[]{
                (float) (screenX / length),
                (float) (screenY / length)
        };
    }

    /**
     * Returns a line from the start point. A line shorter than MIN_INDICATOR_LENGTH becomes a
     * horizontal stub, and an end inside the margin box is kept as is. Otherwise the line is
     * shortened along its own direction to the first margin it reaches, taking the smaller of the
     * horizontal and vertical distances to the boundary.
     */
    private PointPair clampLineToScreen(
            float startX,
            float startY,
            float endX,
            float endY,
            int screenWidth,
            int screenHeight,
            float margin
    ) {
        float dx = endX - startX;
        float dy = endY - startY;
        float length = (float) Math.sqrt((dx * dx) + (dy * dy));

        if (length < MIN_INDICATOR_LENGTH) {
            return new PointPair(
                    startX,
                    startY,
                    startX + MIN_INDICATOR_LENGTH,
                    startY
            );
        }

        if (endX >= margin &&
                endX <= screenWidth - margin &&
                endY >= margin &&
                endY <= screenHeight - margin) {
            return new PointPair(startX, startY, endX, endY);
        }

        float directionX = dx / length;
        float directionY = dy / length;

        float maxDistance = Float.MAX_VALUE;

        if (directionX > 0.00001F) {
            // Example: start 200, width 400, margin 12, directionX 1 gives (400 − 12 − 200) / 1 =
            // 188 pixels.
            maxDistance = Math.min(maxDistance, (screenWidth - margin - startX) / directionX);
        } else if (directionX < -0.00001F) {
            maxDistance = Math.min(maxDistance, (margin - startX) / directionX);
        }

        if (directionY > 0.00001F) {
            maxDistance = Math.min(maxDistance, (screenHeight - margin - startY) / directionY);
        } else if (directionY < -0.00001F) {
            maxDistance = Math.min(maxDistance, (margin - startY) / directionY);
        }

        // 100 pixels is used when no boundary lies in the direction of travel, or when the start
        // is already past a margin and the distance comes out negative.
        if (maxDistance == Float.MAX_VALUE || maxDistance < 0.0F) {
            maxDistance = 100.0F;
        }

        // Clamped lines are never shorter than 4 pixels.
        maxDistance = Math.max(4.0F, maxDistance);

        return new PointPair(
                startX,
                startY,
                startX + (directionX * maxDistance),
                startY + (directionY * maxDistance)
        );
    }

    /**
     * Approximates a sloped line with axis-aligned filled rectangles, one for every 4 pixels or so
     * of length, each padded by half the thickness plus one pixel on the right and bottom.
     * Example: a 100-pixel line gives 25 rectangles. With a thickness of 0.45, rounding mostly
     * removes the padding, leaving the +1 as the visible width.
     */
    private void draw2DLine(
            GuiGraphicsExtractor graphics,
            float x1,
            float y1,
            float x2,
            float y2,
            float thickness,
            int color
    ) {
        float dx = x2 - x1;
        float dy = y2 - y1;

        float length = (float) Math.sqrt((dx * dx) + (dy * dy));

        // Skips lines too short to have a direction.
        if (length < 0.001F) {
            return;
        }

        float halfThickness = thickness / 2.0F;

        int segments = Math.max(1, (int) Math.ceil(length / 4.0F));

        for (int i = 0; i < segments; i++) {
            float t1 = (float) i / segments;
            float t2 = (float) (i + 1) / segments;

            float sx = x1 + ((x2 - x1) * t1);
            float sy = y1 + ((y2 - y1) * t1);

            float ex = x1 + ((x2 - x1) * t2);
            float ey = y1 + ((y2 - y1) * t2);

            graphics.fill(
                    Math.round(Math.min(sx, ex) - halfThickness),
                    Math.round(Math.min(sy, ey) - halfThickness),
                    Math.round(Math.max(sx, ex) + halfThickness) + 1,
                    Math.round(Math.max(sy, ey) + halfThickness) + 1,
                    color
            );
        }
    }

    /**
     * Drops the chest and resets the distance to -1. The scan timestamp is left alone, so
     * throttling continues from the last scan.
     */
    void clearRuntimeTarget() {
        nearestScoutChest = null;
        nearestScoutDistance = -1.0D;
    }

    BlockPos getNearestScoutChest() {
        return nearestScoutChest;
    }

    double getNearestScoutDistance() {
        return nearestScoutDistance;
    }

    /**
     * When behindCamera is true, x and y are just the screen centre and not a real projection.
     */
    private static final class ScreenProjection {
        private final float x;
        private final float y;
        private final boolean behindCamera;

        private ScreenProjection(float x, float y, boolean behindCamera) {
            this.x = x;
            this.y = y;
            this.behindCamera = behindCamera;
        }
    }

    /**
     * Line endpoints in GUI pixel coordinates.
     */
    private static final class PointPair {
        private final float startX;
        private final float startY;
        private final float endX;
        private final float endY;

        private PointPair(float startX, float startY, float endX, float endY) {
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
        }
    }
}
