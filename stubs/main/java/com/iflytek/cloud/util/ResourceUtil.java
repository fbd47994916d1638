/*
 * Stand-in for the iFlytek MSC SDK's ResourceUtil (com.iflytek.cloud.util.ResourceUtil): builds the
 * value of the tts_res_path parameter that names a local voice's resource file.
 */
package com.iflytek.cloud.util;

import android.content.Context;

public class ResourceUtil {

    public enum RESOURCE_TYPE {
        /** a file path on the device */
        path
    }

    /** "fo|" and the file path, as the SDK writes a file resource. */
    public static String generateResourcePath(Context context, RESOURCE_TYPE type, String path) {
        return "fo|" + path;
    }
}
