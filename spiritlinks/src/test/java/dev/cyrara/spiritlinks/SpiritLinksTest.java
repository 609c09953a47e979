/*
 * Checks that starting the game loads the mod and connects its handlers: the instance exists,
 * common setup has created the network channel, posting RegisterCommandsEvent adds the spirit
 * command, and a player's death makes them a ghost.
 */
package dev.cyrara.spiritlinks;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.mojang.brigadier.CommandDispatcher;

import dev.cyrara.spiritlinks.net.SLNetwork;

import net.minecraft.commands.CommandSourceStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.fml.loading.StandInGame;

class SpiritLinksTest {
    private final StandInGame game = Games.start();

    @Test
    void loadingTheModRegistersItsHandlers() {
        assertNotNull(SpiritLinks.INSTANCE);
        // FMLCommonSetupEvent on the mod bus reached commonSetup.
        assertNotNull(SLNetwork.CHANNEL);
        // RegisterCommandsEvent on the Forge bus reached onRegisterCommands.
        CommandDispatcher<CommandSourceStack> fresh = new CommandDispatcher<>();
        // A new dispatcher has no spirit node, so the node found after the post can only come from
        // this event.
        assertNull(fresh.getRoot().getChild("spirit"));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(fresh));
        assertNotNull(fresh.getRoot().getChild("spirit"));
        // A player's death reaches GhostManager.
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(game.player));
        GhostManager ghosts = SpiritLinks.INSTANCE.getGhostManager();
        // No respawn is needed here; the death event alone marks the player as a ghost.
        assertTrue(ghosts.isGhost(game.player));
    }
}
