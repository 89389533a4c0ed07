/*
 * One shared instance holds the listeners; notifyUnhidden calls each of them in turn on the
 * caller's thread. The copy-on-write list lets a listener add or remove listeners while a
 * notification is running.
 */
package events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells the screens that files of an album went back to the gallery. */
public final class UnhideEvents {
    public interface Listener {
        void onUnhidden(String directoryId, List files);
    }

    private static final UnhideEvents INSTANCE = new UnhideEvents();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private UnhideEvents() {
    }

    public static UnhideEvents getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        // Adding the same listener twice has no effect, so it is called only once per
        // notification.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void notifyUnhidden(String directoryId, List files) {
        for (Listener l : listeners) l.onUnhidden(directoryId, files);
    }
}
