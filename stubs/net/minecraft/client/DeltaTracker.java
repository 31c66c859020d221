// Stand-in for Minecraft (not the real game): only what this mod calls.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    /**
     * A frame drawn at the end of a tick.
     */
    DeltaTracker ONE = runsNormally -> 1.0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
