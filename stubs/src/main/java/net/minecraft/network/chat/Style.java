// Stand-in for the host (Minecraft 1.20.1): the real game supplies this class at run time.
package net.minecraft.network.chat;

public record Style(ClickEvent clickEvent, HoverEvent hoverEvent) {
    public static final Style f_131099_ = new Style(null, null);

    public Style m_131142_(ClickEvent e) { return new Style(e, hoverEvent); }
    public Style m_131144_(HoverEvent e) { return new Style(clickEvent, e); }
}
