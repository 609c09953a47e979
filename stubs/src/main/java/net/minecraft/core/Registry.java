// Stand-in for the host (Minecraft 1.20.1): the real game supplies this class at run time.
package net.minecraft.core;

public interface Registry<T> {
    default Holder<T> m_263177_(T value) { return new Holder.Direct<>(value); }
}
