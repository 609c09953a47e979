// Stand-in for the host (Minecraft 1.20.1): the real game supplies this class at run time.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetExperiencePacket(float experienceProgress, int totalExperience, int experienceLevel) implements Packet<Object> {}
