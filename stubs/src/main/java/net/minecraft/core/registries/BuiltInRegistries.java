// Stand-in for the host (Minecraft 1.20.1): the real game supplies this class at run time.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.sounds.SoundEvent;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}
    public static final Registry<SoundEvent> f_256894_ = new Registry<>() {};
}
