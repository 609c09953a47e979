/*
 * Checks who may run /spirit and whether its aliases /ghost and /reclaim reach the same handlers.
 * The test reads each command's return value (1 on success, 0 on failure), the chat lines and the
 * saved cemetery flag.
 */
package dev.cyrara.spiritlinks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraftforge.fml.loading.StandInGame;

class CommandSpiritTest {
    private final StandInGame game = Games.start();

    @Test
    void consoleIsToldPlayersOnly() {
        List<String> out = new ArrayList<>();
        // A console source with permission 4 collects its feedback in out. Even at that level it
        // is refused with 0 and a single line, and no cemetery is saved.
        CommandSourceStack console = new CommandSourceStack(null, 4, game.server, c -> out.add(c.getString()));
        assertEquals(0, game.server.m_129892_().m_230957_(console, "/spirit setcemetery"));
        assertEquals(List.of("Players only."), out);
        assertFalse(SLData.get(game.server).hasCemetery());
    }

    @Test
    void levelZeroPlayerCannotSetCemetery() {
        // At level 0 both spellings of setcemetery answer as an unknown command, yet status still
        // runs and returns 1, so only some subcommands are gated.
        game.player.setPermissionLevel(0);
        assertEquals(0, game.command("/spirit setcemetery"));
        assertEquals(0, game.command("/ghost setcemetery"));
        assertFalse(SLData.get(game.server).hasCemetery());
        assertEquals(1, game.command("/spirit status"));
        assertEquals(List.of("chat: Unknown or incomplete command, see below for error",
                "chat: Unknown or incomplete command, see below for error", "chat: You are alive."), game.takeMessages());
    }

    @Test
    void aliasesReachTheSameHandlers() {
        game.command("/ghost setcemetery");
        assertTrue(SLData.get(game.server).hasCemetery());
        game.command("/reclaim clearcemetery");
        assertFalse(SLData.get(game.server).hasCemetery());
        game.command("/reclaim status");
        // A bare /ghost prints a usage list that starts with "/spirit setcemetery". Only the first
        // four messages are compared because the list goes on.
        game.command("/ghost");
        List<String> out = game.takeMessages();
        assertEquals(List.of("chat: Cemetery set here.", "chat: Cemetery cleared.", "chat: You are alive.", "chat: /spirit setcemetery"), out.subList(0, 4));
    }
}
