/*
 * Holds a title and a message as a plain pair that can be read through getters until release drops
 * both; nothing here copies or checks the strings.
 */
package com.obletec.bplusc.reader;

/**
 * Title and message of a monthly-ticket reply (see MonthlyTicketParser).
 */
public class ContentLoader {

    private String title;

    private String message;

    public ContentLoader(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    /**
     * After release both getters return null, so callers must read the values before releasing.
     */
    public void release() {
        title = null;
        message = null;
    }
}
