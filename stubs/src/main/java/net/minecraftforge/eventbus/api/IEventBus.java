// Stand-in for the host (Minecraft Forge 47): the real game supplies this class at run time.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Registers the @SubscribeEvent methods of an object, or the static ones of a Class. */
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> consumer);

    /** Calls the listeners of the event's type; returns whether the event ended cancelled. */
    boolean post(Event event);
}
