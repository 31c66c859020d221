// Stand-in for the Fabric API (not the real library): only what this mod calls.
package net.fabricmc.fabric.impl.event.lifecycle;

import java.util.Set;

import net.minecraft.world.level.chunk.LevelChunk;

public interface LoadedChunksCache {
    Set<LevelChunk> fabric_getLoadedChunks();
}
