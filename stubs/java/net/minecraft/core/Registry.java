// Stand-in for Minecraft's Registry: only its type is needed here.
package net.minecraft.core;

public interface Registry<T> {
}
