/*
 * Checks the ghost life cycle on the dedicated-server side. Death stores the player's items,
 * levels and xp as GhostData and makes the player a ghost. The tests then cover each way back: a
 * cancelled death, /spirit res at the cemetery, a click near the death point, a forced clear, and
 * persistence across a logout or restart. Every test starts with a damaged sword, a chestplate, a
 * shield and 20 levels so that each way back can be checked against those values.
 */
package dev.cyrara.spiritlinks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.loading.StandInGame;

class GhostManagerTest {
    private StandInGame game;
    private ServerPlayer p;
    private GhostManager ghosts;

    /** Another mod's handler that cancels the death of one player. */
    public static final class Totem {
        /**
         * The UUID whose death this handler cancels. null cancels no one, which is the state every
         * test except one relies on.
         */
        UUID saves;
        @SubscribeEvent public void onDeath(LivingDeathEvent e) { if (e.getEntity().m_20148_().equals(saves)) e.setCanceled(true); }
    }
    /**
     * Registered once, when the class loads, and never unregistered, so the handler stays on the
     * bus for every test in the JVM.
     */
    private static final Totem TOTEM = new Totem();
    static { MinecraftForge.EVENT_BUS.register(TOTEM); }

    @BeforeEach
    void start() {
        game = Games.start();
        p = game.player;
        ghosts = SpiritLinks.INSTANCE.getGhostManager();
        // A 45-second cooldown makes the first paid res in the cemetery test wait. Tests that need
        // an immediate revive set it to 0.
        SLConfig.cooldownSeconds.set(45);
        // Damage 100 on the sword, a chestplate at armor index 2, a shield in the offhand and 20
        // levels: each recovery path asserts these same values.
        p.m_150109_().f_35974_.set(0, damaged(Items.DIAMOND_SWORD, 100));
        p.m_150109_().f_35975_.set(2, new ItemStack(Items.IRON_CHESTPLATE));
        p.m_150109_().f_35976_.set(0, new ItemStack(Items.SHIELD));
        p.m_6749_(20);
    }

    /**
     * Shared with HealerTest. It sets the damage through m_41721_ on a new single stack.
     */
    static ItemStack damaged(net.minecraft.world.item.Item item, int damage) {
        ItemStack s = new ItemStack(item);
        s.m_41721_(damage);
        return s;
    }

    private void dieAndRespawn() {
        p.die();
        p.respawn();
        // Drops the death messages, so each test's own message list starts empty.
        game.takeMessages();
    }

    @Test
    void deathMakesAGhostHoldingItemsAndXp() {
        p.die();
        p.respawn();
        GhostManager.GhostData gd = ghosts.getGhostData(p.m_20148_());
        assertEquals(100, gd.main[0].m_41773_());
        assertEquals(Items.IRON_CHESTPLATE, gd.armor[2].m_41720_());
        assertEquals(Items.SHIELD, gd.offhand[0].m_41720_());
        assertEquals(20, gd.level);
        // Covers all 41 slots, 36 main, 4 armor and 1 offhand, checking that none kept a stack.
        for (int i = 0; i < 41; i++) assertTrue(p.m_150109_().m_8020_(i).m_41619_());
        assertEquals(0, p.f_36078_);
        assertEquals(GameType.ADVENTURE, p.gameMode());
        assertTrue(p.m_150110_().f_35935_ && p.m_150110_().f_35936_);
        assertEquals(4, p.m_21221_().size());
        assertTrue(game.takeMessages().contains("title: You are a Ghost"));
        // Nothing was left on the ground for others.
        assertTrue(p.m_9236_().m_45976_(net.minecraft.world.entity.item.ItemEntity.class,
                new net.minecraft.world.phys.AABB(-50, -64, -50, 50, 320, 50)).isEmpty());
    }

    @Test
    void cancelledDeathHandsTheItemsBack() {
        // Cleared straight after the death, so later deaths in this or other tests are not
        // cancelled.
        TOTEM.saves = p.m_20148_();
        p.die();
        TOTEM.saves = null;
        assertFalse(ghosts.isGhost(p));
        assertEquals(100, p.m_150109_().f_35974_.get(0).m_41773_());
        assertEquals(Items.IRON_CHESTPLATE, p.m_150109_().f_35975_.get(2).m_41720_());
        assertEquals(Items.SHIELD, p.m_150109_().f_35976_.get(0).m_41720_());
        assertEquals(20, p.f_36078_);
    }

    @Test
    void resAtCemeteryChecksCemeteryCooldownAndLevels() {
        game.command("/spirit res");
        // The first res runs while the player is alive, so it fails before any cemetery or cost
        // check.
        assertEquals(List.of("chat: You are not a ghost."), game.takeMessages());
        dieAndRespawn();
        game.command("/spirit res");
        game.command("/spirit setcemetery");
        game.command("/spirit res");
        SLConfig.cooldownSeconds.set(0);
        // With the cooldown at 0 the only remaining obstacle is cost. A res costs 5 levels here,
        // so 3 is too few and the player stays a ghost.
        ghosts.getGhostData(p.m_20148_()).level = 3;
        game.command("/spirit res");
        assertEquals(List.of("chat: Cemetery not set.", "chat: Cemetery set here.",
                "chat: Spirit Healer will help in 45s.", "chat: You can't afford the Spirit Healer."), game.takeMessages());
        assertTrue(ghosts.isGhost(p));
    }

    @Test
    void resAtCemeteryRevivesForItsCost() {
        dieAndRespawn();
        // The cemetery is set 20 blocks away and the player walks back. The x of 20.5 after res
        // proves the revive moved the player to the cemetery.
        p.m_6021_(20.5, 64, 20.5);
        game.command("/spirit setcemetery");
        p.m_6021_(0.5, 64, 0.5);
        SLConfig.cooldownSeconds.set(0);
        game.command("/spirit res");
        assertFalse(ghosts.isGhost(p));
        assertEquals(20.5, p.m_20185_());
        // 20 stored levels minus the 5 the healer takes.
        assertEquals(15, p.f_36078_);
        assertEquals(100, p.m_150109_().f_35974_.get(0).m_41773_());
        assertEquals(Items.SHIELD, p.m_150109_().f_35976_.get(0).m_41720_());
        assertEquals(6.0f, p.m_21223_());
        assertTrue(ghosts.isReviveProtected(p));
        assertEquals(GameType.SURVIVAL, p.gameMode());
        assertFalse(p.m_150110_().f_35935_);
        List<String> out = game.takeMessages();
        assertTrue(out.contains("chat: Spirit Healer takes 5 levels."));
        assertTrue(out.contains("title: You are revived! Patience... Discipline."));
        assertFalse(out.contains("chat: You are a Ghost"));
    }

    @Test
    void clickNearTheDeathPointRevivesThereAndBreaksTheTomb() {
        p.m_6021_(10.5, 64, 10.5);
        // A grave block next to the death point, which the click revive is expected to remove.
        p.m_9236_().m_46597_(new BlockPos(11, 64, 10), Blocks.byId("gravestone:grave").m_49966_(), 3);
        dieAndRespawn();
        // Respawned at the world spawn, 14 blocks away: too far.
        p.useOn(new BlockPos(0, 63, 0));
        assertTrue(ghosts.isGhost(p));
        // Now about 2.8 blocks from the death point at 10.5, 10.5, which is close enough for the
        // click to revive the player.
        p.m_6021_(12.5, 64, 12.5);
        p.useOn(new BlockPos(12, 63, 12));
        assertFalse(ghosts.isGhost(p));
        assertTrue(p.m_9236_().m_8055_(new BlockPos(11, 64, 10)).m_60795_());
        assertEquals(64.0, p.m_20186_());
        assertEquals(12.5, p.m_20185_(), 0.5);
        // The click revive here returns all 20 levels, with nothing deducted.
        assertEquals(20, p.f_36078_);
        assertEquals(GameType.SURVIVAL, p.gameMode());
    }

    @Test
    void clearGhostHandsItemsAndXpBack() {
        dieAndRespawn();
        game.command("/spirit clearghost");
        assertFalse(ghosts.isGhost(p));
        assertEquals(20, p.f_36078_);
        assertEquals(100, p.m_150109_().f_35974_.get(0).m_41773_());
        assertEquals(Items.IRON_CHESTPLATE, p.m_150109_().f_35975_.get(2).m_41720_());
        assertEquals(GameType.SURVIVAL, p.gameMode());
        // The force-clear produces exactly one chat line and nothing else.
        assertEquals(List.of("chat: Ghost state force-cleared. You are alive."), game.takeMessages());
    }

    @Test
    void dataSurvivesARestartAndAGhostLogoutAndLogin() {
        game.command("/spirit setcemetery");
        game.command("/spirit spawnhealer villager");
        dieAndRespawn();
        // Logout takes the player out of the ghost set, and login restores it from stored data.
        game.server.logout(p);
        assertFalse(ghosts.isGhost(p));
        game.server.login(p);
        assertTrue(ghosts.isGhost(p));
        // After the restart the cemetery, the healer mark and the stored items must all have been
        // reloaded, with the player still in ADVENTURE.
        game.restart();
        assertTrue(SLData.get(game.server).hasCemetery());
        // The healer marked before the restart is the same entity, still marked, in the new overworld.
        assertTrue(game.server.m_129783_().entities().stream().anyMatch(e -> SLData.get(game.server).isHealer(e.m_20148_())));
        assertTrue(ghosts.isGhost(p));
        assertNotNull(ghosts.getGhostData(p.m_20148_()).main);
        assertEquals(100, ghosts.getGhostData(p.m_20148_()).main[0].m_41773_());
        assertEquals(GameType.ADVENTURE, p.gameMode());
    }
}
