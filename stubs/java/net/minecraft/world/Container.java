// Stand-in for Minecraft's Container: something holding item slots.
package net.minecraft.world;

public interface Container {
}
