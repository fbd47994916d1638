/*
 * Reads the whole response into memory, walks it from boundary to boundary, and hands each part to
 * savePart, which splits off the part's headers, writes its content to a file named from the
 * callback's action, req_id and part index, and sends a per-part bundle. The boundary field must
 * be set before parse is called.
 */
package com.obletec.bplusc.httpservice.download;

import android.os.Bundle;

import com.obletec.bplusc.util.StoragePaths;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Splits a multipart response at its boundary. Each part is saved to a file in the response
 * directory, and the callback is told once per part with a copy of its result bundle plus
 * "filename" (the saved file) and "isXML" (the part's Content-Type names xml).
 */
class MultipartParser {

    private final HttpQueueCallback callback;

    /**
     * The boundary line, "--" followed by the boundary of the Content-Type header.
     */
    String boundary;

    MultipartParser(HttpQueueCallback callback) {
        this.callback = callback;
    }

    /**
     * @throws IOException when the stream cannot be read or holds no part
     */
    void parse(InputStream is) throws IOException {
        byte[] body = readAll(is);
        byte[] mark = boundary.getBytes();
        int index = 0;
        int start = indexOf(body, mark, 0);
        while (start >= 0) {
            // The part begins right after the boundary bytes; the line break that follows is
            // skipped in savePart.
            int partStart = start + mark.length;
            // "--" right after the boundary closes the body
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            int next = indexOf(body, mark, partStart);
            // A part with no boundary after it is not saved.
            if (next < 0) {
                break;
            }
            savePart(body, partStart, next, index++);
            start = next;
        }
        // Reached also when the first boundary is the closing one or no boundary is found at all.
        if (index == 0) {
            throw new IOException("no part in multipart response");
        }
    }

    /**
     * Saves the part between from and to (the next boundary) and tells the callback.
     */
    private void savePart(byte[] body, int from, int to, int index) throws IOException {
        from = skipLineBreak(body, from);
        int headerEnd = indexOf(body, "\r\n\r\n".getBytes(), from);
        String contentType = null;
        int contentStart = from;
        // Headers count only when their blank line comes before the next boundary; otherwise the
        // whole part is content with no Content-Type.
        if (headerEnd >= 0 && headerEnd < to) {
            String[] headers = new String(body, from, headerEnd - from).split("\r\n");
            for (String header : headers) {
                int colon = header.indexOf(':');
                if (colon > 0 && "Content-Type".equalsIgnoreCase(header.substring(0, colon).trim())) {
                    contentType = header.substring(colon + 1).trim();
                }
            }
            // Plus 4 skips the CRLF CRLF that ends the headers.
            contentStart = headerEnd + 4;
        }
        // the line break before the next boundary belongs to the boundary
        int contentEnd = to;
        if (contentEnd - 2 >= contentStart && body[contentEnd - 2] == '\r' && body[contentEnd - 1] == '\n') {
            contentEnd -= 2;
        }
        boolean isXML = contentType != null && contentType.toLowerCase().contains("xml");
        String suffix = "";
        if (isXML) {
            suffix = ".xml";
        } else if (contentType != null && contentType.indexOf('/') > 0) {
            // For "image/png; charset=x" the suffix is ".png"; a Content-Type without a slash
            // gives no suffix.
            suffix = "." + contentType.substring(contentType.indexOf('/') + 1).split(";")[0].trim();
        }

        File dir = new File(StoragePaths.getResponseDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // For action "A", req_id 42 and the first part with a png type, the name is the response
        // dir plus "A_42_0.png"; the same request id and index overwrite an earlier file.
        String fileName = StoragePaths.getResponseDir() + callback.action + "_"
                + callback.resultBundle.getLong("req_id") + "_" + index + suffix;
        FileOutputStream out = new FileOutputStream(fileName, false);
        try {
            out.write(body, contentStart, contentEnd - contentStart);
        } finally {
            out.close();
        }

        // Copied so each part's bundle has its own filename while the shared resultBundle stays
        // unchanged.
        Bundle bundle = new Bundle(callback.resultBundle);
        bundle.putString("filename", fileName);
        bundle.putBoolean("isXML", isXML);
        callback.notifyCallbackWithBundle(bundle);
    }

    private static int skipLineBreak(byte[] body, int pos) {
        if (pos + 1 < body.length && body[pos] == '\r' && body[pos + 1] == '\n') {
            return pos + 2;
        }
        return pos;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        // Plain byte-by-byte search; it returns -1 when the pattern is longer than the rest of the
        // data.
        for (int i = from; i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        while ((len = is.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }
}
