package dev.cyrara.spiritlinks.net;

import dev.cyrara.spiritlinks.client.ClientState;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

// Server -> client healer target
public final class MsgSetHealerTarget implements IMessage {
    /**
     * has marks whether a target exists; the coordinates are written either way, so every message
     * is 29 bytes (1 + 4 + 3*8).
     */
    public boolean has; public int dim; public double x,y,z;

    public MsgSetHealerTarget() {}
    public MsgSetHealerTarget(boolean has, int dim, double x, double y, double z) {
        this.has=has; this.dim=dim; this.x=x; this.y=y; this.z=z;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // Must mirror toBytes field for field, starting with the boolean.
        has = buf.readBoolean();
        dim = buf.readInt();
        x = buf.readDouble(); y = buf.readDouble(); z = buf.readDouble();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeBoolean(has);
        buf.writeInt(dim);
        buf.writeDouble(x); buf.writeDouble(y); buf.writeDouble(z);
    }

    public static final class Handler implements IMessageHandler<MsgSetHealerTarget, IMessage> {
        @Override public IMessage onMessage(MsgSetHealerTarget msg, MessageContext ctx) {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc == null) return null;

            // Applied on the main client thread rather than the network thread that delivered the
            // message.
            mc.func_152344_a(() -> ClientState.setHealerTarget(msg.has, msg.dim, msg.x, msg.y, msg.z));

            return null;
        }
    }
    // --- No-op handler registered when not running on the client ---
    public static final class DummyHandler implements IMessageHandler<MsgSetHealerTarget, IMessage> {
        @Override
        public IMessage onMessage(MsgSetHealerTarget msg, MessageContext ctx) {
            return null;
        }
    }
}
