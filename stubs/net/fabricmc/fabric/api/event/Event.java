// Stand-in for the Fabric API (not the real library): an event keeps its listeners, and its invoker
// calls them all in the order they registered.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private static final List<Event<?>> ALL = new ArrayList<>();

    private final List<T> listeners = new ArrayList<>();
    private final T invoker;

    /**
     * The factory receives the listeners as an Iterable that yields a copy, so a listener may
     * register another one while the event runs.
     */
    public Event(Function<Iterable<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(() -> List.copyOf(listeners).iterator());
        ALL.add(this);
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    public T invoker() {
        return invoker;
    }

    /**
     * Stand-in host only: a new game starts with no listeners.
     */
    public static void clearAll() {
        for (Event<?> event : ALL) {
            event.listeners.clear();
        }
    }
}
