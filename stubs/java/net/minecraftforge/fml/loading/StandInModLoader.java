// Stand-in for FML's mod loading: constructs the @Mod class, registers its subscribers, loads its configs.
package net.minecraftforge.fml.loading;

import java.io.*;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class StandInModLoader {
    private static volatile Dist dist = Dist.DEDICATED_SERVER;
    private static Path configDir;
    private static List<ModConfig> configs = List.of();

    public record LoadedMod(String modId, Object instance, IEventBus modBus, List<Class<?>> classes, List<ModConfig> configs) {}

    private StandInModLoader() {}

    public static LoadedMod load(Class<?> modClass, Path configDir, Dist dist, Collection<String> otherModIds) {
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) throw new IllegalArgumentException(modClass.getName() + " is not annotated @Mod");
        String modId = mod.value();
        ((EventBus) MinecraftForge.EVENT_BUS).clear();
        Set<String> ids = new LinkedHashSet<>(otherModIds);
        ids.add(modId);
        ModList.set(ids);
        StandInModLoader.dist = dist;
        IEventBus modBus = new EventBus();
        FMLJavaModLoadingContext.get().setModEventBus(modBus);
        ModLoadingContext.get().setActiveMod(modId);

        // A constructor that throws has its own exception rethrown as is, where FML wraps it in a
        // ModLoadingException.
        Object instance = construct(modClass);

        List<Class<?>> classes = scan(modClass);
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null || !Arrays.asList(sub.value()).contains(dist)) continue;
            if (!sub.modid().isEmpty() && !sub.modid().equals(modId)) continue;
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
        }

        StandInModLoader.configDir = configDir;
        configs = ModLoadingContext.get().getConfigs();
        // Every config type, SERVER included, is read here from configDir straight after
        // construction; FML reads server configs from the world's serverconfig folder once a
        // server starts.
        reloadConfigs();
        return new LoadedMod(modId, instance, modBus, classes, configs);
    }

    // Re-reads (and corrects) every config file of the last loaded mod.
    public static void reloadConfigs() {
        if (configDir == null) return;
        try {
            Files.createDirectories(configDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (ModConfig c : configs) c.getSpec().load(configDir.resolve(c.getFileName()));
    }

    public static Dist dist() { return dist; }

    private static Object construct(Class<?> modClass) {
        try {
            var ctor = modClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) throw r;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass.getName(), e);
        }
    }

    // Every class in the mod class's package or below, from the directory or jar it was loaded from.
    private static List<Class<?>> scan(Class<?> modClass) {
        // Only the mod class's package and below is searched, and classes are loaded without being
        // initialised; FML uses the annotation scan of the whole mod file.
        String prefix = modClass.getPackageName().replace('.', '/') + "/";
        List<String> names = new ArrayList<>();
        try {
            Path root = Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root.resolve(prefix))) {
                    files.map(p -> root.relativize(p).toString().replace('\\', '/')).forEach(names::add);
                }
            } else try (JarFile jar = new JarFile(root.toFile())) {
                jar.stream().map(e -> e.getName()).filter(n -> n.startsWith(prefix)).forEach(names::add);
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot list the classes of " + modClass.getName(), e);
        }
        List<Class<?>> classes = new ArrayList<>();
        names.stream().filter(n -> n.endsWith(".class") && !n.endsWith("-info.class")).sorted().forEach(n -> {
            String name = n.substring(0, n.length() - ".class".length()).replace('/', '.');
            try {
                classes.add(Class.forName(name, false, modClass.getClassLoader()));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Cannot load mod class " + name, e);
            }
        });
        return List.copyOf(classes);
    }
}
