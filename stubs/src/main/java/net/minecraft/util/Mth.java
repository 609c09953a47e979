// Stand-in for the host (Minecraft 1.20.1): the real game supplies this class at run time.
package net.minecraft.util;

public final class Mth {
    private Mth() {}
    public static int m_14107_(double d) { return (int) Math.floor(d); }
}
