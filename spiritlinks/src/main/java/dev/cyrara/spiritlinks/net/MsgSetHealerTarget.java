package dev.cyrara.spiritlinks.net;

import dev.cyrara.spiritlinks.client.ClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

// Server -> client healer target
public final class MsgSetHealerTarget {
    /**
     * has marks whether a target exists; the dimension and coordinates are written either way, so
     * every message is 1 byte, the dimension string, then 24 bytes (3*8).
     */
    public boolean has; public String dim; public double x,y,z;

    public MsgSetHealerTarget(boolean has, String dim, double x, double y, double z) {
        this.has=has; this.dim=dim; this.x=x; this.y=y; this.z=z;
    }

    public static void encode(MsgSetHealerTarget msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.has);
        buf.m_130070_(msg.dim);
        buf.writeDouble(msg.x); buf.writeDouble(msg.y); buf.writeDouble(msg.z);
    }

    public static MsgSetHealerTarget decode(FriendlyByteBuf buf) {
        // Must mirror encode field for field, starting with the boolean.
        return new MsgSetHealerTarget(buf.readBoolean(), buf.m_130277_(), buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    public static void handle(MsgSetHealerTarget msg, Supplier<NetworkEvent.Context> ctx) {
        // Applied on the main client thread rather than the network thread that delivered the
        // message.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientState.setHealerTarget(msg.has, msg.dim, msg.x, msg.y, msg.z)));
        ctx.get().setPacketHandled(true);
    }
}
