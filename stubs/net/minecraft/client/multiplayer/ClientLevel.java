// Stand-in for Minecraft (not the real game): the client's world, holding loaded chunks with their
// block entities, and entities.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.fabricmc.fabric.impl.event.lifecycle.LoadedChunksCache;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;

/**
 * A chunk loads only when setBlockEntity first places a block entity in it, and it never unloads,
 * while the game's client level loads the chunks the server sends; entities are kept in one list
 * with no grouping by chunk.
 */
public class ClientLevel implements LoadedChunksCache {
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    private static long chunkKey(BlockPos pos) {
        return ((long) (pos.getX() >> 4) << 32) | ((pos.getZ() >> 4) & 0xFFFFFFFFL);
    }

    /**
     * Places the block entity, loading its chunk.
     */
    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        chunks.computeIfAbsent(chunkKey(pos), key -> new LevelChunk()).getBlockEntities().put(pos, blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        LevelChunk chunk = chunks.get(chunkKey(pos));
        if (chunk != null) {
            chunk.getBlockEntities().remove(pos);
        }
    }

    public boolean isLoaded(BlockPos pos) {
        return chunks.containsKey(chunkKey(pos));
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk chunk = chunks.get(chunkKey(pos));
        return chunk == null ? null : chunk.getBlockEntities().get(pos);
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    /**
     * The entities whose box meets the given one, other than the excepted entity.
     */
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> result = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity != except && entity.getBoundingBox().intersects(box) && predicate.test(entity)) {
                result.add(entity);
            }
        }
        return result;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        List<T> result = new ArrayList<>();
        for (Entity entity : getEntities(null, box, type::isInstance)) {
            result.add(type.cast(entity));
        }
        return result;
    }

    @Override
    public Set<LevelChunk> fabric_getLoadedChunks() {
        return new HashSet<>(chunks.values());
    }
}
