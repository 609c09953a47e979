// Stand-in for the host (Minecraft Forge 47): the real game supplies this class at run time.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    private FMLEnvironment() {}
    /** Which side this game is: set by the host before the mod is constructed. */
    public static Dist dist = Dist.DEDICATED_SERVER;
}
