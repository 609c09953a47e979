// Stand-in for the host (Minecraft 1.20.1): the real game supplies this class at run time.
package net.minecraft.commands;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Who runs a command: an entity (or none, for the console), its permission level and where replies go. */
public class CommandSourceStack {
    private final Entity entity;
    private final int permission;
    private final MinecraftServer server;
    private final Consumer<Component> output;

    public CommandSourceStack(Entity entity, int permission, MinecraftServer server, Consumer<Component> output) {
        this.entity = entity;
        this.permission = permission;
        this.server = server;
        this.output = output;
    }

    public Entity m_81373_() { return entity; }
    public boolean m_6761_(int level) { return permission >= level; }

    public void m_243053_(Component message) {
        if (entity instanceof ServerPlayer p) p.m_213846_(message);
        else if (output != null) output.accept(message);
    }

    public void m_81352_(Component message) { m_243053_(message); }
}
