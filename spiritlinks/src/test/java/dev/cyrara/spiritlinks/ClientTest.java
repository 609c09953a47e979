/*
 * Checks the mod's client side: after each death, ClientState, the rendered HUD strings, the world
 * marker quads, the breadcrumb particles, the client flying flag and clicks in the air. Every test
 * starts from a new game on the client side with the player dead and respawned as a ghost.
 */
package dev.cyrara.spiritlinks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import dev.cyrara.spiritlinks.client.ClientState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.StandInGame;

/** The mod's client half on the stand-in client: messages, HUD, world marker, breadcrumbs, clicks. */
class ClientTest {
    private StandInGame game;
    private ServerPlayer p;

    @BeforeEach
    void ghost() {
        // ClientState is static, so it is cleared before the new game starts; otherwise values
        // from an earlier test would satisfy these assertions.
        ClientState.clearAll();
        game = Games.start(Dist.CLIENT, 4);
        p = game.player;
        p.die();
        p.respawn();
    }

    /**
     * Renders a fresh frame on every call, so each call reflects the player's position at that
     * moment.
     */
    private List<String> strings() { return game.render(1f).strings().stream().map(Font.Drawn::text).toList(); }

    @Test
    void deathPointAndHealerTargetReachTheClientAndAreClearedOnRevive() {
        assertTrue(ClientState.hasDeathPoint);
        assertEquals("minecraft:overworld", ClientState.deathDim);
        // 0.5 is the x where the player stands when the game starts, and so where it died.
        assertEquals(0.5, ClientState.deathX);
        game.command("/spirit spawnhealer villager");
        game.tick();
        assertTrue(ClientState.hasHealerTarget);
        // A click at the player's own position revives it. All three client flags must then be
        // false together.
        assertTrue(SpiritLinks.INSTANCE.getGhostManager().tryRescueAtClick(p, p.m_20182_()));
        assertFalse(ClientState.hasDeathPoint || ClientState.hasHealerTarget || ClientState.isGhost);
    }

    @Test
    void theClientKeepsTheGhostFlying() {
        // Only the server-side copy is switched off. A single client tick has to turn the client
        // flag back on with exactly one ability update, and leave the server flag true.
        p.m_150110_().f_35935_ = false;
        game.clientTick();
        assertTrue(Minecraft.m_91087_().f_91074_.m_150110_().f_35935_);
        assertEquals(1, Minecraft.m_91087_().f_91074_.abilityUpdates());
        assertTrue(p.m_150110_().f_35935_);
    }

    @Test
    void aClickInTheAirNearTheDeathPointRevives() {
        // The move keeps the click close to the death point, and the miss check confirms the click
        // hit no block.
        p.m_6034_(3.5, 64, 4.5);
        assertEquals("right-click in the air", game.click());
        assertEquals(HitResult.Type.MISS, Minecraft.m_91087_().f_91077_.m_6662_());
        assertFalse(SpiritLinks.INSTANCE.getGhostManager().isGhost(p));
        assertFalse(ClientState.hasDeathPoint);
    }

    @Test
    void hudShowsTheDistanceInTheDeathsDimensionAndTheDimensionElsewhere() {
        // From 3.5, 64, 4.5 to the death point at 0.5, 64, 0.5 the offsets are 3 and 4, which
        // gives the 5.0 in the HUD strings.
        p.m_6034_(3.5, 64, 4.5);
        List<String> drawn = strings();
        assertTrue(drawn.containsAll(List.of("Latest Death 5.0m", "You are a ghost...", "§c☠", "§fLatest Death §8(5m)")), drawn.toString());
        // The marker's background is drawn first, around the marker 1.9 above the death point.
        List<Vector3f> background = game.render(1f).quadCorners().subList(0, 4);
        // Corners are relative to the player: the death point minus the player's position is (-3,
        // 0, -4), and the marker is 1.9 higher, so each corner lies within 2 of (-3, 1.9, -4).
        for (Vector3f c : background) assertTrue(c.distance(-3f, 1.9f, -4f) < 2f, background.toString());
        // In another dimension the distance and the world marker are dropped, and only the
        // dimension text remains.
        p.m_8999_(game.server.m_129880_(Level.f_46429_), 0, 64, 0, 0, 0);
        assertEquals(List.of("You are a ghost...", "Latest Death (Dim minecraft:overworld)"), strings());
    }

    @Test
    void breadcrumbsLeadToTheHealerSpacedByTheStep() {
        // A step of 2.0 and a spawn every tick let one tick lay the whole trail.
        SLConfig.clientBreadcrumbStep.set(2.0);
        SLConfig.clientBreadcrumbSpawnEveryTicks.set(1);
        game.command("/spirit spawnhealer villager");
        // The healer was spawned at the start position, so the player is about 20 blocks away. At
        // a step of 2 that gives at least 9 crumbs.
        p.m_6034_(20.5, 64, 0.5);
        game.tick();
        List<ClientLevel.Particle> crumbs = game.render(1f).particles();
        assertTrue(crumbs.size() >= 9, crumbs.toString());
        assertEquals(2.0, crumbs.get(0).pos().m_82554_(crumbs.get(1).pos()), 1e-9);
        // The trail starts at the player and runs toward the healer at lower x.
        assertTrue(crumbs.get(crumbs.size() - 1).pos().f_82479_ < crumbs.get(0).pos().f_82479_);
        game.clientTick();
        // Another client tick leaves the particle count unchanged.
        assertEquals(crumbs.size(), game.render(1f).particles().size());
    }
}
