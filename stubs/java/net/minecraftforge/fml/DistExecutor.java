// Stand-in for FML's DistExecutor: runs code only on the matching physical side.
package net.minecraftforge.fml;

import java.util.function.Supplier;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.StandInModLoader;

public class DistExecutor {
    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        if (StandInModLoader.dist() == dist) toRun.get().run();
    }
}
