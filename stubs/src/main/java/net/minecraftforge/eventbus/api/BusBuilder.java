// Stand-in for the host (Minecraft Forge 47): the real game supplies this class at run time.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

/** Makes the event buses: each keeps its listeners sorted by priority, in registration order. */
public final class BusBuilder {
    private BusBuilder() {}

    public static IEventBus builder() { return new Bus(); }

    private record Listener(Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> call, boolean lambda) {}

    private static final class Bus implements IEventBus {
        private final List<Listener> listeners = new ArrayList<>();

        private synchronized void add(Listener l) {
            listeners.add(l);
            listeners.sort(Comparator.comparing(Listener::priority));
        }

        @Override
        public void register(Object target) {
            boolean statics = target instanceof Class<?>;
            Class<?> cls = statics ? (Class<?>) target : target.getClass();
            for (Method m : cls.getMethods()) {
                SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
                if (sub == null || Modifier.isStatic(m.getModifiers()) != statics) continue;
                if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                    throw new IllegalArgumentException("@SubscribeEvent method takes one Event: " + m);
                Object receiver = statics ? null : target;
                add(new Listener(m.getParameterTypes()[0], sub.priority(), sub.receiveCanceled(), e -> invoke(m, receiver, e), false));
            }
        }

        private static void invoke(Method m, Object receiver, Event e) {
            try {
                m.invoke(receiver, e);
            } catch (java.lang.reflect.InvocationTargetException ex) {
                if (ex.getCause() instanceof RuntimeException re) throw re;
                if (ex.getCause() instanceof Error er) throw er;
                throw new IllegalStateException(ex.getCause());
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }

        /** The type of a lambda cannot be read, so it is offered every event and the cast tells. */
        @Override
        @SuppressWarnings("unchecked")
        public <T extends Event> void addListener(Consumer<T> consumer) {
            // Forge reads the lambda's event type and calls it only for that type; here every
            // event reaches it, and post drops the ClassCastException that a mismatched cast
            // throws.
            add(new Listener(Event.class, EventPriority.NORMAL, false, e -> ((Consumer<Event>) consumer).accept(e), true));
        }

        @Override
        public boolean post(Event event) {
            List<Listener> snapshot;
            synchronized (this) { snapshot = List.copyOf(listeners); }
            for (Listener l : snapshot) {
                if (!l.type().isInstance(event)) continue;
                if (event.isCanceled() && !l.receiveCanceled()) continue;
                try {
                    l.call().accept(event);
                } catch (ClassCastException ex) {
                    StackTraceElement[] st = ex.getStackTrace();
                    if (!l.lambda() || st.length == 0 || !st[0].getClassName().contains("$$Lambda")) throw ex;
                }
            }
            return event.isCanceled();
        }
    }
}
