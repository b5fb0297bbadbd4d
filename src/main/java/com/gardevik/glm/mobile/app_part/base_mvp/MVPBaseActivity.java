/*
 * Turns CONNECTIVITY_ACTION broadcasts into onConnected or onDisconnected calls on the registered
 * ConnectionListener. registerNetWorkBroadCast installs a single receiver, reusing it on later
 * calls, and reports right away. unRegisterNetWorkListener, also run from onDestroy, drops the
 * listener and the receiver. reportNetworkState skips a report when the ConnectionInfo object is
 * the same one reported last time.
 */
package com.gardevik.glm.mobile.app_part.base_mvp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.widget.Toast;

import com.gardevik.glm.mobile.app_part.BaseActivity;

import logging.Logger;
import network.ConnectionInfo;
import network.ConnectionListener;
import network.NetworkUtils;

/**
 * BaseActivity with toasts (shown on the UI thread, whichever thread asks) and a network listener.
 * registerNetWorkBroadCast reports the current state at once, then each change of it.
 */
public class MVPBaseActivity extends BaseActivity {

    private ConnectionListener connectionListener;
    private BroadcastReceiver networkReceiver;
    /**
     * False until the first report. registerNetWorkBroadCast resets it, so a new listener always
     * hears the current state even if it matches the last one reported.
     */
    private boolean stateReported;
    /**
     * Compared by reference (==), so a new ConnectionInfo object for the same network still counts
     * as a change.
     */
    private ConnectionInfo lastConnectionInfo;

    public void showToastError(String message) {
        // runOnUiThread runs at once on the UI thread and posts from any other thread, since a
        // Toast needs a Looper thread.
        runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_SHORT).show());
    }

    public void showToastSuccess(String message) {
        runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_SHORT).show());
    }

    public void registerNetWorkBroadCast(ConnectionListener listener) {
        connectionListener = listener;
        stateReported = false;
        // Only one receiver is registered per activity. A second call just swaps the listener and
        // reports again.
        if (networkReceiver == null) {
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    reportNetworkState();
                }
            };
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        reportNetworkState();
    }

    public void unRegisterNetWorkListener() {
        connectionListener = null;
        if (networkReceiver != null) {
            try {
                // unregisterReceiver throws if the receiver is not registered; that failure is
                // logged, and the field is cleared either way.
                unregisterReceiver(networkReceiver);
            } catch (Exception e) {
                Logger.w("MVPBaseActivity", "unregister network receiver: " + e.getMessage());
            }
            networkReceiver = null;
        }
    }

    // Only a change is reported, so the sticky broadcast that follows registration adds nothing.
    private void reportNetworkState() {
        ConnectionInfo info = NetworkUtils.getConnectionInfo(this);
        // Nothing is reported while no listener is set, such as after unregistering while a
        // broadcast is still in flight.
        if (connectionListener == null || (stateReported && info == lastConnectionInfo)) {
            return;
        }
        stateReported = true;
        lastConnectionInfo = info;
        // A null info means there is no connection.
        if (info != null) {
            connectionListener.onConnected(info);
        } else {
            connectionListener.onDisconnected();
        }
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy so the receiver does not outlive the activity.
        unRegisterNetWorkListener();
        super.onDestroy();
    }
}
