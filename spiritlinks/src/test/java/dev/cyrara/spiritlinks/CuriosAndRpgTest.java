/*
 * Checks how a revive interacts with the curios and RPG mods. Curios are taken off at death and
 * given back at revive, and each revive takes RPG xp and sword durability, with the size set by
 * the kind of revive and by how many revives came before. Every test starts with 30 levels, a
 * diamond sword in main slot 0, RPG xp 250 in the window 100..300 and curios in slots 0 and 3.
 */
package dev.cyrara.spiritlinks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.luc.lucrpg.data.CapRpg;
import com.luc.lucrpg.data.PlayerRpgData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.StandInGame;
import net.minecraftforge.items.ItemStackHandler;

import top.theillusivec4.curios.api.CuriosApi;

/** Worn curios and the LucRPG revive penalty (RPG window 100..300, so 1% of it is 2 xp). */
class CuriosAndRpgTest {
    /**
     * The dedicated-server side with both extra mods, so the curio handler and the RPG capability
     * exist when the fields below read them.
     */
    private final StandInGame game = Games.start(Dist.DEDICATED_SERVER, 4, "curios", "lucrpg");
    private final ServerPlayer p = game.player;
    private final GhostManager ghosts = SpiritLinks.INSTANCE.getGhostManager();
    private final PlayerRpgData rpg = p.getCapability(CapRpg.PLAYER_RPG).resolve().orElseThrow();

    @BeforeEach
    void start() {
        // A zero cooldown lets /spirit res succeed immediately after death.
        SLConfig.cooldownSeconds.set(0);
        p.m_150109_().f_35974_.set(0, new ItemStack(Items.DIAMOND_SWORD));
        p.m_6749_(30);
        rpg.xp = 250;
        rpg.xpWindowLo = 100;
        rpg.xpWindowHi = 300;
        curios().setStackInSlot(0, new ItemStack(Items.STICK));
        // Slots 1 and 2 stay empty, so the assertions check that each curio returns to its own
        // slot.
        curios().setStackInSlot(3, new ItemStack(Items.SHIELD));
    }

    private ItemStackHandler curios() { return CuriosApi.getCuriosInventory(p).resolve().orElseThrow().getEquippedCurios(); }
    private int swordDamage() { return p.m_150109_().f_35974_.get(0).m_41773_(); }

    private void dieAndRespawn() {
        p.die();
        p.respawn();
        // Each death must empty both worn slots. The later assertions depend on the curios having
        // really been taken.
        assertTrue(curios().getStackInSlot(0).m_41619_() && curios().getStackInSlot(3).m_41619_());
    }

    @Test
    void clickReviveGivesCuriosBackForTheCorpsePenalty() {
        dieAndRespawn();
        // The block under the spawn point, next to where the player died, so this click revives
        // the player there.
        p.useOn(new BlockPos(0, 63, 0));
        assertFalse(ghosts.isGhost(p));
        assertEquals(Items.STICK, curios().getStackInSlot(0).m_41720_());
        assertEquals(Items.SHIELD, curios().getStackInSlot(3).m_41720_());
        // 2% of the window, and 2% of the sword's 1561 durability.
        assertEquals(246, rpg.xp);
        assertEquals(32, swordDamage());
        // The chat line reports the same 4 xp that the drop from 250 to 246 shows.
        assertTrue(game.takeMessages().contains("chat: -4 RPG XP (death penalty)"));
    }

    @Test
    void healerAndResTakeTheHealerPenaltyGrowingWithRevivesDownToTheWindowFloor() {
        game.command("/spirit setcemetery");
        game.command("/spirit spawnhealer villager");
        dieAndRespawn();
        // The first mob in the box is the villager spawned as a healer just before.
        p.interact(p.m_9236_().m_45976_(Mob.class, new AABB(-50, -64, -50, 50, 320, 50)).get(0));
        game.command("/spirit healaccept");
        // 5%; the healer charged 5% durability on the snapshot, so none again.
        assertEquals(240, rpg.xp);
        // 79 is 5% of the sword's 1561 durability (78.05) rounded up, in the same way 32 is for
        // 2%.
        assertEquals(79, swordDamage());
        dieAndRespawn();
        game.command("/spirit res");
        // The second revive in the window: 10%, and 5% durability on the inventory.
        assertEquals(220, rpg.xp);
        // 158 is the 79 from the healer revive plus another 79.
        assertEquals(158, swordDamage());
        dieAndRespawn();
        // Any penalty above 5 would take 105 below the window's low bound, and the xp stops at
        // 100.
        rpg.xp = 105;
        game.command("/spirit res");
        assertEquals(100, rpg.xp);
        // Curios also come back on a /spirit res revive.
        assertEquals(Items.STICK, curios().getStackInSlot(0).m_41720_());
    }

    @Test
    void aCurioBeyondTheSlotsNowHeldGoesToTheInventory() {
        dieAndRespawn();
        // Two slots are kept while the player is a ghost. The shield from slot 3 no longer fits,
        // so it lands at main inventory index 1, right after the sword at index 0.
        CuriosApi.getCuriosInventory(p).resolve().orElseThrow().setSlots(2);
        game.command("/spirit setcemetery");
        game.command("/spirit res");
        assertEquals(2, curios().getSlots());
        assertEquals(Items.STICK, curios().getStackInSlot(0).m_41720_());
        assertEquals(Items.SHIELD, p.m_150109_().f_35974_.get(1).m_41720_());
    }
}
