// Stand-in for Minecraft (not the real game): an armor stand, often used as a name hologram.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.Entity;

public class ArmorStand extends Entity {
    public ArmorStand() {
        super("Armor Stand");
    }
}
