// Stand-in for the LucsemporiumRPG mod: the real mod supplies this class at run time.
package com.luc.lucrpg.data;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Each player's RPG data, attached when the player is made. */
public final class CapRpg {
    public static final Capability<PlayerRpgData> PLAYER_RPG = new Capability<>("lucrpg:player_rpg");

    private CapRpg() {}

    @SubscribeEvent
    public static void attach(AttachCapabilitiesEvent<Entity> e) {
        if (e.getObject() instanceof Player) e.addCapability(PLAYER_RPG, new PlayerRpgData());
    }
}
