// Stand-in for the host (Minecraft 1.20.1 client): a renderer stand-in that keeps what is drawn and draws nothing.
package net.minecraft.client.renderer;

public class ShaderInstance {}
