/*
 * Holds one queued GATT operation as final fields: its kind, the caller's request id, the uuids of
 * the target service, characteristic and descriptor, the Handler that hears the result, and an
 * optional byte payload.
 */
package com.solrera.oilcivil.ble;

import android.os.Handler;

import java.util.UUID;

/**
 * One GATT operation waiting in BtSmartService's queue, with the handler its result goes to.
 */
public class BtSmartRequest {

    public enum RequestType {
        CHARACTERISTIC_NOTIFICATION,
        READ_CHARACTERISTIC,
        READ_DESCRIPTOR,
        WRITE_CHARACTERISTIC,
        WRITE_DESCRIPTOR
    }

    public final RequestType type;
    /**
     * The caller picks this id; nothing here checks that it is unique.
     */
    public final int clientRequestId;
    public final UUID serviceUuid;
    public final UUID characteristicUuid;
    public final UUID descriptorUuid;
    public final Handler handler;
    public final byte[] value;

    /**
     * Builds a request with no payload, because value is passed on as null.
     */
    public BtSmartRequest(RequestType type, int clientRequestId, UUID serviceUuid,
                          UUID characteristicUuid, UUID descriptorUuid, Handler handler) {
        this(type, clientRequestId, serviceUuid, characteristicUuid, descriptorUuid, handler, null);
    }

    /**
     * Stores the array reference itself, so later changes to that array by the caller show up in
     * value.
     */
    public BtSmartRequest(RequestType type, int clientRequestId, UUID serviceUuid,
                          UUID characteristicUuid, UUID descriptorUuid, Handler handler, byte[] value) {
        this.type = type;
        this.clientRequestId = clientRequestId;
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.descriptorUuid = descriptorUuid;
        this.handler = handler;
        this.value = value;
    }
}
