package dev.cyrara.spiritlinks;

import java.nio.file.Path;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.loading.StandInGame;

/** Loads the mod once per test JVM, with its config files in a folder of its own under target/. */
final class Games {
    private Games() {}

    static StandInGame start(Dist dist, int permissionLevel, String... standInMods) {
        ModLoadingContext.configDir = Path.of("target", "test-config", String.valueOf(ProcessHandle.current().pid()));
        StandInGame.loadMods(dist, standInMods);
        return new StandInGame(permissionLevel);
    }

    static StandInGame start() { return start(Dist.DEDICATED_SERVER, 4); }
}
