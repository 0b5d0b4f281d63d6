// Stand-in for Minecraft's ChestBlockEntity: a block entity that is a Container.
package net.minecraft.world.level.block.entity;

import net.minecraft.world.Container;

public class ChestBlockEntity extends BlockEntity implements Container {
}
