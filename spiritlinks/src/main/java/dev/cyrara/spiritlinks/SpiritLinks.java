/*
 * Forge mod entry point that builds the core systems, wires them together and onto the event
 * buses, and registers configs, networking, client listeners and commands. The constructor sets
 * INSTANCE, registers a common and a client config, adds commonSetup on the mod bus so that
 * SLNetwork.init runs at common setup, and registers the four systems and itself on the Forge bus.
 * The same HealerSystems and GhostManager instances are shared by the other systems and by
 * CommandSpirit.
 */
package dev.cyrara.spiritlinks;

import dev.cyrara.spiritlinks.net.SLNetwork;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(SpiritLinks.MODID)
public final class SpiritLinks {

    public static final String MODID = "spiritlinks";
    public static final String NAME = "SpiritLinks";
    public static final String VERSION = "@VERSION@";
    public static final Logger LOG = LogManager.getLogger(NAME);
    public static SpiritLinks INSTANCE;

    // Core systems
    private final HealerSystems healerSystems = new HealerSystems();
    private final GhostManager ghostManager = new GhostManager(healerSystems);
    private final InteractionGuards guards = new InteractionGuards(ghostManager, healerSystems);
    private final RescueNearDeath rescue = new RescueNearDeath(ghostManager);

    public GhostManager getGhostManager() {
        return ghostManager;
    }

    public SpiritLinks() {
		INSTANCE = this;

        // Config
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, SLConfig.SPEC, MODID + ".toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, SLConfig.CLIENT_SPEC, MODID + "-client.toml");

        // Mod bus
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::commonSetup);

        // Forge bus
        MinecraftForge.EVENT_BUS.register(healerSystems);
        MinecraftForge.EVENT_BUS.register(ghostManager);
        MinecraftForge.EVENT_BUS.register(guards);
        MinecraftForge.EVENT_BUS.register(rescue);
        MinecraftForge.EVENT_BUS.register(this);

        // Client-only listeners, registered reflectively by class name
        if (FMLEnvironment.dist == Dist.CLIENT) {
            tryRegisterClientEvents("dev.cyrara.spiritlinks.client.SLClientClickEvents");
            tryRegisterClientEvents("dev.cyrara.spiritlinks.client.SLClientEvents");
        }

        LOG.info("{} loaded (Forge mod).", SpiritLinks.NAME);
    }

	private void commonSetup(FMLCommonSetupEvent event) {
		// Register networking
		SLNetwork.init();
	}

    /**
     * The named class needs a no-arg constructor; any Throwable, including a missing class, is
     * logged as a warning and loading continues.
     */
    private void tryRegisterClientEvents(String fqcn) {
        try {
            Class<?> c = Class.forName(fqcn);
            Object inst = c.getDeclaredConstructor().newInstance();
            MinecraftForge.EVENT_BUS.register(inst);
            LOG.info("Registered SpiritLinks client events: {}", fqcn);
        } catch (Throwable t) {
            LOG.warn("Failed to register SpiritLinks client events: " + fqcn, t);
        }
    }

    /**
     * Reaches the Forge bus through the register(this) call in the constructor, and hands the
     * shared instances to CommandSpirit.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CommandSpirit.register(event.getDispatcher(), ghostManager, healerSystems);
    }
}
