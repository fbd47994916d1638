/*
 * Holds one static user id, overwritten by each setUserId call and shared by the whole process.
 */
package com.obletec.bplusc.reader.book;

/**
 * User the reader module works for; set at sign-in.
 */
public class BookModuleConfig {

    private static String userId;

    public static void setUserId(String id) {
        userId = id;
    }
}
