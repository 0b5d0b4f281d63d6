// Stand-in for Minecraft's TagKey: a tag of one registry, its members loaded from data packs on the classpath.
package net.minecraft.tags;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    private static final Map<String, Set<String>> RESOLVED = new ConcurrentHashMap<>();
    private static final Pattern ENTRY = Pattern.compile("\"((?:#)?[a-z0-9_.-]+:[a-z0-9_./-]+)\"");

    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    /** Whether the registry entry with this id is in the tag (host side). */
    public boolean contains(ResourceLocation id) {
        return members(folder(), location.toString()).contains(id.toString());
    }

    private String folder() {
        return switch (registry.location().getPath()) {
            case "entity_type" -> "entity_types";
            case "block" -> "blocks";
            case "item" -> "items";
            default -> registry.location().getPath();
        };
    }

    /** Every pack's data/<ns>/tags/<folder>/<path>.json merged, "#ns:name" references followed. */
    private static Set<String> members(String folder, String tag) {
        String key = folder + "/" + tag;
        Set<String> done = RESOLVED.get(key);
        if (done != null) return done;
        Set<String> out = new HashSet<>();
        ResourceLocation id = new ResourceLocation(tag);
        String file = "data/" + id.getNamespace() + "/tags/" + folder + "/" + id.getPath() + ".json";
        try {
            Enumeration<URL> urls = TagKey.class.getClassLoader().getResources(file);
            while (urls.hasMoreElements()) {
                String json;
                try (InputStream in = urls.nextElement().openStream()) {
                    json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                int values = json.indexOf("\"values\"");
                if (json.matches("(?s).*\"replace\"\\s*:\\s*true.*")) out.clear();
                // Only quoted "ns:path" strings after the values key count, so an entry written
                // without a namespace is skipped, while Minecraft reads it in the minecraft
                // namespace.
                Matcher m = ENTRY.matcher(values < 0 ? "" : json.substring(values));
                while (m.find()) {
                    String entry = m.group(1);
                    if (entry.startsWith("#")) out.addAll(members(folder, entry.substring(1)));
                    else out.add(entry);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read tag " + file, e);
        }
        // The result is kept for the rest of the run, so later changes to pack files are not seen;
        // Minecraft rebuilds tags on each data reload.
        RESOLVED.put(key, out);
        return out;
    }
}
