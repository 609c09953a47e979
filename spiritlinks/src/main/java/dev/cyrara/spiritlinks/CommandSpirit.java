/*
 * Builds the /spirit command tree with Brigadier and turns each subcommand into a call on
 * GhostManager, HealerSystems or SLData for the player who ran it. The setcemetery, clearcemetery,
 * spawnhealer, removehealer, clearprotection and clearghost branches are gated by m_6761_(2),
 * while status, res, healaccept and healdeny are open to everyone. Every handler first passes
 * through requirePlayer, so console or other non-player sources get "Players only." and result 0.
 * Otherwise handlers return 1 whatever the delegate did. /ghost and /reclaim redirect to the same
 * tree.
 */
package dev.cyrara.spiritlinks;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class CommandSpirit {

    private CommandSpirit() {}

    /**
     * The ghosts and healers instances are captured by the lambdas below, so every later command
     * execution uses the objects passed in at registration.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, GhostManager ghosts, HealerSystems healers) {
        // Running bare /spirit with no subcommand falls through to the final executes and prints
        // the usage list.
        dispatcher.register(Commands.m_82127_("spirit")
            .then(Commands.m_82127_("setcemetery")
                .requires(src -> src.m_6761_(2))
                .executes(ctx -> setcemetery(ctx, ghosts, healers)))
            .then(Commands.m_82127_("clearcemetery")
                .requires(src -> src.m_6761_(2))
                .executes(ctx -> clearcemetery(ctx)))
            .then(Commands.m_82127_("status")
                .executes(ctx -> status(ctx, ghosts)))
            .then(Commands.m_82127_("spawnhealer")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82129_("kind", StringArgumentType.word())
                    .executes(ctx -> spawnhealer(ctx, healers, null))
                    .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                        .executes(ctx -> spawnhealer(ctx, healers, StringArgumentType.getString(ctx, "name"))))))
            .then(Commands.m_82127_("removehealer")
                .requires(src -> src.m_6761_(2))
                .executes(ctx -> removehealer(ctx, healers)))
            .then(Commands.m_82127_("res")
                .executes(ctx -> res(ctx, ghosts)))
            .then(Commands.m_82127_("healaccept")
                .executes(ctx -> healaccept(ctx, ghosts)))
            .then(Commands.m_82127_("healdeny")
                .executes(ctx -> healdeny(ctx, ghosts)))
            .then(Commands.m_82127_("clearprotection")
                .requires(src -> src.m_6761_(2))
                .executes(ctx -> clearprotection(ctx, ghosts)))
            .then(Commands.m_82127_("clearghost")
                .requires(src -> src.m_6761_(2))
                .executes(ctx -> clearghost(ctx, ghosts)))
            .executes(ctx -> usage(ctx))
        );

        // Aliases: /ghost ... and /reclaim ...
        dispatcher.register(Commands.m_82127_("ghost").redirect(dispatcher.getRoot().getChild("spirit")));
        // Both redirects look up the "spirit" node from the dispatcher root, so they only work
        // after the register call above has added it; /reclaim status then runs the same handler
        // as /spirit status.
        dispatcher.register(Commands.m_82127_("reclaim").redirect(dispatcher.getRoot().getChild("spirit")));
    }

    /**
     * Returns the source's m_81373_ entity when it is a ServerPlayer; otherwise it messages the
     * source and returns null, which every handler turns into result 0.
     */
    private static ServerPlayer requirePlayer(CommandContext<CommandSourceStack> ctx) {
        if (ctx.getSource().m_81373_() instanceof ServerPlayer sp) return sp;
        ctx.getSource().m_243053_(Component.m_237113_("Players only."));
        return null;
    }

    /**
     * Stores the player's exact double coordinates together with the dimension id string built
     * from the current level, so a later resurrection can be placed at that spot.
     */
    private static int setcemetery(CommandContext<CommandSourceStack> ctx, GhostManager ghosts, HealerSystems healers) {
        ServerPlayer p = requirePlayer(ctx);
        if (p == null) return 0;
        MinecraftServer server = p.m_20194_();
        if (server == null) return 0;
        SLData data = SLData.get(server);
        String dim = p.m_9236_().m_46472_().m_135782_().toString();
        data.setCemetery(dim, p.m_20185_(), p.m_20186_(), p.m_20189_());
        p.m_213846_(Component.m_237113_("Cemetery set here."));
        return 1;
    }

    private static int clearcemetery(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer p = requirePlayer(ctx);
        if (p == null) return 0;
        MinecraftServer server = p.m_20194_();
        if (server == null) return 0;
        SLData data = SLData.get(server);
        data.clearCemetery();
        p.m_213846_(Component.m_237113_("Cemetery cleared."));
        return 1;
    }

    /**
     * The first message depends only on isGhost, while the death line appears whenever GhostData
     * exists, even for a living player; the int casts truncate toward zero, so an X of -12.7 is
     * shown as -12.
     */
    private static int status(CommandContext<CommandSourceStack> ctx, GhostManager ghosts) {
        ServerPlayer p = requirePlayer(ctx);
        if (p == null) return 0;
        GhostManager.GhostData gd = ghosts.getGhostData(p.m_20148_());
        p.m_213846_(Component.m_237113_(ghosts.isGhost(p) ? "You are a ghost." : "You are alive."));
        if (gd != null) {
            p.m_213846_(Component.m_237113_("Death at dim " + gd.deathDim + " " + (int)gd.deathX + " " + (int)gd.deathY + " " + (int)gd.deathZ));
        }
        return 1;
    }

    /**
     * The kind word is passed through exactly as typed, with no check here against the list
     * printed by usage, and this handler sends no confirmation of its own.
     */
    private static int spawnhealer(CommandContext<CommandSourceStack> ctx, HealerSystems healers, String customName) {
        ServerPlayer p = requirePlayer(ctx);
        if (p == null) return 0;
        String kind = StringArgumentType.getString(ctx, "kind");
        // A missing or whitespace-only name falls back to "Spirit Healer"; any other name is used
        // untrimmed, spaces included.
        String name = (customName == null || customName.trim().isEmpty()) ? "Spirit Healer" : customName;
        healers.spawnHealerAt(p, kind, name);
        return 1;
    }

    private static int removehealer(CommandContext<CommandSourceStack> ctx, HealerSystems healers) {
        ServerPlayer p = requirePlayer(ctx);
        if (p == null) return 0;
        // Reports the outcome in chat, but the command result is 1 even when no healer was
        // removed.
        boolean ok = healers.removeNearestHealer(p);
        p.m_213846_(Component.m_237113_(ok ? "Removed nearest healer." : "No marked healer found."));
        return 1;
    }

    private static int res(CommandContext<CommandSourceStack> ctx, GhostManager ghosts) {
        ServerPlayer p = requirePlayer(ctx);
        if (p == null) return 0;
        // Any success or failure message is left to GhostManager, since this handler always
        // reports 1.
        ghosts.tryResurrectAtCemetery(p);
        return 1;
    }

    private static int healaccept(CommandContext<CommandSourceStack> ctx, GhostManager ghosts) {
        ServerPlayer p = requirePlayer(ctx);
        if (p == null) return 0;
        // healaccept and healdeny share answerHealerRevive and differ only in the boolean passed.
        ghosts.answerHealerRevive(p, true);
        return 1;
    }

    private static int healdeny(CommandContext<CommandSourceStack> ctx, GhostManager ghosts) {
        ServerPlayer p = requirePlayer(ctx);
        if (p == null) return 0;
        ghosts.answerHealerRevive(p, false);
        return 1;
    }

    private static int clearprotection(CommandContext<CommandSourceStack> ctx, GhostManager ghosts) {
        ServerPlayer p = requirePlayer(ctx);
        if (p == null) return 0;
        // Acts only on the player running the command; there is no argument for targeting someone
        // else.
        ghosts.forceClearProtection(p);
        p.m_213846_(Component.m_237113_("Revive protection cleared. You can interact normally."));
        return 1;
    }

    private static int clearghost(CommandContext<CommandSourceStack> ctx, GhostManager ghosts) {
        ServerPlayer p = requirePlayer(ctx);
        if (p == null) return 0;
        // Like clearprotection, this affects the caller only, and the confirmation is sent without
        // checking whether the player was a ghost.
        ghosts.forceRemoveGhost(p);
        p.m_213846_(Component.m_237113_("Ghost state force-cleared. You are alive."));
        return 1;
    }

    /**
     * The list is sent only to players, because requirePlayer rejects other sources first.
     */
    private static int usage(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer p = requirePlayer(ctx);
        if (p == null) return 0;
        p.m_213846_(Component.m_237113_("/spirit setcemetery"));
        p.m_213846_(Component.m_237113_("/spirit clearcemetery"));
        p.m_213846_(Component.m_237113_("/spirit res"));
        p.m_213846_(Component.m_237113_("/spirit status"));
        p.m_213846_(Component.m_237113_("/spirit spawnhealer <giant|golem|guardian|elder_guardian|villager|polar_bear> [Name...]"));
        p.m_213846_(Component.m_237113_("/spirit removehealer"));
        p.m_213846_(Component.m_237113_("/spirit healaccept"));
        p.m_213846_(Component.m_237113_("/spirit healdeny"));
        // The mark item shown is read from SLConfig each time usage runs, so it follows the
        // current config value.
        p.m_213846_(Component.m_237113_("Admin marking: Sneak + right-click an entity with " + SLConfig.healer.getMarkItem()));
        return 1;
    }
}
