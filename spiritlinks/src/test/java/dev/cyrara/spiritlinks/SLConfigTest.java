/*
 * Registers the common and client specs the way the mod does, with ModLoadingContext.configDir
 * pointed at a JUnit temporary folder, then reads the files back as text. The first test starts
 * from an empty folder and checks the written layout: root keys come before any section, the
 * listed section headers appear, and each comment sits on the line above its key. The second test
 * writes partial files and loads them. It checks that edited values are read, that missing or
 * out-of-range values fall back to their defaults, and that the rewritten file holds both.
 */
package dev.cyrara.spiritlinks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

/** The two config files as SpiritLinks registers them; this JVM runs no game, so configDir is ours. */
class SLConfigTest {
    /**
     * A fresh empty folder for each test, so neither test sees the other's files.
     */
    @TempDir Path dir;

    /**
     * configDir is set before registering because registration reads or creates the files there.
     * The server file is read afterwards, so the text includes any rewrite.
     */
    private String load() throws Exception {
        ModLoadingContext.configDir = dir;
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, SLConfig.SPEC, "spiritlinks.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, SLConfig.CLIENT_SPEC, "spiritlinks-client.toml");
        return Files.readString(dir.resolve("spiritlinks.toml"));
    }

    @Test
    void anEmptyFolderGetsBothFilesWithSectionsAndComments() throws Exception {
        String server = load();
        assertTrue(server.startsWith("#Controls where a player respawns"), server);
        // TOML puts any key after a table header into that table, so root keys such as
        // cooldownSeconds must come before the first [revive].
        assertTrue(server.indexOf("cooldownSeconds = 45") < server.indexOf("[revive]"));
        for (String s : List.of("revive", "cost", "music", "rescue", "healer", "client.breadcrumb",
                "rpgPenalty.corpseRevive", "rpgPenalty.healerRevive", "scalingCosts.xp", "messages")) {
            assertTrue(server.contains("[" + s + "]"), s);
        }
        // The comment line sits directly above its key, and keys inside a section are indented
        // with a tab.
        assertTrue(server.contains("#Revive cost type for /spirit res. Options: xp | none\n\ttype = \"xp\""));
        String client = Files.readString(dir.resolve("spiritlinks-client.toml"));
        assertTrue(client.contains("[client.deathMarker]") && client.contains("[client.breadcrumb]"), client);
        assertTrue(client.contains("#Max distance around the player to draw breadcrumbs (blocks)."));
        assertEquals(45, SLConfig.cooldownSeconds.get());
    }

    @Test
    void editedValuesAreReadAndMissingOrOutOfRangeOnesTakeTheirDefault() throws Exception {
        // healthPercent 1.5 is out of range, while cost.amount and reminderSeconds are left out
        // entirely.
        Files.writeString(dir.resolve("spiritlinks.toml"), "cooldownSeconds = 0\n[revive]\nhealthPercent = 1.5\n"
                + "[cost]\ntype = \"none\"\n[messages]\nnotGhost = \"&dStill breathing.\"\n");
        Files.writeString(dir.resolve("spiritlinks-client.toml"), "[client.breadcrumb]\nstep = 3\n");
        String server = load();
        assertEquals(0, SLConfig.cooldownSeconds.get());
        assertEquals("none", SLConfig.cost.getType());
        assertEquals("&dStill breathing.", SLConfig.messages.getNotGhost());
        // An integer in the file (step = 3) is read as the double 3.0.
        assertEquals(3.0, SLConfig.client.breadcrumb.getStep());
        // The rejected 1.5 becomes the default 0.30, which is written back as 0.3.
        assertEquals(0.30, SLConfig.revive.getHealthPercent()); // 1.5 is out of range
        assertEquals(5, SLConfig.cost.getAmount()); // missing
        assertEquals(300, SLConfig.reminderSeconds.get()); // missing
        // The file is rewritten with the edits kept and the defaults filled in.
        assertTrue(server.contains("cooldownSeconds = 0") && server.contains("healthPercent = 0.3")
                && server.contains("amount = 5") && server.contains("type = \"none\""), server);
    }
}
