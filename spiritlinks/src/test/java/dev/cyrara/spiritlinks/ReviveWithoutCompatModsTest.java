/*
 * Checks the plain revive path with neither compat mod loaded. A sword is placed in slot 4 of
 * f_35974_ and a shield in slot 0 of f_35976_. After death and /spirit res, both items must be
 * back in the same slots, with m_41773_() zero on the sword and f_36078_ equal to 5.
 */
package dev.cyrara.spiritlinks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.StandInGame;

/** Neither Curios nor LucsemporiumRPG is loaded. */
class ReviveWithoutCompatModsTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own started game.
     */
    private final StandInGame game = Games.start();

    @Test
    void deathAndReviveRestoreTheItems() {
        ServerPlayer p = game.player;
        assertFalse(ModList.get().isLoaded("curios") || ModList.get().isLoaded("lucrpg"));
        p.m_150109_().f_35974_.set(4, new ItemStack(Items.DIAMOND_SWORD));
        p.m_150109_().f_35976_.set(0, new ItemStack(Items.SHIELD));
        p.m_6749_(10);
        p.die();
        p.respawn();
        SLConfig.cooldownSeconds.set(0);
        game.command("/spirit setcemetery");
        game.command("/spirit res");
        assertFalse(SpiritLinks.INSTANCE.getGhostManager().isGhost(p));
        assertEquals(0, p.m_150109_().f_35974_.get(4).m_41773_());
        assertEquals(Items.DIAMOND_SWORD, p.m_150109_().f_35974_.get(4).m_41720_());
        assertEquals(Items.SHIELD, p.m_150109_().f_35976_.get(0).m_41720_());
        assertEquals(5, p.f_36078_);
    }
}
