/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, obfuscated names as the app calls them),
 * which no registry serves: only the members the app calls. The service does nothing more.
 */
package com.sina.weibo.sdk.net;

/** Listener of a Weibo API request. */
public interface g {
}
