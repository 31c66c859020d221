// Stand-in for Minecraft (not the real game): a chest.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

public class ChestBlockEntity extends BlockEntity {
    public ChestBlockEntity(BlockPos pos) {
        super(pos);
    }
}
