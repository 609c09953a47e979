// Stand-in for the Curios mod: the real mod supplies this class at run time.
package top.theillusivec4.curios;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import top.theillusivec4.curios.api.CuriosApi;

/** The Curios mod: each player gets a curios handler with SLOTS slots when the player is made. */
@Mod("curios")
public final class Curios {
    public static final int SLOTS = 4;

    public Curios() { MinecraftForge.EVENT_BUS.register(this); }

    @SubscribeEvent
    public void attach(AttachCapabilitiesEvent<Entity> e) {
        if (e.getObject() instanceof Player p) e.addCapability(CuriosApi.INVENTORY, new CuriosApi.Handler(p, SLOTS));
    }
}
