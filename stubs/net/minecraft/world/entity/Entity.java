// Stand-in for Minecraft (not the real game): an entity with a position, a look direction and an
// optional custom name.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final String typeName;
    private Vec3 position = Vec3.ZERO;
    private Vec3 oldPosition = Vec3.ZERO;
    private float yRot = 0.0F;
    private float xRot = 0.0F;
    private Component customName;
    private boolean removed = false;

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

    /**
     * Yaw and pitch in degrees; yaw 0 looks toward +Z.
     */
    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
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

    public Vec3 getViewVector(float partialTick) {
        double yaw = Math.toRadians(yRot);
        double pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public float getEyeHeight() {
        return 1.62F;
    }

    public Component getName() {
        return customName != null ? customName : Component.literal(typeName);
    }

    public Component getDisplayName() {
        return getName();
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(Component customName) {
        this.customName = customName;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        this.removed = true;
    }
}
