// Stand-in for the LucsemporiumRPG mod: the real mod supplies this class at run time.
package com.luc.lucrpg.net;

import com.luc.lucrpg.data.PlayerRpgData;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** The server sends a player their stats; the client keeps what it last received. */
public final class Network {
    public record Stats(int xp, int xpWindowLo, int xpWindowHi) {}

    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("lucrpg", "main"), () -> "1", "1"::equals, "1"::equals);

    /** The client's copy of its player's stats; null until the first arrives. */
    public static Stats clientStats;

    static {
        CHANNEL.messageBuilder(Stats.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> b.writeInt(m.xp()).writeInt(m.xpWindowLo()).writeInt(m.xpWindowHi()))
                .decoder(b -> new Stats(b.readInt(), b.readInt(), b.readInt()))
                .consumerMainThread((m, ctx) -> clientStats = m)
                .add();
    }

    private Network() {}

    public static void sendStats(ServerPlayer player, PlayerRpgData data) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Stats(data.xp, data.xpWindowLo, data.xpWindowHi));
        data.dirty = false;
    }
}
