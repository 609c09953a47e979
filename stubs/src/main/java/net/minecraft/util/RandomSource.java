// Stand-in for the host (Minecraft 1.20.1): the real game supplies this class at run time.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    long m_188505_();

    static RandomSource m_216327_() {
        Random r = new Random();
        return r::nextLong;
    }
}
