package com.solrera.oilcivil.ble.listener;

/**
 * What BleManager tells its client: the detector's notifications and the link's state.
 */
public interface BleNotifyListener {
    /**
     * The raw bytes of one notification.
     */
    void onDataReceived(byte[] data);

    /**
     * false when the link drops.
     */
    void onStateChanged(boolean connected);
}
