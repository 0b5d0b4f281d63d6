// Stand-in for FML's IConfigSpec: what registerConfig accepts (ForgeConfigSpec here).
package net.minecraftforge.fml.config;

public interface IConfigSpec<T extends IConfigSpec<T>> {
}
