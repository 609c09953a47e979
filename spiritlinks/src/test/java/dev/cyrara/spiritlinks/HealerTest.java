package dev.cyrara.spiritlinks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.loading.StandInGame;

/**
 * Checks Spirit Healers: marking and unmarking a mob by sneak-interacting with a held item,
 * spawning and removing healers by command, the offer a ghost gets when it interacts with a healer
 * and its cost, the accept, deny and timeout of that offer, and a healer that returns home.
 */
class HealerTest {
    private StandInGame game;
    private ServerPlayer p;
    private GhostManager ghosts;

    @BeforeEach
    void start() {
        game = Games.start();
        p = game.player;
        ghosts = SpiritLinks.INSTANCE.getGhostManager();
        // A zero cooldown removes waiting from the costs tested here. 30 seconds keeps each offer
        // open unless a test shortens it.
        SLConfig.cooldownSeconds.set(0);
        SLConfig.healerConfirmTimeoutSeconds.set(30);
    }

    /**
     * Returns the first mob in a box reaching 50 blocks out and spanning all heights, or null.
     * Tests rely on a healer being the only mob present.
     */
    private Mob healerNearby() {
        List<Mob> mobs = p.m_9236_().m_45976_(Mob.class, new AABB(-50, -64, -50, 50, 320, 50));
        return mobs.isEmpty() ? null : mobs.get(0);
    }

    /**
     * Gives the shared sword with damage 100 and the requested levels, then dies and respawns. The
     * death messages are discarded.
     */
    private void ghostWithSword(int level) {
        p.m_150109_().f_35974_.set(0, GhostManagerTest.damaged(Items.DIAMOND_SWORD, 100));
        p.m_6749_(level);
        p.die();
        p.respawn();
        game.takeMessages();
    }

    @Test
    void sneakWithTheShovelMarksAndUnmarksAMob() {
        Mob villager = EntityType.VILLAGER.m_20615_(p.m_9236_());
        p.m_9236_().m_7967_(villager);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42421_));
        // Without sneaking the interaction leaves the villager unmarked. After sneak is turned on,
        // each interaction toggles the mark and produces one chat line.
        p.interact(villager);
        assertFalse(SLData.get(game.server).isHealer(villager.m_20148_()));
        p.m_20260_(true);
        p.interact(villager);
        assertTrue(SLData.get(game.server).isHealer(villager.m_20148_()));
        assertEquals("Spirit Healer", villager.m_7770_().getString());
        p.interact(villager);
        assertFalse(SLData.get(game.server).isHealer(villager.m_20148_()));
        assertEquals(List.of("chat: Marked this entity as a Spirit Healer.", "chat: Removed Spirit Healer mark from this entity."), game.takeMessages());
    }

    @Test
    void spawnAndRemoveHealers() {
        // An unknown type spawns nothing, and the error message lists the accepted types.
        game.command("/spirit spawnhealer dragon");
        assertEquals(null, healerNearby());
        // The words after the type become the healer's name.
        game.command("/spirit spawnhealer golem Old Bob");
        Mob golem = healerNearby();
        assertEquals("minecraft:iron_golem", golem.m_6095_().id());
        assertEquals("Old Bob", golem.m_7770_().getString());
        assertTrue(SLData.get(game.server).isHealer(golem.m_20148_()));
        game.command("/spirit removehealer");
        // The second call finds no marked healer left, which gives the fourth message.
        game.command("/spirit removehealer");
        assertTrue(golem.m_213877_());
        assertFalse(SLData.get(game.server).isHealer(golem.m_20148_()));
        assertEquals(List.of("chat: Unknown healer type. Use: giant | golem | guardian | elder_guardian | villager | polar_bear",
                "chat: Spawned & marked healer: Old Bob", "chat: Removed nearest healer.", "chat: No marked healer found."), game.takeMessages());
    }

    @Test
    void healerOfferCostsScaledLevelsAndDurability() {
        p.m_6021_(5.5, 64, 5.5);
        game.command("/spirit spawnhealer villager");
        // The healer spawned at 5.5, 64, 5.5, where the cemetery is then set.
        Entity healer = healerNearby();
        // A revive at the cemetery first: the next one costs a step more.
        game.command("/spirit setcemetery");
        // 20 levels, minus 5 for the cemetery res, leaves 15. The second death then brings the
        // healer offer to 8 levels.
        ghostWithSword(20);
        game.command("/spirit res");
        p.die();
        p.respawn();
        game.takeMessages();
        p.interact(healer);
        List<String> offer = game.takeMessages();
        assertTrue(offer.contains("subtitle: Revive here for 5% durability loss (8 levels)"), offer.toString());
        assertTrue(offer.contains("chat: Revive here for 5% durability loss? (8 levels) [YES] [NO]"), offer.toString());
        assertTrue(offer.contains("sound: spiritlinks:patience"));
        game.command("/spirit healaccept");
        assertFalse(ghosts.isGhost(p));
        assertEquals(15 - 8, p.f_36078_);
        // 100 existing damage plus 79, which is 5% of 1561 rounded up.
        assertEquals(100 + 79, p.m_150109_().f_35974_.get(0).m_41773_());
        // The revive puts the player at the healer's x of 5.5, one block higher.
        assertEquals(65.0, p.m_20186_());
        assertEquals(5.5, p.m_20185_());
        List<String> out = game.takeMessages();
        assertTrue(out.containsAll(List.of("chat: Spirit Healer takes 8 levels.", "chat: The Spirit Healer restores you...")));
    }

    @Test
    void healerOfferAnsweredOnceAndExpires() {
        game.command("/spirit spawnhealer villager");
        ghostWithSword(20);
        p.interact(healerNearby());
        game.takeMessages();
        // Denying ends the offer, so the accept that follows finds nothing pending.
        game.command("/spirit healdeny");
        game.command("/spirit healaccept");
        assertEquals(List.of("chat: Spirit Healer offer canceled.", "chat: No pending Spirit Healer offer."), game.takeMessages());
        SLConfig.healerConfirmTimeoutSeconds.set(1);
        p.interact(healerNearby());
        game.takeMessages();
        // No ticks run while the test sleeps, yet the offer expires after 1.1 s of wall-clock
        // time, so the timeout is measured in real time.
        try { Thread.sleep(1100); } catch (InterruptedException e) { throw new AssertionError(e); }
        game.command("/spirit healaccept");
        assertTrue(ghosts.isGhost(p));
        assertEquals(List.of("chat: That Spirit Healer offer expired."), game.takeMessages());
    }

    @Test
    void healerWalkedAwayIsBroughtBackHome() {
        game.command("/spirit spawnhealer villager");
        Mob healer = healerNearby();
        // The healer walks out past x 7 within 30 ticks. Ten ticks later it has been brought back
        // to exactly 1.0 block horizontally from 0.5, 0.5, within 1e-6.
        healer.m_21573_().m_26519_(10.5, 64, 0.5, 1.0);
        for (int i = 0; i < 30; i++) game.tick();
        assertTrue(healer.m_20185_() > 7);
        for (int i = 0; i < 10; i++) game.tick();
        double dx = healer.m_20185_() - 0.5, dz = healer.m_20189_() - 0.5;
        assertEquals(1.0, Math.sqrt(dx * dx + dz * dz), 1e-6);
    }
}
