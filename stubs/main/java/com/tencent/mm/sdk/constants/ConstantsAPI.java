/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk), which no registry serves: only the
 * members the app calls. WeChat is never present here, so the service does nothing more.
 */
package com.tencent.mm.sdk.constants;

/** Command types of WeChat responses. */
public interface ConstantsAPI {

    int COMMAND_SENDAUTH = 1;

    int COMMAND_PAY_BY_WX = 5;
}
