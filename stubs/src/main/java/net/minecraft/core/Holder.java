// Stand-in for the host (Minecraft 1.20.1): the real game supplies this class at run time.
package net.minecraft.core;

public interface Holder<T> {
    T m_203334_();

    record Direct<T>(T value) implements Holder<T> {
        @Override public T m_203334_() { return value; }
    }
}
