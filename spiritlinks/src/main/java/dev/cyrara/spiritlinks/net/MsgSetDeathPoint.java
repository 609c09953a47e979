package dev.cyrara.spiritlinks.net;

import dev.cyrara.spiritlinks.client.ClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client death location. The wire layout is the dimension id as a UTF-8 string (a
 * VarInt length, then its bytes), three doubles, then long deathMillis: 32 bytes after the string.
 */
public final class MsgSetDeathPoint {
    public String dim;
    public double x, y, z;
    public long deathMillis;

    public MsgSetDeathPoint(String dim, double x, double y, double z, long deathMillis) {
        this.dim = dim; this.x = x; this.y = y; this.z = z; this.deathMillis = deathMillis;
    }

    public static void encode(MsgSetDeathPoint msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.dim);
        buf.writeDouble(msg.x);
        buf.writeDouble(msg.y);
        buf.writeDouble(msg.z);
        buf.writeLong(msg.deathMillis);
    }

    /**
     * Read order must match encode exactly; any reordering shifts every later field.
     */
    public static MsgSetDeathPoint decode(FriendlyByteBuf buf) {
        return new MsgSetDeathPoint(buf.m_130277_(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readLong());
    }

    public static void handle(MsgSetDeathPoint msg, Supplier<NetworkEvent.Context> ctx) {
        // Runs on the main client thread
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            // Ghost mode is switched on only after the death point is stored, within the same
            // main-thread task.
            ClientState.setDeathPoint(msg.dim, msg.x, msg.y, msg.z, msg.deathMillis);
            ClientState.setGhost(true);
        }));
        ctx.get().setPacketHandled(true);
    }
}
