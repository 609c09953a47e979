/*
 * Tests that a ghost, and a player still under revive protection, cannot change the world:
 * breaking, placing, attacking, interacting, being hurt, picking up loot and being targeted all
 * fail. Before each test, start() starts a game, sets the cooldown to 0 and protection to 10
 * seconds, and kills and respawns the player, which leaves them a ghost. It also spawns a
 * villager, a zombie and a stick near the player. revive() brings the ghost back through /spirit
 * setcemetery and /spirit res. The tests then check which items a protected player may still use,
 * and that protection ends on its timer or through /spirit clearprotection.
 */
package dev.cyrara.spiritlinks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.loading.StandInGame;

class InteractionGuardsTest {
    private StandInGame game;
    private ServerPlayer p;
    private GhostManager ghosts;
    private Mob villager, zombie;
    private ItemEntity loot;

    @BeforeEach
    void start() {
        game = Games.start();
        p = game.player;
        ghosts = SpiritLinks.INSTANCE.getGhostManager();
        // A zero cooldown lets revive() run /spirit res right after the death. Ten seconds of
        // protection outlasts every check in a test that does not lower it.
        SLConfig.cooldownSeconds.set(0);
        SLConfig.reviveProtectionSeconds.set(10);
        p.m_6749_(10);
        p.die();
        p.respawn();
        villager = spawn(EntityType.VILLAGER, 2);
        zombie = spawn(EntityType.ZOMBIE, 4);
        // A stick placed in the level for the pickUp() check in assertWorldUntouched, which also
        // asserts that loot.m_213877_() stays false.
        loot = new ItemEntity(p.m_9236_(), 0.5, 64, 1.5, new ItemStack(Items.STICK));
        p.m_9236_().m_7967_(loot);
        // Drains the chat produced during setup, so later takeMessages() calls see only what the
        // test itself causes; the exact-list check at the end of the protection test depends on
        // this.
        game.takeMessages();
    }

    /**
     * Creates a mob of the given type in the player's level, positioned from two of the player's
     * coordinates with dx added to the first, at height 64. The villager is 2 away and the zombie
     * 4.
     */
    private <T extends Mob> T spawn(EntityType<T> type, double dx) {
        T mob = type.m_20615_(p.m_9236_());
        mob.m_6034_(p.m_20185_() + dx, 64, p.m_20189_());
        p.m_9236_().m_7967_(mob);
        return mob;
    }

    /**
     * Must be called while the player is a ghost. It asserts that the revive worked, then drains
     * the revive messages.
     */
    private void revive() {
        game.command("/spirit setcemetery");
        game.command("/spirit res");
        assertFalse(ghosts.isGhost(p));
        game.takeMessages();
    }

    /** What both ghosts and protected players are kept from. */
    private void assertWorldUntouched() {
        assertFalse(p.breakBlock(new BlockPos(0, 63, 0)));
        assertFalse(p.place(new BlockPos(3, 64, 3), "minecraft:stone"));
        assertFalse(p.attack(villager));
        assertEquals(villager.m_21233_(), villager.m_21223_());
        assertEquals(InteractionResult.FAIL, p.interact(villager));
        // Posting on the Forge bus returns true when a handler cancels the event, so the guard
        // must cancel direct entity-interaction events as well as p.interact.
        assertTrue(MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(p, InteractionHand.MAIN_HAND, villager)));
        // Health is read first so hurt(5) can be shown to change nothing.
        float hp = p.m_21223_();
        assertFalse(p.hurt(5));
        assertEquals(hp, p.m_21223_());
        assertTrue(p.pickUp().m_41619_());
        assertFalse(loot.m_213877_());
        game.tick();
        // After one tick, the zombie is told to target p; the guard must still leave m_5448_()
        // null.
        zombie.m_6710_(p);
        assertNull(zombie.m_5448_());
        assertTrue(p.m_9236_().m_8055_(new BlockPos(0, 63, 0)).m_280296_());
    }

    @Test
    void ghostsCannotActOnTheWorld() {
        assertWorldUntouched();
        assertFalse(p.m_143403_(GameType.SURVIVAL));
        assertEquals(GameType.ADVENTURE, p.gameMode());
        // start() drained the setup chat, so this notice comes from the blocked actions above.
        assertTrue(game.takeMessages().contains("chat: You are a Ghost"));
    }

    @Test
    void revivedPlayersMayOnlyEatAndDrink() {
        revive();
        assertTrue(ghosts.isReviveProtected(p));
        assertWorldUntouched();
        // Block hits, block use and a held sword all fail; only the food and the potion below are
        // let through.
        assertEquals(InteractionResult.FAIL, p.hit(new BlockPos(0, 63, 0)));
        assertEquals(InteractionResult.FAIL, p.useOn(new BlockPos(0, 63, 0)));
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_SWORD));
        assertEquals(InteractionResult.FAIL, p.use());
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.BREAD));
        assertEquals(InteractionResult.CONSUME, p.use());
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.POTION));
        assertEquals(InteractionResult.CONSUME, p.use());
    }

    @Test
    void protectionEndsWithAMessageOrByCommand() throws InterruptedException {
        SLConfig.reviveProtectionSeconds.set(1);
        revive();
        // One tick does not end a one-second protection.
        game.tick();
        assertTrue(ghosts.isReviveProtected(p));
        // Only one tick runs across this wait, so protection is timed by the clock, not by
        // counting ticks.
        Thread.sleep(1100);
        game.tick();
        assertFalse(ghosts.isReviveProtected(p));
        // The end of protection sends exactly one chat line.
        assertEquals(List.of("chat: Revive protection ended. You can interact normally."), game.takeMessages());
        assertTrue(p.breakBlock(new BlockPos(0, 63, 0)));

        // Dying again makes a fresh ghost, so revive() can run a second time with protection back
        // at 10 seconds.
        SLConfig.reviveProtectionSeconds.set(10);
        p.die();
        p.respawn();
        revive();
        game.command("/spirit clearprotection");
        assertFalse(ghosts.isReviveProtected(p));
        // Once clearprotection has run, an attack succeeds at once.
        assertTrue(p.attack(villager));
    }
}
