// Stand-in for Minecraft (not the real game): the player of this client.
package net.minecraft.client.player;

import net.minecraft.world.entity.Entity;

public class LocalPlayer extends Entity {
    public LocalPlayer() {
        super("Player");
    }
}
