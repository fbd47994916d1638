/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk), which no registry serves: only the
 * members the app calls. WeChat counts as installed when the device has its package; requests go
 * to it as the extras of an Intent, and its answers come back the same way (handleIntent).
 */
package com.tencent.mm.sdk.modelmsg;

/** The shared message: title, description, thumbnail and the media object (a web page). */
public class WXMediaMessage {

    /** Content of a message. */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;

    public String title;

    public String description;

    /**
     * Unlike the SDK, no setThumbImage(Bitmap) fills this here.
     */
    public byte[] thumbData;
}
