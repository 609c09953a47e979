/*
 * Handles the player-only /spirit command by dispatching on its first argument. Admin subcommands
 * set or clear the cemetery and spawn or remove marked healer entities through the plugin and its
 * healer helper. The res/spirit branch checks ghost state, cemetery, cooldown and cost in that
 * order before charging. It then schedules the tomb break and hands the player to GhostManager for
 * resurrection at the cemetery.
 */
package dev.cyrara.spiritlinks;

import java.util.Arrays;
import java.util.Locale;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

final class SpiritCommand implements CommandExecutor {
    private final SpiritLinks plugin;
    private final GhostManager ghosts;

    SpiritCommand(SpiritLinks plugin, GhostManager ghosts) {
        this.plugin = plugin;
        this.ghosts = ghosts;
    }

    /**
     * A null string, for example a message key missing from the config, becomes an empty message.
     * '&' codes are translated to chat colours.
     */
    private static String color(String s) {
        return ChatColor.translateAlternateColorCodes('&', s == null ? "" : s);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean onCommand(CommandSender s, Command cmd, String label, String[] args) {
        // Returning true in every branch stops Bukkit from echoing the command's registered usage
        // text, so each path sends its own reply.
        if (!(s instanceof Player)) {
            s.sendMessage("Players only.");
            return true;
        }
        Player p = (Player) s;

        if (args.length == 0) {
            sendUsage(p);
            return true;
        }

        // The subcommand is lowercased before matching, so "RES" and "res" behave alike. Anything
        // unrecognised falls through to the usage list.
        switch (args[0].toLowerCase()) {
            case "setcemetery":
                if (!p.hasPermission("spiritlinks.admin")) {
                    p.sendMessage(ChatColor.RED + "No permission.");
                    return true;
                }
                // The res branch later reads this point back through plugin.getCemetery() as the
                // resurrection target.
                plugin.writeCemetery(p.getLocation());
                p.sendMessage(ChatColor.GREEN + "Cemetery set here.");
                return true;

            case "clearcemetery":
                if (!p.hasPermission("spiritlinks.admin")) {
                    p.sendMessage(ChatColor.RED + "No permission.");
                    return true;
                }
                // While plugin.getCemetery() returns null, res refuses with the needCemetery
                // message.
                plugin.clearCemetery();
                p.sendMessage(ChatColor.YELLOW + "Cemetery cleared. Use /spirit setcemetery to set it again.");
                return true;

            case "status":
                // Ghost status comes from isGhost, while death coordinates come from stored
                // GhostData, so either line can appear without the other. The int casts truncate
                // toward zero, so x = -3.7 prints as -3.
                GhostManager.GhostData g = ghosts.getGhostData(p.getUniqueId());
                p.sendMessage(ghosts.isGhost(p) ? ChatColor.AQUA + "You are a ghost." : ChatColor.GREEN + "You are alive.");
                if (g != null) {
                    p.sendMessage(ChatColor.GRAY + "Death at " + g.world + " " + (int) g.x + " " + (int) g.y + " " + (int) g.z);
                }
                return true;

            case "spawnhealer": {
                if (!p.hasPermission("spiritlinks.admin")) {
                    p.sendMessage(ChatColor.RED + "No permission.");
                    return true;
                }
                if (args.length < 2) {
                    p.sendMessage(ChatColor.YELLOW + "Usage: /spirit spawnhealer <giant|golem|guardian|villager|polar_bear> [Custom Name...]");
                    return true;
                }
                String kind = args[1];
                // Every argument after the kind is rejoined with spaces. For example, "spawnhealer
                // golem Old Grave Keeper" gives kind "golem" and name "Old Grave Keeper". The kind
                // string is passed on unchecked here.
                String customName = (args.length >= 3)
                        ? String.join(" ", Arrays.copyOfRange(args, 2, args.length))
                        : "Spirit Healer";
                plugin.getHealer().spawnHealerAt(p, kind, customName);
                return true;
            }

            case "removehealer": {
                if (!p.hasPermission("spiritlinks.admin")) {
                    p.sendMessage(ChatColor.RED + "No permission.");
                    return true;
                }
                Entity nearest = plugin.getHealer().findNearestMarkedHealer(p);
                if (nearest == null) {
                    p.sendMessage(ChatColor.YELLOW + "No marked Spirit Healer found in this world.");
                    return true;
                }
                // The display name is captured before the entity is killed and has its colour
                // codes stripped. Without a custom name, the entity type name is used instead.
                String nm = (nearest.getCustomName() != null)
                        ? ChatColor.stripColor(nearest.getCustomName())
                        : nearest.getType().name();
                // Sound and particles play only when unmarkAndKill reports success. The particles
                // are sent to this player alone, at the spot where the healer stood.
                if (plugin.getHealer().unmarkAndKill(nearest)) {
                    p.sendMessage(ChatColor.GREEN + "Removed healer: " + nm);
                    p.getWorld().playSound(p.getLocation(), Sound.ENTITY_ZOMBIE_VILLAGER_CURE, 1.0f, 0.8f);
                    p.spawnParticle(Particle.SMOKE_LARGE, nearest.getLocation().add(0, 1.0, 0), 20, 0.5, 0.5, 0.5, 0.01);
                } else {
                    p.sendMessage(ChatColor.RED + "Failed to remove healer.");
                }
                return true;
            }

            case "res":
            // "res" and "spirit" are aliases for the same resurrection flow.
            case "spirit": {
                if (!ghosts.isGhost(p)) {
                    p.sendMessage(color(plugin.getConfig().getString("messages.notGhost")));
                    return true;
                }
                if (plugin.getCemetery() == null) {
                    p.sendMessage(color(plugin.getConfig().getString("messages.needCemetery")));
                    return true;
                }

                GhostManager.GhostData gd = ghosts.getGhostData(p.getUniqueId());
                // Elapsed time is whole seconds by integer division. With no death data it counts
                // as 0, so the full cooldown applies. For example, a death 12.9 s ago gives since
                // = 12, and with cd = 45 the message shows 33 seconds left.
                long since = (gd == null) ? 0 : (System.currentTimeMillis() - gd.deathMillis) / 1000L;
                long cd = plugin.getConfig().getLong("cooldownSeconds", 45L);
                if (since < cd) {
                    p.sendMessage(color(plugin.getConfig().getString("messages.cooldown")
                            .replace("%secs%", String.valueOf(cd - since))));
                    return true;
                }

                // An amount of 0 or less makes resurrection free. For "xp", whole levels are
                // deducted, so level 7 with amount 5 leaves level 2. "money" is charged only when
                // an economy is available. With any other type, or no economy, nothing is charged
                // and the flow continues.
                String type = plugin.getConfig().getString("cost.type", "xp").toLowerCase(Locale.ROOT);
                int amount = plugin.getConfig().getInt("cost.amount", 5);
                if (amount > 0) {
                    if (type.equals("xp")) {
                        if (p.getLevel() < amount) {
                            p.sendMessage(color(plugin.getConfig().getString("messages.noFunds")));
                            return true;
                        }
                        p.setLevel(p.getLevel() - amount);
                        p.sendMessage(color(plugin.getConfig().getString("messages.chargedXP").replace("%amt%", String.valueOf(amount))));
                    } else if (type.equals("money") && plugin.getEconomy() != null) {
                        Economy econ = plugin.getEconomy();
                        if (econ.getBalance(p) < amount) {
                            p.sendMessage(color(plugin.getConfig().getString("messages.noFunds")));
                            return true;
                        }
                        econ.withdrawPlayer(p, amount);
                        p.sendMessage(color(plugin.getConfig().getString("messages.chargedMoney").replace("%amt%", String.valueOf(amount))));
                    }
                }

                // The tomb block is broken on a later tick through the scheduler. The drop
                // argument is an AIR stack. This break runs after the resurrectAtPublic call below
                // has already been made.
                if (plugin.getConfig().getBoolean("destroyTombOnRes", true) && gd != null) {
                    Location tomb = gd.toLocation();
                    if (tomb != null && tomb.getWorld() != null) {
                        Bukkit.getScheduler().runTask(plugin,
                                () -> tomb.getBlock().breakNaturally(new ItemStack(Material.AIR)));
                    }
                }

                // Reached only after every check has passed and any charge has been taken, so a
                // refusal above never costs the player anything.
                ghosts.resurrectAtPublic(p, plugin.getCemetery());
                return true;
            }

            default:
                sendUsage(p);
                return true;
        }
    }

    /**
     * Lists the subcommands, including the sneak-right-click healer toggle, which is handled
     * outside this executor.
     */
    private void sendUsage(Player p) {
        p.sendMessage(ChatColor.AQUA + "/spirit setcemetery" + ChatColor.GRAY + " - set Spirit Healer (cemetery)");
        p.sendMessage(ChatColor.AQUA + "/spirit clearcemetery" + ChatColor.GRAY + " - remove the cemetery");
        p.sendMessage(ChatColor.AQUA + "/spirit res" + ChatColor.GRAY + " - resurrect at cemetery (cooldown + cost)");
        p.sendMessage(ChatColor.AQUA + "/spirit status" + ChatColor.GRAY + " - show ghost/death info");
        p.sendMessage(ChatColor.AQUA + "/spirit spawnhealer <giant|golem|guardian|villager|polar_bear> [Name]" + ChatColor.GRAY + " - spawn & mark healer");
        p.sendMessage(ChatColor.AQUA + "/spirit removehealer" + ChatColor.GRAY + " - unmark & kill nearest healer");
        p.sendMessage(ChatColor.GRAY + "Admins: Sneak + right-click an entity with a WOOD_SPADE to toggle Spirit Healer.");
    }
}
