// Stand-in for the host (Minecraft Forge 47): the real game supplies this class at run time.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * An in-process channel: each message is encoded into a buffer and decoded again, as it would be
 * on the wire, then handed to its consumer on the receiving side.
 */
public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Class<?>, Registered<?>> messages = new HashMap<>();
    private final Map<Integer, Class<?>> ids = new HashMap<>();

    private record Registered<M>(int id, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
                                 Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {}

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(type, id, direction);
    }

    /** Reaches the client only when this process has one and it plays as that player; the codecs run either way. */
    public void send(PacketDistributor.PacketTarget target, Object msg) {
        Minecraft mc = Minecraft.m_91087_();
        boolean client = mc != null && mc.f_91074_ != null && mc.f_91074_.m_20148_().equals(target.player().m_20148_());
        deliver(msg, NetworkDirection.PLAY_TO_CLIENT, null, client);
    }

    /** The sender is the server's player that the local client plays as. */
    public void sendToServer(Object msg) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        Minecraft mc = Minecraft.m_91087_();
        ServerPlayer sender = null;
        if (server != null && mc != null && mc.f_91074_ != null) {
            for (ServerPlayer p : server.players()) if (p.m_20148_().equals(mc.f_91074_.m_20148_())) sender = p;
        }
        deliver(msg, NetworkDirection.PLAY_TO_SERVER, sender, true);
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(Object msg, NetworkDirection direction, ServerPlayer sender, boolean arrives) {
        Registered<M> reg = (Registered<M>) messages.get(msg.getClass());
        if (reg == null) throw new IllegalArgumentException("Unregistered message on " + name + ": " + msg.getClass().getName());
        if (reg.direction() != direction) throw new IllegalStateException(msg.getClass().getSimpleName() + " is registered for " + reg.direction());
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130130_(reg.id());
        reg.encoder().accept((M) msg, buf);
        Registered<M> in = (Registered<M>) messages.get(ids.get(buf.m_130242_()));
        M decoded = in.decoder().apply(buf);
        if (buf.isReadable()) throw new IllegalStateException(buf.readableBytes() + " bytes left after decoding " + msg.getClass().getSimpleName());
        if (!arrives) return;
        NetworkEvent.Context ctx = new NetworkEvent.Context(direction, sender);
        // The consumer runs right here on the sending thread, before send or sendToServer returns,
        // with no network hop in between. In Forge the message reaches the other side later, over
        // the connection.
        in.consumer().accept(decoded, () -> ctx);
    }

    public final class MessageBuilder<M> {
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(Class<M> type, int id, NetworkDirection direction) { this.type = type; this.id = id; this.direction = direction; }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> e) { encoder = e; return this; }
        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> d) { decoder = d; return this; }
        /**
         * The consumer is only stored here. In Forge, consumerMainThread wraps it so that it is
         * queued on the main thread and the packet is marked handled.
         */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> c) { consumer = c; return this; }

        public void add() {
            if (ids.containsKey(id)) throw new IllegalStateException("Duplicate message id " + id + " on " + name);
            ids.put(id, type);
            messages.put(type, new Registered<>(id, direction, encoder, decoder, consumer));
        }
    }
}
