/*
 * Static entry points that each start a Request.Builder for one HTTP method, after the URL has
 * gone through ServerUrl's builder.
 */
package org.tellevo.ads.common.network;

/**
 * Entry point for building requests.
 */
public final class HttpClient {

    private HttpClient() {
    }

    public static Request.Builder get(String url) {
        return new Request.Builder(ServerUrl.builder(url).build(), Request.HttpMethod.GET);
    }

    public static Request.Builder post(String url) {
        return new Request.Builder(ServerUrl.builder(url).build(), Request.HttpMethod.POST);
    }
}
