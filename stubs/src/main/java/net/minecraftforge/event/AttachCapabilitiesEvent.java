// Stand-in for the host (Minecraft Forge 47): the real game supplies this class at run time.
package net.minecraftforge.event;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.eventbus.api.Event;

/** Posted from the Entity constructor, as Forge gathers capabilities: mods attach their data to the new entity. */
public class AttachCapabilitiesEvent<T extends Entity> extends Event {
    private final T object;

    public AttachCapabilitiesEvent(T object) { this.object = object; }

    public T getObject() { return object; }

    /** Forge takes a key and a provider; here the capability's value is attached as it is. */
    public <C> void addCapability(Capability<C> cap, C value) { object.attachCapability(cap, value); }
}
