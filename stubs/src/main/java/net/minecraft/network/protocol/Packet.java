// Stand-in for the host (Minecraft 1.20.1): the real game supplies this class at run time.
package net.minecraft.network.protocol;

/** A packet from the server to the client; the stand-in keeps it as a value. */
public interface Packet<T> {}
