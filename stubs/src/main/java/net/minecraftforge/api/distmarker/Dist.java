// Stand-in for the host (Minecraft Forge 47): the real game supplies this class at run time.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER;

    public boolean isClient() { return this == CLIENT; }
}
