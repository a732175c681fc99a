package com.tortevio.edrive.service;

/**
 * Body of the notify request; Gson writes the fields in lower case with underscores.
 */
public class NotifyBody {

    private final String barcode;
    private final String store;
    private final String orderId;
    private final long timestampMillis;

    public NotifyBody(String barcode, String store, String orderId, long timestampMillis) {
        this.barcode = barcode;
        this.store = store;
        this.orderId = orderId;
        this.timestampMillis = timestampMillis;
    }
}
