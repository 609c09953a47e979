// Stand-in for the host (Minecraft Forge 47): the real game supplies this class at run time.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;

/**
 * A built set of config values, each with its dotted path, default, validator and comment.
 * {@link #correct} fills those values from a loaded night-config tree.
 */
public class ForgeConfigSpec {

    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = Collections.unmodifiableList(values);
        this.sectionComments = Collections.unmodifiableMap(sectionComments);
    }

    public List<ConfigValue<?>> getValues() {
        return values;
    }

    /**
     * Reads every value from {@code config} into this spec. A value that is missing, of the wrong
     * type or rejected by its validator is replaced in {@code config} by its default. Comments are
     * (re)applied to {@code config} as well.
     *
     * @return how many values had to be corrected
     */
    public int correct(CommentedConfig config) {
        int corrections = 0;
        for (ConfigValue<?> value : values) {
            Object raw = null;
            try {
                raw = config.getRaw(value.path);
            } catch (RuntimeException e) {
                // An intermediate entry is not a table: treat the value as missing.
            }
            if (!value.accept(raw)) {
                Object def = value.getDefault();
                value.accept(def);
                setReplacingNonTables(config, value.path, def);
                corrections++;
            }
            if (value.comment != null) {
                config.setComment(value.path, value.comment);
            }
        }
        for (Map.Entry<List<String>, String> e : sectionComments.entrySet()) {
            if (config.getRaw(e.getKey()) instanceof Config) {
                config.setComment(e.getKey(), e.getValue());
            }
        }
        return corrections;
    }

    private static void setReplacingNonTables(CommentedConfig config, List<String> path, Object value) {
        for (int i = 1; i < path.size(); i++) {
            List<String> prefix = path.subList(0, i);
            Object existing = config.getRaw(prefix);
            if (existing != null && !(existing instanceof Config)) {
                config.remove(prefix);
            }
        }
        config.set(path, value);
    }

    /** Converts a raw TOML value to {@code type}, or returns null when it cannot. */
    static Object convert(Object raw, Class<?> type) {
        if (raw instanceof Number n) {
            if (type == Double.class) {
                return n.doubleValue();
            }
            boolean integral = n.doubleValue() == Math.rint(n.doubleValue());
            if (type == Integer.class && integral && n.longValue() >= Integer.MIN_VALUE
                    && n.longValue() <= Integer.MAX_VALUE) {
                return n.intValue();
            }
        }
        return type.isInstance(raw) ? raw : null;
    }

    /** Collects values and comments in definition order; push and pop open and close sections. */
    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private String pendingComment;

        public Builder comment(String... lines) {
            pendingComment = String.join("\n", lines);
            return this;
        }

        public Builder push(String section) {
            currentPath.add(section);
            if (pendingComment != null) {
                sectionComments.put(List.copyOf(currentPath), pendingComment);
                pendingComment = null;
            }
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) {
                throw new IllegalStateException("pop() without a matching push()");
            }
            currentPath.remove(currentPath.size() - 1);
            pendingComment = null;
            return this;
        }

        public <T> ConfigValue<T> define(String key, T defaultValue) {
            return add(new ConfigValue<>(path(List.of(key)), () -> defaultValue, defaultValue.getClass(), v -> true));
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(path(List.of(key)), defaultValue));
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            return add(new IntValue(path(List.of(key)), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(List.of(key)), defaultValue, min, max));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> path,
                Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator) {
            Predicate<Object> check = v -> ((List<?>) v).stream().allMatch(elementValidator);
            return add(new ConfigValue<>(path(path), defaultSupplier, List.class, check));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(new ArrayList<>(values), new LinkedHashMap<>(sectionComments));
        }

        private List<String> path(List<String> key) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(key);
            return List.copyOf(full);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            ((ConfigValue<?>) value).comment = pendingComment;
            pendingComment = null;
            values.add(value);
            return value;
        }
    }

    /** One config entry; {@link #get()} gives the loaded value, or the default before loading. */
    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final Supplier<T> defaultSupplier;
        private final Class<?> type;
        private final Predicate<Object> validator;
        private String comment;
        private volatile T value;

        ConfigValue(List<String> path, Supplier<T> defaultSupplier, Class<?> type, Predicate<Object> validator) {
            this.path = path;
            this.defaultSupplier = defaultSupplier;
            this.type = type;
            this.validator = validator;
        }

        @Override
        public T get() {
            T v = value;
            return v != null ? v : getDefault();
        }

        public T getDefault() {
            return defaultSupplier.get();
        }

        /** Changes the value in memory, as a setting changed in game. */
        public void set(T value) {
            this.value = value;
        }

        public List<String> getPath() {
            return path;
        }

        /** The comment lines joined with newlines, or null. */
        public String getComment() {
            return comment;
        }

        @SuppressWarnings("unchecked")
        boolean accept(Object raw) {
            Object converted = convert(raw, type);
            if (converted == null || !validator.test(converted)) {
                return false;
            }
            value = (T) converted;
            return true;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, () -> defaultValue, Boolean.class, v -> true);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, () -> defaultValue, Integer.class, v -> (Integer) v >= min && (Integer) v <= max);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, () -> defaultValue, Double.class, v -> (Double) v >= min && (Double) v <= max);
        }
    }
}
