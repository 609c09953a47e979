/*
 * Carries an empty server-to-client message whose arrival alone clears the client's stored death
 * point and healer target and ends ghost mode. Encoding writes nothing and decoding reads nothing,
 * so every instance is the same.
 */
package dev.cyrara.spiritlinks.net;

import dev.cyrara.spiritlinks.client.ClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class MsgClearDeathPoint {

    public static void encode(MsgClearDeathPoint msg, FriendlyByteBuf buf) { }

    public static MsgClearDeathPoint decode(FriendlyByteBuf buf) {
        return new MsgClearDeathPoint();
    }

    public static void handle(MsgClearDeathPoint msg, Supplier<NetworkEvent.Context> ctx) {
        // The work is queued onto the main thread, and DistExecutor runs the ClientState calls
        // only on a client.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            ClientState.clearDeathPoint();
            ClientState.clearHealerTarget();
            ClientState.setGhost(false); // no longer a ghost
        }));
        ctx.get().setPacketHandled(true);
    }
}
