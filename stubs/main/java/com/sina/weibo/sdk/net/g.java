/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, obfuscated names as the app calls them),
 * which no registry serves: only the members the app calls. Its requests go to api.weibo.com over
 * https (through the standard proxy setting, as the app's other requests).
 */
package com.sina.weibo.sdk.net;

/** Listener of a Weibo API request; called on the main thread. */
public interface g {

    /** The answer's body. */
    void a(String response);

    /** The request failed: no answer, or an error status (the message holds the body). */
    void a(Exception e);
}
