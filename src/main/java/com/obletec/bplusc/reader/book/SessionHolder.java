/*
 * Keeps the device and user ids of the reading session in static fields, shared by the whole
 * process.
 */
package com.obletec.bplusc.reader.book;

/**
 * Device and user of the reading session, set when a reader opens.
 */
class SessionHolder {

    private static String deviceId;

    private static String userId;

    static void setDeviceId(String id) {
        deviceId = id;
    }

    static void setUserId(String id) {
        userId = id;
    }
}
