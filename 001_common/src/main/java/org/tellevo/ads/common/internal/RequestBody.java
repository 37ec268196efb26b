/*
 * Holds a string body that is sent as UTF-8 and labelled as JSON.
 */
package org.tellevo.ads.common.internal;

import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class RequestBody {

    private final String content;

    public RequestBody(final String content) {
        this.content = content;
    }

    public long contentLength() {
        // Null or "" reports 0, which makes NetworkInterceptor skip both writing the body and
        // Content-Length.
        if (TextUtils.isEmpty(content)) {
            return 0;
        }

        // Counts UTF-8 bytes, not characters: "é" is one character but two bytes.
        return content.getBytes(StandardCharsets.UTF_8).length;
    }

    public String contentType(){
        return "application/json";
    }

    public void writeTo(OutputStream outputStream) throws IOException {
        // A null stream is ignored. flush pushes the bytes through any buffering stream.
        if (outputStream != null) {
            outputStream.write(content.getBytes(StandardCharsets.UTF_8));
            outputStream.flush();
        }
    }

    @Override
    public String toString() {
        return content;
    }
}
