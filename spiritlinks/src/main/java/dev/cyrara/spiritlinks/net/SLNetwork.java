/*
 * Builds the mod's single Forge SimpleChannel and registers four message types on it: one
 * client-to-server and three server-to-client. It also offers two send helpers. init must run
 * before anything is sent, because CHANNEL stays null until then and both helpers silently drop
 * messages while it is null.
 */
package dev.cyrara.spiritlinks.net;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class SLNetwork {
    private SLNetwork() {}

    private static final String PROTOCOL = "1";
    /**
     * Public and non-final; it holds null until init assigns it.
     */
    public static SimpleChannel CHANNEL;

    /**
     * Discriminators come from this counter in registration order: MsgTryRescue 0,
     * MsgSetDeathPoint 1, MsgClearDeathPoint 2, MsgSetHealerTarget 3. Reordering the registrations
     * changes these wire IDs, so both sides must run the same init.
     */
    private static int id = 0;
    private static boolean inited = false;             // <-- guard

    public static void init() {
        if (inited) return;                             // prevent double-register
        inited = true;

        // The supplier gives the version this side sends. The two equals predicates accept a peer,
        // on either side, only when its version string matches PROTOCOL exactly.
        CHANNEL = NetworkRegistry.newSimpleChannel(
                new ResourceLocation("spiritlinks", "main"),
                () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals
        );

        // ====== Register packets ONCE here ======
        // C -> S: healer "Try Rescue"
        CHANNEL.messageBuilder(MsgTryRescue.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .decoder(MsgTryRescue::decode)
                .encoder(MsgTryRescue::encode)
                .consumerMainThread(MsgTryRescue::handle)
                .add();


        // S -> C: set death point
        CHANNEL.messageBuilder(MsgSetDeathPoint.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .decoder(MsgSetDeathPoint::decode)
                .encoder(MsgSetDeathPoint::encode)
                .consumerMainThread(MsgSetDeathPoint::handle)
                .add();

        // S -> C: clear death point
        CHANNEL.messageBuilder(MsgClearDeathPoint.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .decoder(MsgClearDeathPoint::decode)
                .encoder(MsgClearDeathPoint::encode)
                .consumerMainThread(MsgClearDeathPoint::handle)
                .add();

        // S -> C: set healer target
        CHANNEL.messageBuilder(MsgSetHealerTarget.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .decoder(MsgSetHealerTarget::decode)
                .encoder(MsgSetHealerTarget::encode)
                .consumerMainThread(MsgSetHealerTarget::handle)
                .add();

    }

    // Helper senders (server -> client)
    public static void sendTo(Object msg, ServerPlayer player) {
        // A missing channel, message or player makes the call a no-op rather than an error.
        if (CHANNEL == null || msg == null || player == null) return;
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), msg);
    }

    // Helper senders (client -> server)
    public static void sendToServer(Object msg) {
        // This returns without sending if init has not run or msg is null.
        if (CHANNEL == null || msg == null) return;
        CHANNEL.sendToServer(msg);
    }
}
