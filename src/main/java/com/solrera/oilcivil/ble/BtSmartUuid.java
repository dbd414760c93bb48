package com.solrera.oilcivil.ble;

import java.util.UUID;

/**
 * GATT uuids of the detector: the Nordic UART service, its write and notify characteristics, and
 * the client characteristic configuration descriptor.
 */
public enum BtSmartUuid {
    UART_SERVICE("6e400001-b5a3-f393-e0a9-e50e24dcca9e"),
    UART_WRITE_WITHOUT_RESPOSE("6e400002-b5a3-f393-e0a9-e50e24dcca9e"),
    UART_NOTIFY("6e400003-b5a3-f393-e0a9-e50e24dcca9e"),
    /**
     * The standard 0x2902 descriptor, written to switch notifications on or off.
     */
    CLIENT_CHARACTERISTIC_CONFIG("00002902-0000-1000-8000-00805f9b34fb");

    public final UUID uuid;

    BtSmartUuid(String uuid) {
        // Parsed once when the enum loads; a malformed string would fail class initialisation.
        this.uuid = UUID.fromString(uuid);
    }

    public UUID getUuid() {
        return uuid;
    }
}
