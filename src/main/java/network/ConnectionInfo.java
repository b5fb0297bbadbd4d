package network;

/**
 * The kind of network the device is connected through.
 */
public enum ConnectionInfo {
    WIFI,
    MOBILE,
    ETHERNET,
    OTHER
}
