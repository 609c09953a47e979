package dev.cyrara.spiritlinks;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerResourcePackStatusEvent;

/**
 * Handles pushing the resource pack and showing friendly hints when it isn't applied.
 */
final class SpiritPackManager implements Listener {
    private final SpiritLinks plugin;

    // Track last push time per player to provide smarter hints (e.g., "probably disabled in settings")
    private final Map<UUID, Long> lastPackPushAt = new HashMap<>();

    SpiritPackManager(SpiritLinks plugin) {
        this.plugin = plugin;
    }

    // ---------------- Config helpers ----------------
    private int cfgPushDelaySeconds() {
        // Negative delays clamp to 0. The default of 10 s becomes 200 ticks when scheduled.
        return Math.max(0, plugin.getConfig().getInt("resourcePack.pushDelaySeconds", 10));
    }

    private boolean cfgUseHash() {
        return plugin.getConfig().getBoolean("resourcePack.useHash", false);
    }

    /**
     * Hints require all three flags to be on.
     */
    private boolean packMessagingEnabled() {
        return plugin.getConfig().getBoolean("resourcePack.enabled", true)
            && plugin.getConfig().getBoolean("music.enabled", true)
            && plugin.getConfig().getBoolean("messages.packHintEnabled", true);
    }

    private static String color(String s) {
        return ChatColor.translateAlternateColorCodes('&', s == null ? "" : s);
    }

    private void sendLines(Player p, List<String> lines, List<String> fallback) {
        // Re-checked at send time, so disabling hints while a wait is pending silences them.
        if (!packMessagingEnabled()) return;
        List<String> toSend = (lines != null && !lines.isEmpty()) ? lines : fallback;
        if (toSend == null || toSend.isEmpty()) return;
        for (String s : toSend) {
            p.sendMessage(color(s));
        }
    }

    private void sendGenericPackHint(Player p) {
        sendLines(p,
            plugin.getConfig().getStringList("messages.packHintGeneric"),
            Arrays.asList(
                "&6This server uses a resource pack for SpiritLinks sounds.",
                "&eIf you didn't get a prompt: &fMultiplayer -> Edit Server -> Server Resource Packs: &aEnabled"
            )
        );
    }

    private void sendProbablyDisabledHint(Player p) {
        // Show the custom message from config if set; else fallback to specific text about client-side disable
        sendLines(p,
            plugin.getConfig().getStringList("messages.packHintProbablyDisabled"),
            Arrays.asList(
                "&cLooks like server resource packs are disabled in your client.",
                "&eFix: &fMultiplayer -> Edit Server -> Server Resource Packs: &aEnabled"
            )
        );
    }

    private void sendDeclinedHint(Player p) {
        sendLines(p,
            plugin.getConfig().getStringList("messages.packHintDeclined"),
            Arrays.asList(
                "&eYou declined the server resource pack.",
                "&7You can change later: Multiplayer -> Edit Server -> Server Resource Packs: &aEnabled"
            )
        );
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        final Player p = e.getPlayer();

        final int delaySec = cfgPushDelaySeconds();
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Checked when the delayed task runs, not at join, so a config change during the delay
            // takes effect.
            if (!plugin.getConfig().getBoolean("resourcePack.autoPushToPlayers", true)) return;

            final Path packZip = plugin.getDataFolder().toPath().resolve("spiritlinks-pack.zip");

            // pushPackTo catches its own failures, such as a missing zip, and only logs them. The
            // wait hint is still scheduled after a failed push.
            pushPackTo(p, packZip);

            if (!packMessagingEnabled()) return;

            // remember the push time
            final Long pushedAt = System.currentTimeMillis();
            lastPackPushAt.put(p.getUniqueId(), pushedAt);

            // after N seconds, if no status came back,
            // hint the generic "enable resource packs" text.
            final int waitSec = Math.max(5, plugin.getConfig().getInt("messages.packWaitSeconds", 15));
            // The wait has a floor of 5 seconds. At 20 ticks per second the default of 15 s is 300
            // ticks and the floor is 100 ticks.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // Only status events remove entries, and a later join replaces this push's, so
                // this fires when no status for this push has arrived within the wait.
                if (pushedAt.equals(lastPackPushAt.get(p.getUniqueId()))) {
                    sendGenericPackHint(p);
                }
            }, waitSec * 20L);

        }, Math.max(0, delaySec) * 20L);
    }

    @EventHandler
    public void onPackStatus(PlayerResourcePackStatusEvent e) {
        if (!packMessagingEnabled()) return;

        Player p = e.getPlayer();
        UUID id = p.getUniqueId();

        // Consume the push record (so our delayed "generic" hint doesn't duplicate us)
        Long pushedAt = lastPackPushAt.remove(id);

        // Removing the push record here is what stops the pending wait hint, since that task only
        // fires while the player's entry is still in the map.
        switch (e.getStatus()) {
            case DECLINED -> {
                // If we pushed just a moment ago, the client likely has the global toggle OFF.
                boolean probablyDisabled = false;
                if (pushedAt != null) {
                    long dtMs = System.currentTimeMillis() - pushedAt;
                    // If the player bailed almost instantly, treat as client-disabled.
                    probablyDisabled = dtMs < 1000;
                }
                if (probablyDisabled) {
                    sendProbablyDisabledHint(p);
                } else {
                    sendDeclinedHint(p);
                }
            }
            case FAILED_DOWNLOAD -> sendGenericPackHint(p);
            default -> {
                // ignore success/accepted/loaded/etc.
            }
        }
    }

    // ---------------- Core pack push ----------------
    private void pushPackTo(Player p, Path packZip) {
        try {
            // Prefer a public host for client-facing URLs
            String pubHost = plugin.getConfig().getString("resourcePack.publicHost", "").trim();
            String hostForClients;
            if (!pubHost.isEmpty()) {
                hostForClients = pubHost;
            } else {
                // Fallbacks: use bind host unless it's 0.0.0.0 -> then best-effort local address
                String bindHost = plugin.getConfig().getString("resourcePack.host", "0.0.0.0");
                if ("0.0.0.0".equals(bindHost)) {
                    hostForClients = InetAddress.getLocalHost().getHostAddress();
                } else {
                    hostForClients = bindHost;
                }
            }
            int port = plugin.getConfig().getInt("resourcePack.port", 8321);
            String path = plugin.getConfig().getString("resourcePack.path", "/spiritlinks-pack.zip");
            if (!path.startsWith("/")) path = "/" + path;

            String url = "http://" + hostForClients + ":" + port + path;

            byte[] bytes = Files.readAllBytes(packZip);
            boolean useHash = cfgUseHash();

            if (useHash) {
                byte[] sha1 = null;
                try {
                    sha1 = MessageDigest.getInstance("SHA-1").digest(bytes);
                } catch (Exception ignored) {}
                try {
                    // Try API that accepts hash
                    Player.class.getMethod("setResourcePack", String.class, byte[].class);
                    p.setResourcePack(url, sha1);
                } catch (NoSuchMethodException ex) {
                    // Fallback if API not present: URL only
                    p.setResourcePack(url);
                }
            } else {
                // Default: URL only
                p.setResourcePack(url);
            }

            plugin.getLogger().info("[ResourcePack] Pushed URL to " + p.getName() + ": " + url + (useHash ? " (with hash)" : " (no hash)"));
        } catch (Exception ex) {
            plugin.getLogger().warning("Failed to push resource pack to " + p.getName() + ": " + ex.getMessage());
        }
    }
}
