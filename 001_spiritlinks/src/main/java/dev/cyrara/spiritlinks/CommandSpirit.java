/*
 * Builds the /spirit command tree on a Brigadier dispatcher and routes each subcommand to a
 * handler that forwards to GhostManager, HealerSystems or SLData. Every handler first calls
 * requirePlayer, so a non-player source gets "Players only." and result 0; otherwise the handler
 * returns 1 whether or not the underlying action did anything. setcemetery, clearcemetery,
 * spawnhealer and removehealer sit behind the m_6761_(2) requirement, while status, res,
 * healaccept and healdeny have none. The /ghost and /reclaim roots redirect into the same node, so
 * they share every subcommand and permission check.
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
     * The bare spirit literal runs usage when no subcommand follows. spawnhealer has two executes:
     * kind alone passes a null name, while kind plus the greedy name argument passes the rest of
     * the line, so names may contain spaces such as "Old Sage".
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, GhostManager ghosts, HealerSystems healers) {
        // The spirit node must be registered here before the alias registrations below, because
        // they look it up with getChild and would get no node otherwise.
        dispatcher.register(
                Commands.m_82127_("spirit")
                        // OP level 2+ commands
                        .then(
                                Commands.m_82127_("setcemetery")
                                        .requires(src -> src.m_6761_(2))
                                        .executes(ctx -> setcemetery(ctx, ghosts, healers))
                        )
                        .then(
                                Commands.m_82127_("clearcemetery")
                                        .requires(src -> src.m_6761_(2))
                                        .executes(ctx -> clearcemetery(ctx))
                        )

                        .then(
                                Commands.m_82127_("status")
                                        .executes(ctx -> status(ctx, ghosts))
                        )
                        .then(
                                Commands.m_82127_("spawnhealer")
                                        .requires(src -> src.m_6761_(2))
                                        .then(Commands.m_82129_("kind", StringArgumentType.word())
                                                .executes(ctx -> spawnhealer(ctx, healers, null))
                                                .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                                                        .executes(ctx -> spawnhealer(ctx, healers, StringArgumentType.getString(ctx, "name"))))))
                        .then(
                                Commands.m_82127_("removehealer")
                                        .requires(src -> src.m_6761_(2))
                                        .executes(ctx -> removehealer(ctx, healers))
                        )
                        .then(
                                Commands.m_82127_("res")
                                        .executes(ctx -> res(ctx, ghosts))
                        )
                        .then(
                                Commands.m_82127_("healaccept")
                                        .executes(ctx -> healaccept(ctx, ghosts))
                        )
                        .then(
                                Commands.m_82127_("healdeny")
                                        .executes(ctx -> healdeny(ctx, ghosts))
                        )

                        // Usage help
                        .executes(ctx -> usage(ctx))
        );

        // /ghost and /reclaim aliases -> /spirit
        dispatcher.register(Commands.m_82127_("ghost")
                .redirect(dispatcher.getRoot().getChild("spirit")));
        // Same redirect as /ghost, so /reclaim res reaches the same res handler as /spirit res,
        // including the same requires checks.
        dispatcher.register(Commands.m_82127_("reclaim")
                .redirect(dispatcher.getRoot().getChild("spirit")));
    }

    /**
     * Reports the error to the source itself and returns null; each caller then returns 0 without
     * doing anything.
     */
    private static ServerPlayer requirePlayer(CommandContext<CommandSourceStack> ctx) {
        if (ctx.getSource().m_81373_() instanceof ServerPlayer sp) return sp;
        ctx.getSource().m_243053_(Component.m_237113_("Players only."));
        return null;
    }

    /**
     * Stores the cemetery as the player's dimension id string plus the exact double coordinates of
     * the player's current position.
     */
    private static int setcemetery(CommandContext<CommandSourceStack> ctx, GhostManager ghosts, HealerSystems healers) {
        ServerPlayer p = requirePlayer(ctx);
        if (p == null) return 0;
        MinecraftServer server = p.m_20194_();
        if (server == null) return 0;
        SLData data = SLData.get(server);
        // The dimension is kept as the ResourceLocation's namespace:path text, which is how SLData
        // receives it.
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
     * The alive/ghost line and the death line come from separate calls, so a player who is alive
     * but still has GhostData also sees a death line. The int casts truncate toward zero, so x =
     * -3.7 prints as -3.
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
     * Validation of kind happens in spawnHealerAt, which sends its own message for an unknown
     * type; this still returns 1. A blank name falls back to "Spirit Healer", and spawnHealerAt
     * trims any other name.
     */
    private static int spawnhealer(CommandContext<CommandSourceStack> ctx, HealerSystems healers, String customName) {
        ServerPlayer p = requirePlayer(ctx);
        if (p == null) return 0;
        String kind = StringArgumentType.getString(ctx, "kind");
        String name = (customName == null || customName.trim().isEmpty()) ? "Spirit Healer" : customName;
        healers.spawnHealerAt(p, kind, name);
        return 1;
    }

    /**
     * Returns 1 in both outcomes; only the chat message tells the admin whether a healer was
     * found.
     */
    private static int removehealer(CommandContext<CommandSourceStack> ctx, HealerSystems healers) {
        ServerPlayer p = requirePlayer(ctx);
        if (p == null) return 0;
        boolean ok = healers.removeNearestHealer(p);
        p.m_213846_(Component.m_237113_(ok ? "Removed nearest healer." : "No marked healer found."));
        return 1;
    }

    /**
     * All outcome messaging and checks for the resurrection are left to GhostManager.
     */
    private static int res(CommandContext<CommandSourceStack> ctx, GhostManager ghosts) {
        ServerPlayer p = requirePlayer(ctx);
        if (p == null) return 0;
        ghosts.tryResurrectAtCemetery(p);
        return 1;
    }

    /**
     * Passes true as the accept answer; healdeny below passes false into the same GhostManager
     * method.
     */
    private static int healaccept(CommandContext<CommandSourceStack> ctx, GhostManager ghosts) {
        ServerPlayer p = requirePlayer(ctx);
        if (p == null) return 0;
        ghosts.answerHealerRevive(p, true);
        return 1;
    }

    private static int healdeny(CommandContext<CommandSourceStack> ctx, GhostManager ghosts) {
        ServerPlayer p = requirePlayer(ctx);
        if (p == null) return 0;
        ghosts.answerHealerRevive(p, false);
        return 1;
    }

    /**
     * Lists every subcommand regardless of the caller's permission level; the mark item in the
     * last line is read from SLConfig on each call.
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
        p.m_213846_(Component.m_237113_("Admin marking: Sneak + right-click an entity with " + SLConfig.healer.getMarkItem()));
        return 1;
    }
}
