// Stand-in for the host (Minecraft Forge 47 client): the real game supplies this class at run time.
package net.minecraftforge.client.gui.overlay;

public record NamedGuiOverlay(String id) {}
