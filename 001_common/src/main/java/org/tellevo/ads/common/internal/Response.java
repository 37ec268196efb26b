/*
 * Holds a status code, the raw header map and the decoded body text, all set once in the
 * constructor.
 */
package org.tellevo.ads.common.internal;

import java.util.Map;

public class Response {

    private final int code;
    private final Map headers;
    private final String content;

    public Response(final int code, final Map headers, final String content){
        this.code = code;
        this.headers = headers;
        this.content = content;
    }

    public int getCode(){return code;}

    /**
     * Only exactly 200 counts as success; 201 or 204 return false.
     */
    public boolean isSuccessful(){return code == 200;}

    public String getBody(){return content;}

    @Override
    public String toString() {
        return "Response{" +
                "code=" + code +
                ", headers=" + headers +
                ", body=" + content +
                '}';
    }
}
