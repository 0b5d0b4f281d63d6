// Stand-in for Forge's config spec: typed, ranged values kept in a TOML file through night-config.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;
import java.io.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

/**
 * Builder gathers the values and section comments, build ties each value to the spec, and the
 * host's load corrects the file and rewrites it; Forge's real spec has no load(Path) and is filled
 * in by its config system instead.
 */
public class ForgeConfigSpec implements net.minecraftforge.fml.config.IConfigSpec<ForgeConfigSpec> {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private CommentedConfig config;
    private Path file;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    // Host side: read the file (if any), give missing or mistyped keys their default, clamp
    // out-of-range numbers, then save the corrected file (in spec order, with comments).
    public void load(Path file) {
        CommentedConfig read = null;
        if (Files.exists(file)) {
            try (Reader r = Files.newBufferedReader(file)) {
                read = new TomlParser().parse(r);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> v : values) {
            out.set(v.path, v.correct(read == null ? null : read.get(v.path)));
            if (v.comment != null) out.setComment(v.path, v.comment);
        }
        sectionComments.forEach(out::setComment);
        this.config = out;
        this.file = file;
        save();
    }

    private void save() {
        try (Writer w = Files.newBufferedWriter(file)) {
            new TomlWriter().write(config, w);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void write(List<String> path, Object value) {
        if (config == null) config = TomlFormat.newConfig(LinkedHashMap::new);
        config.set(path, value);
        if (file != null) save();
    }

    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String comment;

        // Applies to the next define or push.
        public Builder comment(String... lines) { comment = String.join("\n", lines); return this; }

        public Builder push(String name) {
            section.add(name);
            if (comment != null) sectionComments.put(List.copyOf(section), comment);
            comment = null;
            return this;
        }

        public Builder pop() {
            if (section.isEmpty()) throw new IllegalStateException("pop() without push()");
            section.remove(section.size() - 1);
            return this;
        }

        public BooleanValue define(String key, boolean def) {
            return add(new BooleanValue(path(key), def, take(null)));
        }

        public IntValue defineInRange(String key, int def, int min, int max) {
            return add(new IntValue(path(key), def, take("Range: " + min + " ~ " + max), min, max));
        }

        public DoubleValue defineInRange(String key, double def, double min, double max) {
            return add(new DoubleValue(path(key), def, take("Range: " + min + " ~ " + max), min, max));
        }

        public ForgeConfigSpec build() {
            if (!section.isEmpty()) throw new IllegalStateException("push() without pop(): " + section);
            ForgeConfigSpec spec = new ForgeConfigSpec(List.copyOf(values), Map.copyOf(sectionComments));
            for (ConfigValue<?> v : values) v.spec = spec;
            return spec;
        }

        private List<String> path(String key) {
            List<String> p = new ArrayList<>(section);
            p.add(key);
            return List.copyOf(p);
        }

        // The pending comment plus an extra line (e.g. the range), then clears the pending comment.
        private String take(String extra) {
            String c = comment == null ? extra : extra == null ? comment : comment + "\n" + extra;
            comment = null;
            return c;
        }

        private <V extends ConfigValue<?>> V add(V value) { values.add(value); return value; }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T def;
        private final String comment;
        private ForgeConfigSpec spec;

        ConfigValue(List<String> path, T def, String comment) {
            this.path = path;
            this.def = def;
            this.comment = comment;
        }

        // The loaded value converted to T, or the default when nothing (usable) is loaded.
        public T get() {
            // Before load this returns the default, whereas Forge's get throws
            // IllegalStateException.
            T v = spec == null || spec.config == null ? null : convert(spec.config.get(path));
            return v == null ? def : v;
        }

        /**
         * Once a file is loaded, each set rewrites the file at once; Forge's set only changes the
         * value in memory until the config is saved.
         */
        public void set(T value) { spec.write(path, value); }

        public List<String> getPath() { return path; }

        public T getDefault() { return def; }

        @SuppressWarnings("unchecked")
        T convert(Object raw) { return def.getClass().isInstance(raw) ? (T) raw : null; }

        T correct(Object raw) {
            T v = convert(raw);
            return v == null ? def : v;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean def, String comment) { super(path, def, comment); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(List<String> path, int def, String comment, int min, int max) {
            super(path, def, comment);
            this.min = min;
            this.max = max;
        }

        // A double-to-int cast truncates and saturates, so huge numbers cannot wrap.
        @Override
        Integer convert(Object raw) { return raw instanceof Number n ? (Integer) (int) n.doubleValue() : null; }

        @Override
        Integer correct(Object raw) {
            Integer v = convert(raw);
            return v == null ? getDefault() : Math.max(min, Math.min(max, v));
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min, max;

        DoubleValue(List<String> path, double def, String comment, double min, double max) {
            super(path, def, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        Double convert(Object raw) { return raw instanceof Number n ? (Double) n.doubleValue() : null; }

        @Override
        Double correct(Object raw) {
            Double v = convert(raw);
            return v == null || v.isNaN() ? getDefault() : Math.max(min, Math.min(max, v));
        }
    }
}
