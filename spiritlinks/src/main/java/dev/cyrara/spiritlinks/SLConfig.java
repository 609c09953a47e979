/*
 * Declares every Spirit Links setting on two Forge config builders and exposes them through typed
 * getters. The static block runs once at class load. It fills the server builder with tables for
 * revive, cost, music, rescue, healer, a server-side breadcrumb sync interval, RPG penalty,
 * scaling costs and message templates. Partway through, it fills a separate client builder with
 * the death marker and breadcrumb visuals. Each push opens a nested TOML table that the matching
 * pop closes, so keys land at paths such as revive.healthPercent. The group instances at the
 * bottom wrap the static values, so callers write chains like SLConfig.rescue.getTombBlocks(), and
 * each getter reads the value at the moment it is called.
 */
package dev.cyrara.spiritlinks;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * TOML configuration for Spirit Links.
 * <p>
 * {@link #SPEC} holds the server settings, {@link #CLIENT_SPEC} holds the
 * per-player client visuals (death marker and breadcrumb trail).
 */
public final class SLConfig {

    /**
     * The mod id string; the default sound keys in the music table use this same namespace before
     * their colon.
     */
    public static final String MODID = "spiritlinks";

    // ---------------------------------------------------------------------
    //  BUILD & SPEC
    // ---------------------------------------------------------------------

    public static final ForgeConfigSpec SPEC;

    // Top-level
    public static final ForgeConfigSpec.ConfigValue<String> respawnPolicy;
    /**
     * Both second counts accept 0 up to Integer.MAX_VALUE; Forge treats any value outside a
     * declared range as an invalid entry when the file loads.
     */
    public static final ForgeConfigSpec.IntValue cooldownSeconds;
    public static final ForgeConfigSpec.IntValue reminderSeconds;
    public static final ForgeConfigSpec.BooleanValue destroyTombOnRes;
    // Revive balance
    public static final ForgeConfigSpec.DoubleValue reviveHealthPercent;
    public static final ForgeConfigSpec.IntValue reviveProtectionSeconds;

    // Cost
    public static final ForgeConfigSpec.ConfigValue<String> costType;
    /**
     * Read together with costType; the entry comment says that for xp this counts levels, not
     * experience points.
     */
    public static final ForgeConfigSpec.IntValue costAmount;

    // Music
    public static final ForgeConfigSpec.BooleanValue musicEnabled;
    /**
     * A volume multiplier capped at 10.0, so values above 1.0 are accepted.
     */
    public static final ForgeConfigSpec.DoubleValue musicVolume;
    /**
     * Both sound keys are plain strings with no validator, so any text is accepted as a key when
     * the file loads.
     */
    public static final ForgeConfigSpec.ConfigValue<String> ghostLoopKey;
    public static final ForgeConfigSpec.ConfigValue<String> healerClickKey;
    /**
     * Minimum is 1 tick; at 20 ticks per second the default of 1200 is one minute.
     */
    public static final ForgeConfigSpec.IntValue ghostLoopEveryTicks;

    // Rescue mechanics
    public static final ForgeConfigSpec.BooleanValue rescueEnabled;
    public static final ForgeConfigSpec.DoubleValue rescueClickDistance;
    public static final ForgeConfigSpec.BooleanValue rescueBreakTombs;
    public static final ForgeConfigSpec.IntValue rescueTombBreakRadius;
    /**
     * The wildcard list type is what defineListAllowEmpty returns; Rescue.getTombBlocks narrows it
     * for callers.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> rescueTombBlocks;

    // Healer
    public static final ForgeConfigSpec.BooleanValue healerRequireFunds;
    public static final ForgeConfigSpec.BooleanValue healerRequireSneakToMark;
    /**
     * An item id held as a free string; nothing here checks it against the item registry.
     */
    public static final ForgeConfigSpec.ConfigValue<String> healerMarkItem;
    /**
     * Set under healer.durabilityCostPercent and separate from rpgHealerDurabilityPct in the
     * rpgPenalty table, though both default to 0.05.
     */
    public static final ForgeConfigSpec.DoubleValue healerDurabilityCostPercent;
    /**
     * The lower bound of 1 keeps the confirmation window at least one second long.
     */
    public static final ForgeConfigSpec.IntValue healerConfirmTimeoutSeconds;

    // Client visuals (breadcrumb sync interval lives in the server spec, the rest in the client spec)
    public static final ForgeConfigSpec.BooleanValue clientDeathMarkerEnabled;
    public static final ForgeConfigSpec.ConfigValue<String> clientDeathMarkerLabel;
    public static final ForgeConfigSpec.BooleanValue clientDeathMarkerShowDistance;
    public static final ForgeConfigSpec.BooleanValue clientDeathMarkerShowIcon;
    public static final ForgeConfigSpec.IntValue clientDeathMarkerXOffset;
    public static final ForgeConfigSpec.IntValue clientDeathMarkerYOffset;
    public static final ForgeConfigSpec.DoubleValue clientDeathMarkerMaxDistance;

    public static final ForgeConfigSpec.BooleanValue clientBreadcrumbEnabled;
    public static final ForgeConfigSpec.IntValue clientBreadcrumbSpawnEveryTicks;
    public static final ForgeConfigSpec.DoubleValue clientBreadcrumbStep;
    public static final ForgeConfigSpec.DoubleValue clientBreadcrumbMaxDistance;
    /**
     * The only breadcrumb value built on the server builder b, under client.breadcrumb. The server
     * therefore sets how often refreshes are sent, while the other breadcrumb values stay per
     * player.
     */
    public static final ForgeConfigSpec.IntValue clientBreadcrumbSyncEveryTicks;

    /**
     * Built from its own builder before SPEC; the two builders share no state, so the order in
     * which they are built inside the block does not matter.
     */
    public static final ForgeConfigSpec CLIENT_SPEC;

    // Scaling costs
    public static final ForgeConfigSpec.IntValue scalingWindowSeconds;
    public static final ForgeConfigSpec.BooleanValue scalingXpEnabled;
    public static final ForgeConfigSpec.IntValue scalingXpBase;
    public static final ForgeConfigSpec.IntValue scalingXpStep;
    /**
     * base, step and max are each bounded only below by 0, so the range alone does not keep max at
     * or above base; the defaults 5, 3 and 30 do satisfy that.
     */
    public static final ForgeConfigSpec.IntValue scalingXpMax;

    // RPG XP and durability penalty
    public static final ForgeConfigSpec.BooleanValue rpgPenaltyEnabled;
    // Corpse revive (lower penalty)
    public static final ForgeConfigSpec.DoubleValue rpgCorpseBasePct;
    /**
     * Each percentage is a fraction from 0.0 to 1.0, so 0.02 means two percent.
     */
    public static final ForgeConfigSpec.DoubleValue rpgCorpseStepPct;
    public static final ForgeConfigSpec.DoubleValue rpgCorpseMaxPct;
    public static final ForgeConfigSpec.DoubleValue rpgCorpseDurabilityPct;
    // Healer revive (higher penalty)
    public static final ForgeConfigSpec.DoubleValue rpgHealerBasePct;
    /**
     * The healer defaults are 0.05, 0.05, 0.20 and 0.05, each at least the corpse default beside
     * it. This matches the lower corpse penalty and higher healer penalty described in the section
     * comment.
     */
    public static final ForgeConfigSpec.DoubleValue rpgHealerStepPct;
    public static final ForgeConfigSpec.DoubleValue rpgHealerMaxPct;
    public static final ForgeConfigSpec.DoubleValue rpgHealerDurabilityPct;

    // Messages (server-authoritative)
    public static final ForgeConfigSpec.ConfigValue<String> msgGhostTitle;
    public static final ForgeConfigSpec.ConfigValue<String> msgGhostSubtitle;
    public static final ForgeConfigSpec.ConfigValue<String> msgRevivedTitle;
    public static final ForgeConfigSpec.ConfigValue<String> msgNeedCemetery;
    public static final ForgeConfigSpec.ConfigValue<String> msgNotGhost;
    /**
     * Templates keep their & formatting codes and %token% placeholders as raw text; this class
     * does no substitution.
     */
    public static final ForgeConfigSpec.ConfigValue<String> msgCooldown;   // "%secs%"
    public static final ForgeConfigSpec.ConfigValue<String> msgChargedXP;  // "%amt%"
    public static final ForgeConfigSpec.ConfigValue<String> msgNoFunds;

    public static final ForgeConfigSpec.ConfigValue<String> msgReminder;
    public static final ForgeConfigSpec.ConfigValue<String> msgHealerMarked;
    public static final ForgeConfigSpec.ConfigValue<String> msgHealerUnmarked;
    public static final ForgeConfigSpec.ConfigValue<String> msgHealerUse;
    public static final ForgeConfigSpec.ConfigValue<String> msgRescuePromptTitle;
    public static final ForgeConfigSpec.ConfigValue<String> msgRescuePromptSubtitle;
    /**
     * %pct%% is the %pct% token followed by a literal percent sign, so putting 5 in place of the
     * token reads as 5% durability loss.
     */
    public static final ForgeConfigSpec.ConfigValue<String> msgHealerConfirm;
    public static final ForgeConfigSpec.ConfigValue<String> msgHealerConfirmTitle;
    public static final ForgeConfigSpec.ConfigValue<String> msgHealerConfirmSubtitle;
    public static final ForgeConfigSpec.ConfigValue<String> msgHealerConfirmYes;
    public static final ForgeConfigSpec.ConfigValue<String> msgHealerConfirmNo;
    public static final ForgeConfigSpec.ConfigValue<String> msgHealerConfirmCanceled;
    public static final ForgeConfigSpec.ConfigValue<String> msgHealerConfirmExpired;

    static {
        // Server builder. A comment() call attaches to the next define or push on the same
        // builder, so each comment must come directly before its entry.
        final ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // ---------------------------------------------------------------------
        //  TOP-LEVEL CONFIG VALUES
        // ---------------------------------------------------------------------

        b.comment(
                "Controls where a player respawns after death:",
                "same_world = cemetery only if it is in the same dimension as death",
                "always_cemetery = always teleport to cemetery dimension if set"
        );
        // Any string is accepted here; only the entry comment lists same_world and
        // always_cemetery.
        respawnPolicy = b.define("respawnPolicy", "same_world");

        b.comment("Seconds after death before resurrection is allowed.");
        // defineInRange returns an IntValue whose bounds Forge checks when the file is loaded.
        cooldownSeconds = b.defineInRange("cooldownSeconds", 45, 0, Integer.MAX_VALUE);

        b.comment("Seconds after death before showing the reminder message once.");
        reminderSeconds = b.defineInRange("reminderSeconds", 300, 0, Integer.MAX_VALUE);

        b.comment("If true, attempts to break nearby tomb blocks when reviving (best effort).");
        destroyTombOnRes = b.define("destroyTombOnRes", true);

        // ---------------------------------------------------------------------
        //  REVIVE BALANCE
        // ---------------------------------------------------------------------

        b.push("revive");

        b.comment("Percent of max health restored on revive (0.0 to 1.0).");
        // Stored as a fraction: 0.30 restores 30% of max health, for example 6 of 20 points.
        reviveHealthPercent = b.defineInRange("healthPercent", 0.30, 0.0, 1.0);

        b.comment("Seconds of protection after revive (no damage, no interactions, mobs ignore you).");
        // The default of 10 seconds equals 200 ticks at 20 ticks per second.
        reviveProtectionSeconds = b.defineInRange("protectionSeconds", 10, 0, Integer.MAX_VALUE);

        // Closes the revive table. Every push needs a matching pop on the same builder, or later
        // keys nest under the wrong table.
        b.pop();


        // ---------------------------------------------------------------------
        //  COST SETTINGS
        // ---------------------------------------------------------------------

        b.push("cost");

        b.comment("Revive cost type for /spirit res. Options: xp | none");
        // A free string; values other than xp and none are not rejected at load.
        costType = b.define("type", "xp");

        b.comment("Cost amount (for xp: levels).");
        // Only the lower bound of 0 is enforced; the default is 5.
        costAmount = b.defineInRange("amount", 5, 0, Integer.MAX_VALUE);

        b.pop();


        // ---------------------------------------------------------------------
        //  MUSIC
        // ---------------------------------------------------------------------

        b.push("music");

        musicEnabled = b.define("enabled", true);

        // The default is 1.0D inside the 0.0 to 10.0 range.
        musicVolume = b.defineInRange("volume", 1.0D, 0.0D, 10.0D);

        ghostLoopKey = b.define("ghostLoopKey", "spiritlinks:ghost_music");

        healerClickKey = b.define("healerClickKey", "spiritlinks:patience");

        ghostLoopEveryTicks = b.defineInRange("ghostLoopEveryTicks", 1200, 1, Integer.MAX_VALUE);

        b.pop();


        // ---------------------------------------------------------------------
        //  RESCUE
        // ---------------------------------------------------------------------

        b.push("rescue");

        // Has no comment, so the file shows the key rescue.enabled with no explanation above it.
        rescueEnabled = b.define("enabled", true);

        b.comment("Horizontal range from death location to allow click-rescue (blocks).");
        // The lower bound of 0.1 keeps the rescue radius positive; the default allows a horizontal
        // gap of 10 blocks.
        rescueClickDistance = b.defineInRange("clickDistance", 10.0D, 0.1D, 1000.0D);

        rescueBreakTombs = b.define("breakTombs", true);

        // Radius from 0 to 16 blocks, default 2.
        rescueTombBreakRadius = b.defineInRange("tombBreakRadius", 2, 0, 16);

        b.comment(
                "List of registry-name tokens to match blocks to break near death.",
                "If a block registry name contains any token, it will be destroyed."
        );
        // The path is given as a list holding only tombBlocks, and the enclosing push places the
        // key at rescue.tombBlocks. The supplier provides the default tokens, the validator treats
        // any element that is not a String as invalid, and an empty list is accepted.
        rescueTombBlocks = b.defineListAllowEmpty(
                Collections.singletonList("tombBlocks"),
                () -> Arrays.asList(
                        "grave","graves","gravestone","gravestones",
                        "tomb","tombs","tombstone","tombstones","headstone",
                        "corpse","body","deathchest","simpletomb","corail",
                        "openblocks","quark"
                ),
                o -> o instanceof String
        );

        // Closes the rescue table opened before clickDistance.
        b.pop();


        // ---------------------------------------------------------------------
        //  HEALER
        // ---------------------------------------------------------------------

        b.push("healer");

        b.comment("If true, healer resurrection requires paying cost (from snapshot).");
        // Only the flag lives here; the entry comment says the cost itself comes from a snapshot.
        healerRequireFunds = b.define("requireFunds", true);

        healerRequireSneakToMark = b.define("requireSneakToMark", true);

        healerMarkItem = b.define("markItem", "minecraft:wooden_shovel");

        b.comment("Durability % lost on restored gear when reviving via healer (0.0 to 1.0).");
        // 0.05 means five percent of durability.
        healerDurabilityCostPercent = b.defineInRange("durabilityCostPercent", 0.05D, 0.0D, 1.0D);

        healerConfirmTimeoutSeconds = b.defineInRange("confirmTimeoutSeconds", 30, 1, Integer.MAX_VALUE);

        b.pop();


        // ---------------------------------------------------------------------
        //  CLIENT (VISUALS) — server-authoritative knobs
        // ---------------------------------------------------------------------

        b.push("client");
        // Pushes client and then breadcrumb on the server builder, so this key becomes
        // client.breadcrumb.syncEveryTicks in the server file.
        b.push("breadcrumb");

        b.comment(
                "Server -> client healer target refresh while ghost.",
                "Lower = more responsive, higher = fewer packets."
        );
        // The default of 40 ticks is two seconds at 20 ticks per second; the minimum of 1 keeps
        // the interval positive.
        clientBreadcrumbSyncEveryTicks = b.defineInRange("syncEveryTicks", 40, 1, Integer.MAX_VALUE);

        b.pop();
        // Two pops close both tables opened above before the server builder moves on to later
        // sections.
        b.pop();

        // ---------------------------------------------------------------------
        //  CLIENT (VISUALS) — per-player prefs
        // ---------------------------------------------------------------------

        ForgeConfigSpec.Builder cb = new ForgeConfigSpec.Builder();

        // Attaches to the client table that cb pushes next, not to a single value.
        cb.comment(
                "Client-side visuals (HUD/world death marker + breadcrumb trail).",
                "Each player sets these in their own spiritlinks-client.toml."
        );

        cb.push("client");

        cb.push("deathMarker");
        clientDeathMarkerEnabled = cb.define("enabled", true);
        clientDeathMarkerLabel = cb.define("label", "Latest Death");
        clientDeathMarkerShowDistance = cb.define("showDistance", true);
        clientDeathMarkerShowIcon = cb.define("showIcon", true);

        cb.comment("HUD position: X is centered + xOffset, Y is screenBottom + yOffset (yOffset usually negative)");
        // Per the entry comment, offsets are measured from the screen center and bottom; the
        // default yOffset of -60 places the marker 60 units above the bottom edge.
        clientDeathMarkerXOffset = cb.defineInRange("xOffset", 0, -10000, 10000);
        clientDeathMarkerYOffset = cb.defineInRange("yOffset", -60, -10000, 10000);

        cb.comment("Max render distance for the marker (blocks).");
        // Bounded from 0 to 100000 blocks, default 256.
        clientDeathMarkerMaxDistance = cb.defineInRange("maxDistance", 256.0D, 0.0D, 100000.0D);

        cb.pop();

        cb.push("breadcrumb");
        clientBreadcrumbEnabled = cb.define("enabled", true);

        cb.comment("How often to spawn breadcrumb particles (ticks).");
        // The default of 4 ticks gives five spawns per second at 20 ticks per second.
        clientBreadcrumbSpawnEveryTicks = cb.defineInRange("spawnEveryTicks", 4, 1, Integer.MAX_VALUE);

        cb.comment("Spacing between breadcrumb particles along the path (blocks).");
        // At the default step of 1.5, a 30-block stretch of path holds 20 particles.
        clientBreadcrumbStep = cb.defineInRange("step", 1.5D, 0.1D, 100.0D);

        cb.comment("Max distance around the player to draw breadcrumbs (blocks).");
        // The minimum of 1 block keeps the draw radius from collapsing to zero.
        clientBreadcrumbMaxDistance = cb.defineInRange("maxDistance", 32.0D, 1.0D, 10000.0D);

        cb.pop();

        // Closes the client table, leaving cb with no open push before build.
        cb.pop();

        // Built only after the final pop, so every client key is part of this spec.
        CLIENT_SPEC = cb.build();

        // ---------------------------------------------------------------------
        //  RPG PENALTY (XP + durability) — corpse vs healer
        // ---------------------------------------------------------------------

        b.comment(
                "RPG XP and durability penalties on resurrection (requires LucsemporiumRPG mod).",
                "Corpse revive = lower penalty, Spirit Healer = higher penalty.",
                "Penalty scales with death frequency in the scaling window.",
                "XP penalty is a percentage of the current level's total XP range.",
                "XP will never drop below the current level floor (no level loss)."
        );
        // The multi-line comment above attaches to this rpgPenalty table rather than to a single
        // value.
        b.push("rpgPenalty");

        rpgPenaltyEnabled = b.define("enabled", true);

        b.push("corpseRevive");
        // Corpse defaults are 0.02 for base and step, capped at 0.10.
        rpgCorpseBasePct = b.defineInRange("basePct", 0.02D, 0.0D, 1.0D);
        rpgCorpseStepPct = b.defineInRange("stepPct", 0.02D, 0.0D, 1.0D);
        rpgCorpseMaxPct = b.defineInRange("maxPct", 0.10D, 0.0D, 1.0D);
        rpgCorpseDurabilityPct = b.defineInRange("durabilityPct", 0.02D, 0.0D, 1.0D);
        b.pop();

        b.push("healerRevive");
        rpgHealerBasePct = b.defineInRange("basePct", 0.05D, 0.0D, 1.0D);
        rpgHealerStepPct = b.defineInRange("stepPct", 0.05D, 0.0D, 1.0D);
        rpgHealerMaxPct = b.defineInRange("maxPct", 0.20D, 0.0D, 1.0D);
        rpgHealerDurabilityPct = b.defineInRange("durabilityPct", 0.05D, 0.0D, 1.0D);
        b.pop();

        // Closes rpgPenalty after both nested revive tables have been popped.
        b.pop();

        // ---------------------------------------------------------------------
        //  SCALING COSTS
        // ---------------------------------------------------------------------

        b.push("scalingCosts");

        // The default of 900 seconds is 15 minutes.
        scalingWindowSeconds = b.defineInRange("windowSeconds", 900, 0, Integer.MAX_VALUE);

        b.push("xp");
        // Keys sit at scalingCosts.xp; this table is separate from cost.type and cost.amount.
        scalingXpEnabled = b.define("enabled", true);
        scalingXpBase = b.defineInRange("base", 5, 0, Integer.MAX_VALUE);
        scalingXpStep = b.defineInRange("step", 3, 0, Integer.MAX_VALUE);
        scalingXpMax = b.defineInRange("max", 30, 0, Integer.MAX_VALUE);
        b.pop();

        b.pop();


        // ---------------------------------------------------------------------
        //  MESSAGES
        // ---------------------------------------------------------------------

        b.push("messages");

        // Defaults embed & codes such as &b and &7 directly in the text.
        msgGhostTitle = b.define("ghostTitle", "&bYou are a Ghost");
        msgGhostSubtitle = b.define("ghostSubtitle", "&7Find your tomb or seek the Spirit Healer");
        msgRevivedTitle = b.define("revivedTitle", "&aYou are revived! Patience... Discipline.");
        msgNeedCemetery = b.define("needCemetery", "&cCemetery not set.");
        msgNotGhost = b.define("notGhost", "&cYou are not a ghost.");
        // %secs% sits before a literal s, so a value of 12 reads as 12s.
        msgCooldown = b.define("cooldown", "&eSpirit Healer will help in &6%secs%s&e.");
        // %amt% takes the level count shown to the player.
        msgChargedXP = b.define("chargedXP", "&7Spirit Healer takes &b%amt% &7levels.");
        msgNoFunds = b.define("noFunds", "&cYou can't afford the Spirit Healer.");

        msgReminder = b.define("reminder", "&fStill lost? Use &b/spirit res &fto revive at the cemetery.");
        msgHealerMarked = b.define("healerMarked", "&aMarked this entity as a Spirit Healer.");
        msgHealerUnmarked = b.define("healerUnmarked", "&eRemoved Spirit Healer mark from this entity.");
        msgHealerUse = b.define("healerUse", "&7The Spirit Healer restores you...");
        msgRescuePromptTitle = b.define("rescuePromptTitle", "&eYou can revive here");
        msgRescuePromptSubtitle = b.define("rescuePromptSubtitle", "&7(click anywhere)");
        msgHealerConfirm = b.define("healerConfirm", "&eRevive here for &6%pct%% &edurability loss?");
        msgHealerConfirmTitle = b.define("healerConfirmTitle", "&eSpirit Healer");
        msgHealerConfirmSubtitle = b.define("healerConfirmSubtitle", "&7Revive here for &6%pct%% &7durability loss");
        msgHealerConfirmYes = b.define("healerConfirmYes", "&a[YES]");
        msgHealerConfirmNo = b.define("healerConfirmNo", "&c[NO]");
        msgHealerConfirmCanceled = b.define("healerConfirmCanceled", "&7Spirit Healer offer canceled.");
        msgHealerConfirmExpired = b.define("healerConfirmExpired", "&cThat Spirit Healer offer expired.");

        // Closes messages, the last table opened on the server builder.
        b.pop();

        // Built last, so SPEC includes the entries defined both before and after the client spec
        // was built.
        SPEC = b.build();
    }

    // ---------------------------------------------------------------------
    //  HELPER ACCESSORS
    // ---------------------------------------------------------------------

    private SLConfig() {}

    /**
     * Declared after the static block, so these instances are created once both specs exist. The
     * group classes hold no state and read the static values on each call.
     */
    public static final Revive revive = new Revive();
    public static final Cost cost = new Cost();
    public static final Music music = new Music();
    public static final Rescue rescue = new Rescue();
    public static final Healer healer = new Healer();
    public static final Client client = new Client();
    public static final ScalingCosts scalingCosts = new ScalingCosts();
    public static final RpgPenalty rpgPenalty = new RpgPenalty();
    public static final Messages messages = new Messages();

    public static final class Revive {
        public double getHealthPercent() {
            // Returns the 0.0 to 1.0 fraction, not a 0 to 100 percentage.
            return reviveHealthPercent.get();
        }
        public int getProtectionSeconds() {
            return reviveProtectionSeconds.get();
        }
    }

    public static final class Cost {
        public String getType() {
            return costType.get();
        }
        public int getAmount() {
            // Level count when the cost type is xp.
            return costAmount.get();
        }
    }

    public static final class Music {
        public boolean isEnabled() {
            return musicEnabled.get();
        }
        public double getVolume() {
            // Multiplier from 0.0 to 10.0.
            return musicVolume.get();
        }
        public String getGhostLoopKey() {
            return ghostLoopKey.get();
        }
        public String getHealerClickKey() {
            return healerClickKey.get();
        }
        public int getGhostLoopEveryTicks() {
            // Always at least 1, as the range guarantees.
            return ghostLoopEveryTicks.get();
        }
    }

    public static final class Rescue {
        public boolean isEnabled() {
            return rescueEnabled.get();
        }
        public double getClickDistance() {
            return rescueClickDistance.get();
        }
        public boolean isBreakTombs() {
            return rescueBreakTombs.get();
        }
        public int getTombBreakRadius() {
            // From 0 to 16 blocks.
            return rescueTombBreakRadius.get();
        }
        @SuppressWarnings("unchecked")
        public List<String> getTombBlocks() {
            // The cast only changes the static type from List<? extends String>; the same list
            // object is returned, and the validator above requires String elements.
            return (List<String>) rescueTombBlocks.get();
        }
    }

    public static final class Healer {
        public boolean isRequireFunds() {
            return healerRequireFunds.get();
        }
        public boolean isRequireSneakToMark() {
            return healerRequireSneakToMark.get();
        }
        public String getMarkItem() {
            return healerMarkItem.get();
        }
        public double getDurabilityCostPercent() {
            // A 0.0 to 1.0 fraction from healer.durabilityCostPercent, distinct from
            // RpgPenalty.healer.getDurabilityPct.
            return healerDurabilityCostPercent.get();
        }
        public int getConfirmTimeoutSeconds() {
            // At least 1 second.
            return healerConfirmTimeoutSeconds.get();
        }
    }

    /**
     * Holds one instance of each nested group, reached as SLConfig.client.deathMarker or
     * SLConfig.client.breadcrumb.
     */
    public static final class Client {

        public final DeathMarker deathMarker = new DeathMarker();
        public final Breadcrumb breadcrumb = new Breadcrumb();

        public static final class DeathMarker {
            public boolean isEnabled() {
                return clientDeathMarkerEnabled.get();
            }
            public String getLabel() {
                return clientDeathMarkerLabel.get();
            }
            public boolean isShowDistance() {
                return clientDeathMarkerShowDistance.get();
            }
            public boolean isShowIcon() {
                return clientDeathMarkerShowIcon.get();
            }
            public int getXOffset() {
                // May be negative; the range is -10000 to 10000.
                return clientDeathMarkerXOffset.get();
            }
            public int getYOffset() {
                // The default of -60 sits above the screen bottom, per the client entry comment.
                return clientDeathMarkerYOffset.get();
            }
            public double getMaxDistance() {
                return clientDeathMarkerMaxDistance.get();
            }
        }

        /**
         * Mixes the two specs: the first four getters read CLIENT_SPEC values, while
         * getSyncEveryTicks reads SPEC.
         */
        public static final class Breadcrumb {
            public boolean isEnabled() {
                return clientBreadcrumbEnabled.get();
            }
            public int getSpawnEveryTicks() {
                return clientBreadcrumbSpawnEveryTicks.get();
            }
            public double getStep() {
                return clientBreadcrumbStep.get();
            }
            public double getMaxDistance() {
                return clientBreadcrumbMaxDistance.get();
            }
            public int getSyncEveryTicks() {
                // Backed by the server SPEC value client.breadcrumb.syncEveryTicks, not by the
                // client file.
                return clientBreadcrumbSyncEveryTicks.get();
            }
        }
    }

    public static final class ScalingCosts {
        public int getWindowSeconds() {
            // Seconds in the death-counting window; may be 0.
            return scalingWindowSeconds.get();
        }

        /**
         * A nested group instance, read as SLConfig.scalingCosts.xp.getBase().
         */
        public final ScalingXP xp = new ScalingXP();

        public static final class ScalingXP {
            public boolean isEnabled() {
                return scalingXpEnabled.get();
            }
            public int getBase() {
                return scalingXpBase.get();
            }
            public int getStep() {
                return scalingXpStep.get();
            }
            public int getMax() {
                return scalingXpMax.get();
            }
        }
    }

    public static final class RpgPenalty {
        public boolean isEnabled() {
            return rpgPenaltyEnabled.get();
        }

        public final CorpseRevive corpse = new CorpseRevive();
        /**
         * Named healer like the top-level SLConfig.healer group, but it reads the
         * rpgPenalty.healerRevive values.
         */
        public final HealerRevive healer = new HealerRevive();

        public static final class CorpseRevive {
            public double getBasePct() {
                return rpgCorpseBasePct.get();
            }
            public double getStepPct() {
                return rpgCorpseStepPct.get();
            }
            public double getMaxPct() {
                return rpgCorpseMaxPct.get();
            }
            public double getDurabilityPct() {
                // The corpse durability fraction, default 0.02.
                return rpgCorpseDurabilityPct.get();
            }
        }

        public static final class HealerRevive {
            public double getBasePct() {
                return rpgHealerBasePct.get();
            }
            public double getStepPct() {
                return rpgHealerStepPct.get();
            }
            public double getMaxPct() {
                return rpgHealerMaxPct.get();
            }
            public double getDurabilityPct() {
                // The healer durability fraction, default 0.05.
                return rpgHealerDurabilityPct.get();
            }
        }
    }

    /**
     * Each getter returns the raw template from the messages table, with & codes and placeholders
     * left as they are.
     */
    public static final class Messages {
        public String getGhostTitle() {
            return msgGhostTitle.get();
        }
        public String getGhostSubtitle() {
            return msgGhostSubtitle.get();
        }
        public String getRevivedTitle() {
            return msgRevivedTitle.get();
        }
        public String getNeedCemetery() {
            return msgNeedCemetery.get();
        }
        public String getNotGhost() {
            return msgNotGhost.get();
        }
        public String getCooldown() {
            // The text contains the %secs% placeholder.
            return msgCooldown.get();
        }
        public String getChargedXP() {
            // The text contains the %amt% placeholder.
            return msgChargedXP.get();
        }
        public String getNoFunds() {
            return msgNoFunds.get();
        }
        public String getReminder() {
            return msgReminder.get();
        }
        public String getHealerMarked() {
            return msgHealerMarked.get();
        }
        public String getHealerUnmarked() {
            return msgHealerUnmarked.get();
        }
        public String getHealerUse() {
            return msgHealerUse.get();
        }
        public String getRescuePromptTitle() {
            return msgRescuePromptTitle.get();
        }
        public String getRescuePromptSubtitle() {
            return msgRescuePromptSubtitle.get();
        }
        public String getHealerConfirm() {
            // Contains %pct% followed by a literal percent sign.
            return msgHealerConfirm.get();
        }
        public String getHealerConfirmTitle() {
            return msgHealerConfirmTitle.get();
        }
        public String getHealerConfirmSubtitle() {
            // Uses the same %pct%% pattern as getHealerConfirm.
            return msgHealerConfirmSubtitle.get();
        }
        public String getHealerConfirmYes() {
            return msgHealerConfirmYes.get();
        }
        public String getHealerConfirmNo() {
            return msgHealerConfirmNo.get();
        }
        public String getHealerConfirmCanceled() {
            return msgHealerConfirmCanceled.get();
        }
        public String getHealerConfirmExpired() {
            return msgHealerConfirmExpired.get();
        }
    }
}
