// Stand-in for the LucsemporiumRPG mod: the real mod supplies this class at run time.
package com.luc.lucrpg;

import com.luc.lucrpg.data.CapRpg;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;

@Mod("lucrpg")
public final class LucRpg {
    public LucRpg() { MinecraftForge.EVENT_BUS.register(CapRpg.class); }
}
