/*
 * Maps each pair of service and characteristic uuids to one Handler, using the two uuids' text
 * joined by a slash as the key.
 */
package com.solrera.oilcivil.ble;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The handler registered for the notifications of each service and characteristic.
 */
public class BleHandlerRegistry {

    private final Map<String, Handler> handlers = new HashMap<>();

    public void register(UUID serviceUuid, UUID characteristicUuid, Handler handler) {
        // Registering the same pair again replaces the earlier handler.
        handlers.put(key(serviceUuid, characteristicUuid), handler);
    }

    public void unregister(UUID serviceUuid, UUID characteristicUuid) {
        handlers.remove(key(serviceUuid, characteristicUuid));
    }

    /**
     * For example, service A and characteristic B give the key "A/B", so each pair has exactly one
     * entry.
     */
    private static String key(UUID serviceUuid, UUID characteristicUuid) {
        return serviceUuid + "/" + characteristicUuid;
    }
}
