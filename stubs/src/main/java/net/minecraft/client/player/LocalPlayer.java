// Stand-in for the host (Minecraft 1.20.1 client): a renderer stand-in that keeps what is drawn and draws nothing.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

/** The client's own player. */
public class LocalPlayer extends Player {
    private boolean creative, spectator;
    private int abilityUpdates;

    public LocalPlayer(ClientLevel level) { super(level); }

    @Override public boolean m_7500_() { return creative; }
    @Override public boolean m_5833_() { return spectator; }
    @Override public void m_6885_() { abilityUpdates++; }
    public int abilityUpdates() { return abilityUpdates; }

    public void setMode(boolean creative, boolean spectator) { this.creative = creative; this.spectator = spectator; }
}
