/*
 * Reads sounds.json as plain text and finds each event with regular expressions, not a JSON
 * parser. resource() fails with the missing path, so an absent asset shows which file it is. Every
 * sound an event lists must open as an Ogg Vorbis file on the class path.
 */
package dev.cyrara.spiritlinks;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Each sound key of SLConfig's defaults is an event of sounds.json whose files ship in the jar. */
class ModResourcesTest {
    private static byte[] resource(String path) throws Exception {
        try (InputStream in = ModResourcesTest.class.getResourceAsStream(path)) {
            assertTrue(in != null, "missing on the class path: " + path);
            return in.readAllBytes();
        }
    }

    @Test
    void eachDefaultSoundKeyNamesAnEventWithShippedOggFiles() throws Exception {
        String json = new String(resource("/assets/spiritlinks/sounds.json"), StandardCharsets.UTF_8);
        for (String key : List.of(SLConfig.ghostLoopKey.getDefault(), SLConfig.healerClickKey.getDefault())) {
            // A key has the form "namespace:event"; the namespace must be the mod's own.
            String[] id = key.split(":");
            assertTrue(id[0].equals(SLConfig.MODID), key);
            // Group 1 captures the inside of the event's "sounds" array, up to the first ']'. For
            // "e": {"sounds": ["m:a", {"name": "m:b"}]}, group 1 is "m:a", {"name": "m:b"}.
            Matcher event = Pattern.compile("\"" + Pattern.quote(id[1]) + "\"\\s*:\\s*\\{[^{}]*?\"sounds\"\\s*:\\s*\\[(.*?)]",
                    Pattern.DOTALL).matcher(json);
            assertTrue(event.find(), "no event " + id[1]);
            // A sound is a bare string or an object's "name".
            Matcher name = Pattern.compile("(?:\"name\"\\s*:\\s*|(?<=[\\[,]\\s{0,40}))\"([^\"]+)\"(?=\\s*[,\\]}])")
                    .matcher("[" + event.group(1) + "]");
            boolean any = false;
            while (name.find()) {
                // "m:a" maps to /assets/m/sounds/a.ogg.
                String[] file = name.group(1).split(":");
                byte[] ogg = resource("/assets/" + file[0] + "/sounds/" + file[1] + ".ogg");
                // ISO-8859-1 maps each byte to one char, so binary data can be checked for the
                // "OggS" header and the text "vorbis".
                assertTrue(new String(ogg, 0, 4, StandardCharsets.ISO_8859_1).equals("OggS")
                        && new String(ogg, StandardCharsets.ISO_8859_1).contains("vorbis"), file[1]);
                any = true;
            }
            assertTrue(any, "event " + id[1] + " names no sound");
        }
    }
}
