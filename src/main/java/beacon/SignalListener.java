/*
 * Callback contract for receiving one signal strength reading together with a time value.
 */
package beacon;

/**
 * 蓝牙信号
 */
public interface SignalListener {

    void onSignal(int rssi, long time);
}
