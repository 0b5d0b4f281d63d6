// Stand-in for FML's loading context: records the configs of the mod being loaded.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private String modId = "";
    private final List<ModConfig> configs = new ArrayList<>();

    public static ModLoadingContext get() { return INSTANCE; }

    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec) { configs.add(new ModConfig(type, (ForgeConfigSpec) spec, modId)); }

    // Host side: start loading a mod (forgets the previous mod's configs).
    public void setActiveMod(String modId) {
        this.modId = modId;
        configs.clear();
    }

    // Host side: the configs registered since setActiveMod.
    public List<ModConfig> getConfigs() { return List.copyOf(configs); }
}
