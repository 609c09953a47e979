// Stand-in for the host (Minecraft Forge 47 client): the real game supplies this class at run time.
package net.minecraftforge.client.gui.overlay;

public enum VanillaGuiOverlay {
    HOTBAR("hotbar"), PLAYER_HEALTH("player_health");

    private final NamedGuiOverlay type;
    VanillaGuiOverlay(String id) { type = new NamedGuiOverlay("minecraft:" + id); }
    public NamedGuiOverlay type() { return type; }
}
