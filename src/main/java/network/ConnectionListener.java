package network;

/**
 * Told when the network comes up (with its kind) or goes away.
 */
public interface ConnectionListener {
    void onConnected(ConnectionInfo connectionInfo);

    void onDisconnected();
}
