// Stand-in for the host (Minecraft Forge 47 game launcher): it does the host's part of a single-player game.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

import org.joml.Vector3f;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetExperiencePacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * One player's game on a server of this process: the mods are loaded once, as Forge loads them,
 * and each server started posts RegisterCommandsEvent. With Dist.CLIENT the game also has a client
 * whose local player follows the server player.
 */
public final class StandInGame {
    private static final List<Object> MODS = new ArrayList<>();

    public MinecraftServer server;
    public final ServerPlayer player;

    /** Starts a server on an empty world and logs a player in with the given permission level. */
    public StandInGame(int permissionLevel) {
        server = startServer(new HashMap<>());
        player = new ServerPlayer(server.m_129783_(), "Player", UUID.randomUUID());
        player.m_6034_(0.5, net.minecraft.world.level.Level.GROUND, 0.5);
        player.setPermissionLevel(permissionLevel);
        syncClient();
        server.login(player);
    }

    /**
     * As Forge does: every META-INF/mods.toml on the class path lists mod ids, and the @Mod class
     * of each id beside it is constructed; then FMLCommonSetupEvent goes out on the mod bus. The
     * host's own stand-in mods are marked loaded, and the @Mod class of each among the host's
     * classes, if it has one, is constructed first. Runs once; returns the ids loaded.
     */
    public static synchronized List<String> loadMods(Dist dist, String... standInMods) {
        if (!MODS.isEmpty()) return new ArrayList<>(ModList.get().ids());
        FMLEnvironment.dist = dist;
        if (dist == Dist.CLIENT && Minecraft.m_91087_() == null) new Minecraft(427, 240);
        ModList.get().add("minecraft");
        ModList.get().add("forge");
        try {
            for (String id : standInMods) {
                ModList.get().add(id);
                construct(root(StandInGame.class.getResource("StandInGame.class"), 5), id);
            }
            Enumeration<URL> tomls = StandInGame.class.getClassLoader().getResources("META-INF/mods.toml");
            while (tomls.hasMoreElements()) loadJar(tomls.nextElement());
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot read the mods on the class path", e);
        }
        FMLJavaModLoadingContext.get().getModEventBus().post(new FMLCommonSetupEvent());
        return new ArrayList<>(ModList.get().ids());
    }

    private static void loadJar(URL url) throws IOException, URISyntaxException {
        Config toml = TomlFormat.instance().createParser().parse(url);
        Path root = root(url, 2);
        List<Config> mods = toml.get("mods");
        for (Config mod : mods) construct(root, mod.get("modId"));
    }

    /** The folder, or root of the jar, that holds url depth levels down. */
    private static Path root(URL url, int depth) throws IOException, URISyntaxException {
        URI uri = url.toURI();
        if ("jar".equals(uri.getScheme())) {
            try { FileSystems.newFileSystem(uri, Map.of()); } catch (FileSystemAlreadyExistsException ignored) {}
        }
        Path root = Path.of(uri);
        for (int i = 0; i < depth; i++) root = root.getParent();
        return root;
    }

    /** Constructs the @Mod class of id found under root. */
    private static void construct(Path root, String id) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path f : files.filter(p -> p.toString().endsWith(".class")).toList()) {
                String name = root.relativize(f).toString().replace('/', '.').replaceAll("\\.class$", "");
                Class<?> c = loadQuietly(name);
                Mod m = c == null ? null : c.getAnnotation(Mod.class);
                if (m == null || !m.value().equals(id)) continue;
                ModList.get().add(id);
                System.out.println("[host] Loading mod " + id + " (" + c.getName() + ")");
                Constructor<?> ctor = c.getDeclaredConstructor();
                MODS.add(ctor.newInstance());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct mod " + id, e);
        }
    }

    private static Class<?> loadQuietly(String name) {
        try {
            return Class.forName(name, false, StandInGame.class.getClassLoader());
        } catch (Throwable t) {
            return null;
        }
    }

    private static MinecraftServer startServer(Map<String, CompoundTag> saved) {
        MinecraftServer s = new MinecraftServer(saved);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(s.m_129892_().m_82094_()));
        return s;
    }

    /** Runs a typed line, such as "/spirit status", as the player's command. */
    public int command(String line) {
        return server.m_129892_().m_230957_(player.m_20203_(), line);
    }

    /** One game tick: the server's, then the client's. */
    public void tick() {
        server.tick();
        clientTick();
    }

    /** Saves and stops the server, then starts a new one on the saved data and world and logs back in. */
    public void restart() {
        MinecraftServer old = server;
        Map<String, CompoundTag> saved = server.stop();
        server = startServer(saved);
        for (ServerLevel l : server.m_129785_()) l.load(old.m_129880_(l.m_46472_()));
        ServerLevel same = server.m_129880_(player.m_9236_().m_46472_());
        player.setLevel(same != null ? same : server.m_129783_());
        server.login(player);
    }

    /** The chat messages, titles, sounds and XP updates that reached the player, as lines of text. */
    public List<String> takeMessages() {
        List<String> out = new ArrayList<>();
        for (Packet<?> p : player.f_8906_.takeSent()) {
            String line = null;
            if (p instanceof ClientboundSystemChatPacket c) line = "chat: " + c.content().getString();
            else if (p instanceof ClientboundSetTitleTextPacket t) line = "title: " + t.text().getString();
            else if (p instanceof ClientboundSetSubtitleTextPacket t) line = "subtitle: " + t.text().getString();
            else if (p instanceof ClientboundSetActionBarTextPacket t && !t.text().getString().isEmpty()) line = "actionbar: " + t.text().getString();
            else if (p instanceof ClientboundSoundPacket s) line = "sound: " + s.sound().m_203334_();
            else if (p instanceof ClientboundSetExperiencePacket x) line = "xp: level " + x.experienceLevel() + ", " + x.totalExperience() + " points";
            if (line != null) out.add(line.replaceAll("§.", ""));
        }
        return out;
    }

    // ------------------------------------------------------------------ client

    /** What one frame drew: the strings with their places, the quads' corners (four a quad), and the particles of the last tick. */
    public record Frame(List<Font.Drawn> strings, List<Vector3f> quadCorners, List<ClientLevel.Particle> particles) {}

    /**
     * The local player takes the server player's state, then ClientTickEvent START and END; the
     * level keeps only this tick's particles, and a change of abilities goes back to the server.
     */
    public void clientTick() {
        Minecraft mc = syncClient();
        if (mc == null) return;
        LocalPlayer lp = mc.f_91074_;
        int updates = lp.abilityUpdates();
        mc.f_91073_.clearParticles();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        if (lp.abilityUpdates() != updates) player.m_150110_().f_35935_ = lp.m_150110_().f_35935_ && player.m_150110_().f_35936_;
    }

    /** One frame: the level after translucent blocks, then the hotbar and health bar overlays. */
    public Frame render(float partialTick) {
        Minecraft mc = client();
        mc.f_91062_.takeDrawn();
        Tesselator.m_85913_().takeQuads();
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, new PoseStack(), partialTick));
        GuiGraphics gui = new GuiGraphics();
        MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(gui, VanillaGuiOverlay.HOTBAR.type()));
        MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(gui, VanillaGuiOverlay.PLAYER_HEALTH.type()));
        return new Frame(mc.f_91062_.takeDrawn(), Tesselator.m_85913_().takeQuads(), mc.f_91073_.particles());
    }

    /** Right-click: on the block under the cross-hair, or RightClickEmpty with none in reach. */
    public String click() {
        BlockHitResult hit = aim();
        if (hit.m_6662_() == HitResult.Type.BLOCK) return "right-click on " + hit.m_82425_() + ": " + player.useOn(hit.m_82425_());
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickEmpty(client().f_91074_, InteractionHand.MAIN_HAND));
        return "right-click in the air";
    }

    /** Left-click: on the block under the cross-hair, or LeftClickEmpty with none in reach. */
    public String swing() {
        BlockHitResult hit = aim();
        if (hit.m_6662_() == HitResult.Type.BLOCK) return "left-click on " + hit.m_82425_() + ": " + player.hit(hit.m_82425_());
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickEmpty(client().f_91074_));
        return "left-click in the air";
    }

    /** The hit under the cross-hair: 5 blocks from the eyes along the view, in the server's level. */
    private BlockHitResult aim() {
        LocalPlayer lp = client().f_91074_;
        Vec3 eyes = lp.m_20299_(1f);
        BlockHitResult hit = player.m_9236_().m_45547_(new ClipContext(eyes, eyes.m_82549_(lp.m_20252_(1f).m_82490_(5.0)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, lp));
        client().f_91077_ = hit;
        return hit;
    }

    private Minecraft client() {
        Minecraft mc = syncClient();
        if (mc == null) throw new IllegalStateException("this game has no client (Dist." + FMLEnvironment.dist + ")");
        return mc;
    }

    /** The local player, made anew for another player or dimension, takes the server player's state. */
    public Minecraft syncClient() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null) return null;
        if (mc.f_91074_ == null || !mc.f_91074_.m_20148_().equals(player.m_20148_()) || mc.f_91073_.m_46472_() != player.m_9236_().m_46472_()) {
            mc.f_91073_ = new ClientLevel(player.m_9236_().m_46472_());
            mc.f_91074_ = new LocalPlayer(mc.f_91073_);
            mc.f_91074_.m_20084_(player.m_20148_());
            mc.f_91073_.m_7967_(mc.f_91074_);
        }
        LocalPlayer lp = mc.f_91074_;
        lp.f_19790_ = player.f_19790_; lp.f_19791_ = player.f_19791_; lp.f_19792_ = player.f_19792_;
        lp.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        lp.m_146922_(player.m_146908_());
        lp.m_146926_(player.m_146909_());
        lp.m_150110_().f_35935_ = player.m_150110_().f_35935_;
        lp.m_150110_().f_35936_ = player.m_150110_().f_35936_;
        lp.setMode(player.m_7500_(), player.m_5833_());
        mc.m_91290_().f_114358_.setRotation(player.m_146908_(), player.m_146909_());
        return mc;
    }
}
