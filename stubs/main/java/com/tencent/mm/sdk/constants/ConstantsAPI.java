/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk), which no registry serves: only the
 * members the app calls. WeChat counts as installed when the device has its package; requests go
 * to it as the extras of an Intent, and its answers come back the same way (handleIntent).
 */
package com.tencent.mm.sdk.constants;

/** Command types of WeChat requests and responses (the stand-in's own numbers). */
public interface ConstantsAPI {

    int COMMAND_SENDAUTH = 101;

    int COMMAND_SENDMESSAGE_TO_WX = 102;

    int COMMAND_PAY_BY_WX = 103;
}
