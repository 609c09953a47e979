/*
 * Runs an interactive session against one game loaded on the client side with the curios and
 * lucrpg mods, at permission level 4. main reads standard input line by line and passes each line
 * to run, which acts through the game's player, its server or its client. After each handled line
 * run calls syncClient, and main then calls print, which drains the messages that reached the
 * player. The shared game field is set once, before the first line is read, and every helper below
 * reads it.
 */
package dev.cyrara.spiritlinks.example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.luc.lucrpg.data.CapRpg;
import com.luc.lucrpg.data.PlayerRpgData;
import com.luc.lucrpg.net.Network;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.StandInGame;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.registries.ForgeRegistries;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * The host's part of a single-player game with SpiritLinks loaded: each line typed is a command
 * (starting with /) or one of the player's actions; what reaches the player is printed.
 */
public final class Main {
    /**
     * Set once in main before any other method runs; run, nearest, level and print all read it and
     * assume it is non-null.
     */
    private static StandInGame game;

    public static void main(String[] args) throws Exception {
        // Mods are loaded before the game object is built. The extra mod ids make the curio
        // inventory and the RPG capability available to the curio, curioslots, rpg and state
        // commands.
        StandInGame.loadMods(Dist.CLIENT, "curios", "lucrpg");
        game = new StandInGame(4);
        // Syncs and prints once before any input, so whatever the join produced is shown ahead of
        // the first prompt line.
        game.syncClient();
        print();
        System.out.println("[host] Player joined at 0.5 64 0.5 in minecraft:overworld. Type /spirit, or help.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Ends when readLine returns null at end of input. main then returns normally, unlike
        // quit, which calls System.exit.
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped before print, so a scripted input
            // file can carry its own comments without producing output.
            if (line.isEmpty() || line.startsWith("#")) continue;
            try {
                // Splitting on runs of whitespace gives a[0] a value, because the trimmed line is
                // non-empty here. The raw line is passed as well so that slash commands reach the
                // server with their original spacing.
                run(line.split("\\s+"), line);
            } catch (RuntimeException e) {
                // Any RuntimeException is printed and the loop goes on, for example a missing
                // argument (array index), a bad number, an unknown item or dimension, or nothing
                // within reach for nearest. InterruptedException from wait is not caught and
                // leaves main.
                System.out.println("[host] " + e);
            }
            // Runs even after a failed command, so messages produced before the exception are
            // still shown.
            print();
        }
    }

    /**
     * Dispatches on the first word. Most branches fall through to syncClient at the end. The
     * exceptions are quit, which exits, and an unknown word without a leading slash, which returns
     * early.
     */
    private static void run(String[] a, String line) throws InterruptedException {
        ServerPlayer p = game.player;
        switch (a[0]) {
            case "help" -> say("/<command>, tick [n], wait <seconds>, die, respawn, give <item> [count] [damage], hold <item> [offhand], drop, curio <item>, curioslots <n>, rpg <xp> <lo> <hi>,"
                    + " xp <level>, tp <x> <y> <z> [dimension], block <x> <y> <z> <id>, place <x> <y> <z> <id>, break <x> <y> <z>,"
                    + " hit <x> <y> <z>, useon <x> <y> <z>, use, spawn <kind>, move <x> <y> <z>, interact, attack, hurt <amount>,"
                    + " pickup, target, op <level>, sneak, gamemode <mode>, logout, login, restart, state, render, click, swing, quit");
            case "quit" -> System.exit(0);
            // The count defaults to 1, and zero or a negative count runs no ticks. The bound is
            // re-read on every pass, which gives the same number each time.
            case "tick" -> { for (int i = 0; i < (a.length > 1 ? Integer.parseInt(a[1]) : 1); i++) game.tick(); }
            case "wait" -> {
                // Seconds are turned into ticks at 20 per second and truncated: wait 1.5 gives 30
                // ticks, and wait 0.04 gives none. A 50 ms sleep after each tick keeps the pace
                // close to real time.
                for (int i = 0; i < (int) (Double.parseDouble(a[1]) * 20); i++) { game.tick(); Thread.sleep(50); }
            }
            case "die" -> p.die();
            case "respawn" -> p.respawn();
            case "give" -> {
                ItemStack s = new ItemStack(item(a[1]), a.length > 2 ? Integer.parseInt(a[2]) : 1);
                // The optional fourth word is the damage from the help text, applied through
                // m_41721_ after the count has been set.
                if (a.length > 3) s.m_41721_(Integer.parseInt(a[3]));
                // An armor item goes straight into the armor list at its armorSlot() only if the
                // stack already there passes m_41619_. Otherwise m_36054_ is tried, and a false
                // result hands the stack to m_36176_, the same call that drop uses.
                if (s.m_41720_() instanceof ArmorItem ar && p.m_150109_().f_35975_.get(ar.armorSlot()).m_41619_())
                    p.m_150109_().f_35975_.set(ar.armorSlot(), s);
                else if (!p.m_150109_().m_36054_(s)) p.m_36176_(s, false);
            }
            // The main-hand stack is passed to m_36176_ first, and only then is the hand set to
            // ItemStack.f_41583_. Reversing the order would pass the replacement instead of the
            // held item.
            case "drop" -> { p.m_36176_(p.m_21120_(InteractionHand.MAIN_HAND), false); p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_); }
            // Any third word, whatever it says, picks the off hand. The stack always has the
            // default count of one.
            case "hold" -> p.m_21008_(a.length > 2 ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND, new ItemStack(item(a[1])));
            // All three fields are zeroed before m_6749_ is called. Two of them are what state
            // prints as level and fraction, so the result depends only on the number given and not
            // on what the player had.
            case "xp" -> { p.f_36078_ = 0; p.f_36080_ = 0; p.f_36079_ = 0; p.m_6749_(Integer.parseInt(a[1])); }
            case "tp" -> {
                // The fifth word is optional. Without it the player's current level is used, cast
                // to ServerLevel, and the last two arguments of the move are read from the player
                // unchanged.
                ServerLevel to = a.length > 4 ? level(a[4]) : (ServerLevel) p.m_9236_();
                p.m_8999_(to, d(a[1]), d(a[2]), d(a[3]), p.m_146908_(), p.m_146909_());
            }
            // Writes the block straight into the level, with no player action and no result. place
            // and break below go through the player and report whether they worked.
            case "block" -> p.m_9236_().m_46597_(pos(a, 1), net.minecraft.world.level.block.Blocks.byId(a[4]).m_49966_(), 3);
            case "place" -> say(p.place(pos(a, 1), a[4]) ? "placed" : "not placed");
            case "break" -> say(p.breakBlock(pos(a, 1)) ? "broken" : "not broken");
            case "hit" -> say("left-click: " + p.hit(pos(a, 1)));
            case "useon" -> say("right-click: " + p.useOn(pos(a, 1)));
            case "use" -> say("use: " + p.use());
            case "spawn" -> {
                EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(a[1]));
                // The entity is created in the player's level and placed 2 blocks further along x
                // at the player's own height before it is added.
                Entity e = type.m_20615_(p.m_9236_());
                e.m_6034_(p.m_20185_() + 2, p.m_20186_(), p.m_20189_());
                p.m_9236_().m_7967_(e);
                say("spawned " + e.describe());
            }
            // Sends the nearest Mob toward the given point at speed 1.0 through m_21573_(). The
            // cast cannot fail, because nearest was asked for Mob.
            case "move" -> ((Mob) nearest(Mob.class)).m_21573_().m_26519_(d(a[1]), d(a[2]), d(a[3]), 1.0);
            // nearest never returns the player, so interact and attack always aim at some other
            // entity, or throw when none is within the box.
            case "interact" -> say("interact: " + p.interact(nearest(Entity.class)));
            case "attack" -> say(p.attack(nearest(Entity.class)) ? "hit" : "no damage");
            case "hurt" -> say(p.hurt(Float.parseFloat(a[1])) ? "hurt" : "no damage");
            case "pickup" -> say("picked up: " + p.pickUp());
            // Makes the player the nearest mob's target. state then shows this as "targeting" on
            // that mob's line.
            case "target" -> ((Mob) nearest(Mob.class)).m_6710_(p);
            case "op" -> p.setPermissionLevel(Integer.parseInt(a[1]));
            // Toggles: each sneak line flips the current value.
            case "sneak" -> p.m_20260_(!p.m_6144_());
            // The name is upper-cased with Locale.ROOT, so "creative" becomes CREATIVE whatever
            // the default locale is. A name that is not a GameType constant throws
            // IllegalArgumentException, which main prints.
            case "gamemode" -> say(p.m_143403_(GameType.valueOf(a[1].toUpperCase(Locale.ROOT))) ? "game mode set" : "game mode unchanged");
            case "logout" -> game.server.logout(p);
            case "login" -> game.server.login(p);
            case "restart" -> game.restart();
            case "state" -> state(p);
            // Uses the first slot whose stack passes m_41619_. With slots 0 and 3 filled and 1 and
            // 2 empty, "curio stick" lands in slot 1. A full handler only prints a message.
            case "curio" -> {
                ItemStackHandler worn = CuriosApi.getCuriosInventory(p).resolve().orElseThrow().getEquippedCurios();
                int free = 0;
                while (free < worn.getSlots() && !worn.getStackInSlot(free).m_41619_()) free++;
                if (free == worn.getSlots()) say("no free curio slot");
                else worn.setStackInSlot(free, new ItemStack(item(a[1])));
            }
            case "curioslots" -> CuriosApi.getCuriosInventory(p).resolve().orElseThrow().setSlots(Integer.parseInt(a[1]));
            case "rpg" -> {
                PlayerRpgData d = p.getCapability(CapRpg.PLAYER_RPG).resolve().orElseThrow();
                // The three values are written straight into the capability with no range check,
                // then sent with Network.sendStats so that the client copy, which state prints as
                // clientStats, follows.
                d.xp = Integer.parseInt(a[1]); d.xpWindowLo = Integer.parseInt(a[2]); d.xpWindowHi = Integer.parseInt(a[3]);
                Network.sendStats(p, d);
            }
            case "render" -> {
                StandInGame.Frame f = game.render(1f);
                // The pattern strips each § and the character after it, so "§c☠" prints as ☠.
                // Positions are rounded to whole numbers.
                for (var s : f.strings()) say(String.format(Locale.ROOT, "drawn \"%s\" at %.0f,%.0f", s.text().replaceAll("§.", ""), s.x(), s.y()));
                // Quads are counted as corners divided by four, so 8 corners report 2 quads.
                say(f.quadCorners().size() / 4 + " quads, " + f.particles().size() + " particles in the last tick");
            }
            case "click" -> say(game.click());
            case "swing" -> say(game.swing());
            default -> {
                // Returns before syncClient, so an unknown word leaves the client untouched.
                if (!line.startsWith("/")) { say("unknown: " + a[0] + " (try help)"); return; }
                // The whole trimmed line is sent, so the arguments keep their original spacing.
                game.command(line);
            }
        }
        // Runs after every branch that did not return early or exit, so the client reflects each
        // action before print reads the messages.
        game.syncClient();
    }

    /**
     * Prints a snapshot of the player, then its inventory, effects, curios and RPG data, then the
     * other entities. Each part has its own line.
     */
    private static void state(ServerPlayer p) {
        say(String.format(Locale.ROOT, "at %.2f %.2f %.2f in %s, health %.1f/%.1f, food %d, level %d (%.2f), %s, %s",
                p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_9236_().m_46472_().m_135782_(), p.m_21223_(), p.m_21233_(),
                p.m_36324_().m_38702_(), p.f_36078_, p.f_36080_, p.gameMode().m_46405_(), p.m_150110_().f_35935_ ? "flying" : "not flying"));
        List<String> items = new ArrayList<>();
        for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
            ItemStack s = p.m_150109_().m_8020_(i);
            // Index to label: 0–35 print as "slot i", 36–39 as "armor 0" to "armor 3" (38 gives
            // "armor 2"), and anything from 40 up as "offhand". Stacks that pass m_41619_ are
            // skipped.
            if (!s.m_41619_()) items.add((i < 36 ? "slot " + i : i < 40 ? "armor " + (i - 36) : "offhand") + ": " + s);
        }
        say("inventory: " + (items.isEmpty() ? "empty" : String.join(", ", items)));
        List<String> effects = new ArrayList<>();
        for (MobEffectInstance e : p.m_21221_()) effects.add(e.toString());
        say("effects: " + (effects.isEmpty() ? "none" : String.join(", ", effects)));
        ItemStackHandler worn = CuriosApi.getCuriosInventory(p).resolve().orElseThrow().getEquippedCurios();
        List<String> curios = new ArrayList<>();
        // Unlike the inventory, every curio slot is listed, filled or not, so the slot count can
        // be read off the line.
        for (int i = 0; i < worn.getSlots(); i++) curios.add(worn.getStackInSlot(i).toString());
        say("curios: " + String.join(", ", curios));
        PlayerRpgData d = p.getCapability(CapRpg.PLAYER_RPG).resolve().orElseThrow();
        say("rpg: xp " + d.xp + " in " + d.xpWindowLo + ".." + d.xpWindowHi + ", client has " + Network.clientStats);
        // Covers each entity the level's entities() returns except the player, with no distance
        // limit, even though the line is labelled "nearby".
        for (Entity e : p.m_9236_().entities())
            if (e != p) say("nearby: " + e.describe() + (e instanceof Mob m && m.m_5448_() != null ? ", targeting " + m.m_5448_() : ""));
    }

    /**
     * Searches a cube reaching 32 blocks from the player on each axis (64 wide), so a corner
     * entity up to about 55 blocks away still qualifies. It keeps the entity with the smallest
     * m_20280_ value, skips the player itself, and throws when nothing else is found.
     */
    private static <T extends Entity> T nearest(Class<T> cls) {
        Player p = game.player;
        T best = null;
        for (T e : p.m_9236_().m_45976_(cls, new AABB(p.m_20185_() - 32, p.m_20186_() - 32, p.m_20189_() - 32, p.m_20185_() + 32, p.m_20186_() + 32, p.m_20189_() + 32))) {
            if (e != p && (best == null || p.m_20280_(e) < p.m_20280_(best))) best = e;
        }
        if (best == null) throw new IllegalStateException("nothing within 32 blocks");
        return best;
    }

    private static Item item(String id) {
        Item it = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        // The error message lists every registered item key, so a mistyped id shows the valid
        // choices.
        if (it == null) throw new IllegalArgumentException("unknown item " + id + "; known: " + ForgeRegistries.ITEMS.getKeys());
        return it;
    }

    private static ServerLevel level(String id) {
        // Compares each server level's key location with the parsed id and returns the first
        // match.
        for (ServerLevel l : game.server.m_129785_()) if (l.m_46472_().m_135782_().equals(new ResourceLocation(id))) return l;
        throw new IllegalArgumentException("unknown dimension " + id);
    }

    private static double d(String s) { return Double.parseDouble(s); }
    /**
     * Reads three integers from a[i] to a[i+2], so "place 1 64 2 stone" takes 1, 64 and 2 and
     * leaves a[4] for the block id.
     */
    private static BlockPos pos(String[] a, int i) { return new BlockPos(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2])); }
    private static void say(String s) { System.out.println("[host] " + s); }

    /** Prints what reached the player; a line repeated in a row is printed once with its count. */
    private static void print() {
        // last is null until the first message arrives, so an empty batch prints nothing. For the
        // messages a, a, b the output is "a  (x2)" followed by "b".
        String last = null;
        int n = 0;
        for (String m : game.takeMessages()) {
            // Only messages that follow one another are merged. The sequence a, b, a prints three
            // lines.
            if (m.equals(last)) { n++; continue; }
            if (last != null) System.out.println(last + (n > 1 ? "  (x" + n + ")" : ""));
            last = m;
            n = 1;
        }
        // Flushes the final run, which the loop itself never prints.
        if (last != null) System.out.println(last + (n > 1 ? "  (x" + n + ")" : ""));
    }
}
