/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk), which no registry serves: only the
 * members the app calls. WeChat is never present here, so the service does nothing more.
 */
package com.tencent.mm.sdk.modelbase;

/** A request sent to WeChat. */
public abstract class BaseReq {

    public String transaction;
}
