/*
 * Performs the real HTTP exchange with HttpURLConnection, as the last step of the chain. intercept
 * builds a connection from the Request (method, streaming mode, timeouts, TLS socket factory),
 * copies the headers onto it, connects, writes the body and reads the status, headers and body
 * into a Response. Any failure is wrapped in an IOException and thrown without a throws clause.
 * The connection is disconnected whether the call succeeds or fails.
 */
package org.tellevo.ads.common.internal;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.tellevo.ads.common.network.Request;
import org.tellevo.ads.common.network.TLSSocketFactory;

public class NetworkInterceptor implements Interceptor {

    private HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Redirects are followed for this connection only.
        connection.setInstanceFollowRedirects(true);
        return connection;
    }

    /**
     * Turns common opening failures into a RequestException that names the URL. The specific
     * catches come before the generic Exception so they match first.
     */
    private HttpURLConnection prepareConnection(Request request) throws RequestException {
        try {
            URL url = new URL(request.getUrl());
            int connectTimeout = request.getConnectTimeout();
            int readTimeout = request.getReadTimeout();
            RequestBody body = request.getBody();
            HttpURLConnection connection = openConnection(url);

            connection.setRequestMethod(request.getMethod().toString());
            // Only POST enables output. A size that fits an int uses fixed-length streaming, which
            // sends the exact length without buffering the whole body; a size above
            // Integer.MAX_VALUE switches to 256 KiB chunks.
            if (request.getMethod() == Request.HttpMethod.POST) {
                connection.setDoOutput(true);
                long contentLength = body.contentLength();

                if (contentLength <= Integer.MAX_VALUE) {
                    connection.setFixedLengthStreamingMode(contentLength);
                } else {
                    connection.setChunkedStreamingMode(256 * 1024);
                }
            }

            // Zero passes through; HttpURLConnection treats 0 as no timeout. A negative value
            // falls back to 3000 ms.
            if (connectTimeout >= 0) {
                connection.setConnectTimeout(connectTimeout);
            } else {
                connection.setConnectTimeout(3000);
            }
            // Only zero is replaced, by 3000 ms. Every other value is passed on as given.
            if (readTimeout != 0) {
                connection.setReadTimeout(readTimeout);
            } else {
                connection.setReadTimeout(3000);
            }
            connection.setUseCaches(false);
            connection.setDoInput(true);

            // The protocol check and the instanceof test both guard the cast. Each HTTPS
            // connection gets a new TLSSocketFactory.
            if ("https".equals(url.getProtocol()) && connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(new TLSSocketFactory());
            }

            return connection;

        } catch (MalformedURLException e) {
            throw new RequestException(String.format("The url is malformed: %1$s.", request.getUrl()), e);
        } catch (UnknownHostException e) {
            throw new RequestException(String.format("Hostname can not be resolved: %1$s.", request.getUrl()), e);
        } catch (SocketTimeoutException e) {
            throw new RequestException(String.format("Connect time out: %1$s.", request.getUrl()), e);
        } catch (Exception e) {
            throw new RequestException(String.format("An unknown exception: %1$s.", request.getUrl()), e);
        }
    }

    private void setHeaders(HttpURLConnection connection, Request request) {
        Request.HttpMethod method = request.getMethod();
        Map<String, Object> headers = request.getHeaders();
        // Content-Type is always set, even for GET, and it goes into the map that the request
        // returns.
        headers.put("Content-Type", request.getBody().contentType());

        // Content-Length is added only for a POST with a non-empty body. For example, the body
        // "{}" adds 2.
        if (method == Request.HttpMethod.POST && request.getBody().contentLength() != 0L) {
            headers.put("Content-Length", request.getBody().contentLength());
        }

        // Set new headers
        Set<String> keys = headers.keySet();
        for (String key : keys) {
            // String.valueOf turns any header object, including the long length, into text. A null
            // value becomes "null".
            String value = String.valueOf(headers.get(key));
            connection.setRequestProperty(key, value);
        }
    }

    private void writeBody(HttpURLConnection connection, Request request) throws RequestBodyException {

        Request.HttpMethod method = request.getMethod();
        RequestBody body = request.getBody();
        // GET requests and empty bodies never call getOutputStream.
        if (method == Request.HttpMethod.GET || body.contentLength() == 0L) {
            return;
        }

        try {
            BufferedOutputStream output = new BufferedOutputStream(connection.getOutputStream());
            body.writeTo(output);
            IoUtils.closeQuietly(output);
        } catch (IOException e) {
            // Write failures become a RequestBodyException, which intercept then wraps again.
            throw new RequestBodyException(e);
        }
    }

    private Response readResponse(HttpURLConnection connection) throws ResponseException {

        try {
            // Reading the status must come after the body is written; getResponseCode waits for
            // the server's reply.
            int responseCode = connection.getResponseCode();
            Map<String, List<String>> headerFields = connection.getHeaderFields();
            // For status 400 and above the body comes from the error stream, which is null when
            // the server sent no body; that reads as an empty body.
            InputStream inputStream = responseCode < 400
                    ? connection.getInputStream()
                    : connection.getErrorStream();
            String responseContent = inputStream == null ? "" : readStream(inputStream);
            return new Response(responseCode, headerFields, responseContent);
        } catch (IOException e) {
            throw new ResponseException(e);
        }
    }

    /**
     * Reads 4 KiB at a time until end of stream, then decodes all the bytes as UTF-8, whatever
     * charset the response declares.
     */
    private String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024 * 4];
        int count;
        while ((count = in.read(buffer)) != -1) {
            byteArray.write(buffer, 0, count);
        }

        IoUtils.closeQuietly(byteArray);
        return new String(byteArray.toByteArray(), StandardCharsets.UTF_8);
    }


    @Override
    public Response intercept(Chain chain) {
        Request request = chain.getRequest();
        HttpURLConnection connection = null;
        try {
            // The order is required: method, timeouts and headers must be set before connect, and
            // the body must be written before the response is read.
            connection = prepareConnection(request);
            setHeaders(connection, request);

            connection.connect();
            writeBody(connection, request);
            return readResponse(connection);
        } catch (Throwable e) {
            // Every throwable, including RequestException and unchecked errors, is wrapped in an
            // IOException and thrown unchecked. Callers therefore see an IOException whose cause
            // is the original failure.
            throw sneakyThrow(new IOException(e));
        } finally {
            // connection stays null when prepareConnection threw before returning one.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is erased at runtime, so the checked exception escapes without a throws
        // clause. The RuntimeException return type only lets callers write throw.
        throw (T) throwable;
    }
}
