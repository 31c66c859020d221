// Stand-in for Minecraft (not the real game): an entity with a position; entities here have no
// custom name and stay in the level.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final String typeName;
    private Vec3 position = Vec3.ZERO;
    private Vec3 oldPosition = Vec3.ZERO;

    public Entity(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Moves the entity; the position it leaves becomes the old position.
     */
    public void setPos(double x, double y, double z) {
        this.oldPosition = position;
        this.position = new Vec3(x, y, z);
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public Vec3 position() {
        return position;
    }

    public Vec3 oldPosition() {
        return oldPosition;
    }

    public AABB getBoundingBox() {
        return new AABB(getX() - 0.3D, getY(), getZ() - 0.3D, getX() + 0.3D, getY() + 1.8D, getZ() + 0.3D);
    }

    public double distanceToSqr(Entity other) {
        return position.subtract(other.position).lengthSqr();
    }

    /**
     * Entities here always look level toward +Z.
     */
    public Vec3 getViewVector(float partialTick) {
        return new Vec3(0.0D, 0.0D, 1.0D);
    }

    public float getEyeHeight() {
        return 1.62F;
    }

    public Component getName() {
        return Component.literal(typeName);
    }

    public Component getDisplayName() {
        return getName();
    }

    public boolean hasCustomName() {
        return false;
    }

    public Component getCustomName() {
        return null;
    }

    public boolean isRemoved() {
        return false;
    }
}
