/*
 * Reports connectivity changes from the CONNECTIVITY_ACTION broadcast to a ConnectionListener. The
 * receiver reads the current connection. A non-null ConnectionInfo counts as connected, and the
 * result is compared with the last state so that repeated broadcasts with the same state are
 * dropped.
 */
package beacon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import network.ConnectionInfo;
import network.ConnectionListener;
import network.NetworkUtils;

/**
 * Watches connectivity changes and tells the listener when the network comes up or goes away.
 * Only changes are reported: the sticky broadcast on register reports the current state once.
 */
public class NetworkMonitor {
    private final Context context;
    private ConnectionListener listener;
    /**
     * Null means no state is known yet, so the first broadcast after register is always passed on.
     */
    private Boolean lastConnected;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectionInfo info = NetworkUtils.getConnectionInfo(context);
            boolean connected = info != null;
            if (lastConnected != null && lastConnected == connected) {
                return;
            }
            lastConnected = connected;
            // The state is recorded even with no listener, so a listener set later sees only real
            // changes.
            if (listener == null) {
                return;
            }
            if (connected) {
                listener.onConnected(info);
            } else {
                listener.onDisconnected();
            }
        }
    };

    public NetworkMonitor(Context context) {
        this.context = context;
    }

    public void register(ConnectionListener listener) {
        this.listener = listener;
        // Resetting to null makes each new registration report the current state once.
        lastConnected = null;
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregister() {
        listener = null;
        // Unregistering a receiver that is not registered throws IllegalArgumentException; it is
        // ignored, so repeated calls are harmless.
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
        }
    }
}
