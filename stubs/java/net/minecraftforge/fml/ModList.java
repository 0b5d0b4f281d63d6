// Stand-in for FML's mod list: answers from the mod ids the host declares.
package net.minecraftforge.fml;

import java.util.Collection;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private static volatile Set<String> ids = Set.of();

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return ids.contains(modId); }

    // Host side: the mods present.
    public static void set(Collection<String> modIds) { ids = Set.copyOf(modIds); }
}
