// Stand-in for the host (Minecraft Forge 47): the real game supplies this class at run time.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

/** Registers config specs and loads each one from its TOML file right away. */
public class ModLoadingContext {

    /** Folder holding the config files; tests may point it elsewhere before registering. */
    public static Path configDir = Paths.get("config");

    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private final List<ModConfig> configs = new ArrayList<>();

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    /**
     * Loads {@code configDir/fileName} into {@code spec}. An absent file is written with the
     * defaults; a file with missing or invalid values is rewritten with those values corrected.
     */
    public synchronized void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        Path file = configDir.resolve(fileName);
        configs.add(new ModConfig(type, spec, fileName));
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot create config folder for " + file, e);
        }
        boolean existed = Files.exists(file);
        try (CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance())
                .preserveInsertionOrder().sync().build()) {
            if (existed) {
                config.load();
            }
            int corrections = spec.correct(config);
            if (!existed || corrections > 0) {
                config.save();
            }
        }
    }

    /** Everything registered so far, in registration order. */
    public synchronized List<ModConfig> getConfigs() {
        return Collections.unmodifiableList(new ArrayList<>(configs));
    }
}
