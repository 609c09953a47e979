// Stand-in for the host (Minecraft 1.20.1): the real game supplies this class at run time.
package net.minecraft.nbt;

public interface Tag {
    byte m_7060_();
    Tag m_6426_();
}
