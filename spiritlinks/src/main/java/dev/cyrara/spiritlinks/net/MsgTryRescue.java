package dev.cyrara.spiritlinks.net;

import dev.cyrara.spiritlinks.SpiritLinks;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> server click in the air: the point looked at, three doubles (24 bytes).
 */
public final class MsgTryRescue {
    public double x, y, z;

    public MsgTryRescue(double x, double y, double z) {
        this.x = x; this.y = y; this.z = z;
    }

    public static void encode(MsgTryRescue msg, FriendlyByteBuf buf) {
        buf.writeDouble(msg.x); buf.writeDouble(msg.y); buf.writeDouble(msg.z);
    }

    public static MsgTryRescue decode(FriendlyByteBuf buf) {
        return new MsgTryRescue(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    public static void handle(MsgTryRescue msg, Supplier<NetworkEvent.Context> ctx) {
        // Runs on the server thread; the sender is null only when the message did not come from a
        // player.
        ctx.get().enqueueWork(() -> {
            ServerPlayer p = ctx.get().getSender();
            if (p == null || SpiritLinks.INSTANCE == null) return;
            SpiritLinks.INSTANCE.getGhostManager().tryRescueAtClick(p, new Vec3(msg.x, msg.y, msg.z));
        });
        ctx.get().setPacketHandled(true);
    }
}
