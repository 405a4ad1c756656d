/*
 * Keeps, per receiver, the set of actions it listens to, all guarded by this object's lock. A
 * broadcast is matched when its post runs on the main thread, not when sendBroadcast is called. So
 * a receiver that registers or unregisters in between is judged as of run time.
 */
package solmevia.comandaeletronica.uibl;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app's own notifications: receivers register for actions, and each notification reaches
 * them on the main thread, whichever thread sent it.
 */
public class NotifyActions {
    /**
     * Delivery follows the order in which receivers were first registered. Each value is a set, so
     * registering the same action twice has no extra effect.
     */
    private final Map<NotifyReceiver, Set<String>> receivers = new LinkedHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public synchronized void registerReceiver(NotifyReceiver receiver, String action) {
        if (!receivers.containsKey(receiver))
            receivers.put(receiver, new HashSet<String>());
        receivers.get(receiver).add(action);
    }

    /**
     * Drops every action of the receiver at once. There is no way to remove a single action.
     */
    public synchronized void unregisterReceiver(NotifyReceiver receiver) {
        receivers.remove(receiver);
    }

    public void sendBroadcast(final String action, final Intent intent) {
        handler.post(new Runnable() {
            public void run() {
                // Receivers are collected under the lock but called outside it. This lets an
                // onReceive unregister itself, as the weight receiver of VendaProduto does,
                // without changing the map during iteration and without holding the lock while
                // user code runs.
                List<NotifyReceiver> destino = new ArrayList<>();
                synchronized (NotifyActions.this) {
                    for (Map.Entry<NotifyReceiver, Set<String>> r : receivers.entrySet())
                        if (r.getValue().contains(action))
                            destino.add(r.getKey());
                }
                for (NotifyReceiver r : destino)
                    r.onReceive(intent);
            }
        });
    }
}
