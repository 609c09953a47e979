package dev.cyrara.spiritlinks.net;

import dev.cyrara.spiritlinks.client.ClientState;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

/**
 * Server -> client death location. The wire layout is a fixed 36 bytes: int dim, three doubles,
 * then long deathMillis.
 */
public final class MsgSetDeathPoint implements IMessage {
    public int dim;
    public double x, y, z;
    public long deathMillis;

    /**
     * No-arg constructor lets the channel create an instance before fromBytes fills it.
     */
    public MsgSetDeathPoint() {}
    public MsgSetDeathPoint(int dim, double x, double y, double z, long deathMillis) {
        this.dim = dim; this.x = x; this.y = y; this.z = z; this.deathMillis = deathMillis;
    }

    /**
     * Read order must match toBytes exactly; any reordering shifts every later field.
     */
    @Override public void fromBytes(ByteBuf buf) {
        dim = buf.readInt();
        x = buf.readDouble();
        y = buf.readDouble();
        z = buf.readDouble();
        deathMillis = buf.readLong();
    }

    @Override public void toBytes(ByteBuf buf) {
        buf.writeInt(dim);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeLong(deathMillis);
    }

    public static final class Handler implements IMessageHandler<MsgSetDeathPoint, IMessage> {
        @Override
        public IMessage onMessage(MsgSetDeathPoint msg, MessageContext ctx) {
            Minecraft mc = Minecraft.func_71410_x(); // Minecraft.getMinecraft()
            if (mc == null) return null;

            // scheduleTask(Runnable): run on the main client thread
            mc.func_152344_a(() -> {
                // Ghost mode is switched on only after the death point is stored, within the same
                // main-thread task.
                ClientState.setDeathPoint(msg.dim, msg.x, msg.y, msg.z, msg.deathMillis);
                ClientState.setGhost(true);
            });

            return null; // no reply
        }
    }
    // --- No-op handler registered when not running on the client ---
    public static final class DummyHandler implements IMessageHandler<MsgSetDeathPoint, IMessage> {
        @Override
        public IMessage onMessage(MsgSetDeathPoint msg, MessageContext ctx) {
            return null;
        }
    }
}
