/*
 * Parses a URL into scheme, host, port, path segments and query parameters, lets callers append to
 * the path and query, and prints the result back in a normalized form. Builder parses with
 * java.net.URI. build() stores a joined path and a query string, and toString splits and re-joins
 * both before formatting. toBuilder round-trips through toString, which gives each Request.Builder
 * an independent copy.
 */
package org.tellevo.ads.common.network;

import android.net.Uri;
import android.text.TextUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ServerUrl {

  /**
   * 构建类
   */
  public static class Builder {

    private String scheme;

    private String host;

    private int port;

    private List pathSegments;

    private QueryParams.Builder query;

    private Builder(final String url) {
      // URI.create throws IllegalArgumentException for text that is not a valid URI, so a
      // malformed URL fails here.
      final URI uri = URI.create(url);

      scheme = uri.getScheme();
      host = uri.getHost();
      // URI reports -1 when there is no port, which becomes 80 here.
      port = normalizePort(uri.getPort());
      // The raw forms keep percent-encoded text encoded, so it is printed again as it came.
      pathSegments = splitPath(uri.getRawPath());
      query = parseQuery(uri.getRawQuery());
    }

    /**
     * 追加 URL 路径
     */
    public void appendPath(final int pathSegment) {
      appendPath(Integer.toString(pathSegment));
    }

    public void appendPath(final boolean pathSegment) {
      appendPath(Boolean.toString(pathSegment));
    }

    public void appendPath(final String pathSegment) {
      // Segments are stored unencoded; a segment that contains / becomes several segments when
      // toString re-splits the path.
      pathSegments.add(pathSegment);
    }

    /**
     * 添加 URL 参数
     */
    public void addQuery(final String key, final int value) {
      addQuery(key, Integer.toString(value));
    }

    public void addQuery(final String key, final long value) {
      addQuery(key, Long.toString(value));
    }

    public void addQuery(final String key, final boolean value) {
      addQuery(key, Boolean.toString(value));
    }

    /**
     * The value is stored URL-encoded, the form in which the query parsed from the URL is kept.
     */
    public Builder addQuery(final String key, final String value) {
      // Only the value is encoded, with & and = becoming %26 and %3D, so the value cannot disturb
      // the splitting that parseQuery repeats in toString and toBuilder. The key is stored as
      // given.
      query.put(key, Uri.encode(value));
      return this;
    }

    public void addQuery(final Map params) {
      if (params == null || params.isEmpty()) {
        return;
      }

      for (Map.Entry param : (Set<Map.Entry>) params.entrySet()) {
        addQuery((String) param.getKey(), param.getValue().toString());
      }
    }

    public ServerUrl build() {
      return new ServerUrl(this);
    }

  }

  public static Builder builder(final String url) {
    return new Builder(url);
  }

  private final String scheme;

  private final String host;

  private final int port;

  private final String pathSegments;

  private final String query;

  private ServerUrl(final Builder builder) {
    scheme = builder.scheme;
    host = builder.host;
    port = builder.port;
    pathSegments = joinPath(builder.pathSegments);
    query = builder.query.build().toString();
  }

  /**
   * 分割 URL 的路径，去掉首尾的 / 和空的路径段
   *
   * @param path URL 路径
   * @return 路径段列表，如 [pb, api, get_ad]
   */
  private static List splitPath(final String path) {
    final List pathSegments = new ArrayList();

    if (path == null || path.isEmpty()) {
      return pathSegments;
    }

    // Example: " /pb//api/ " is trimmed, loses its outer slashes to "pb//api" and splits to [pb,
    // "", api]; the empty piece is then dropped.
    final String[] segments = path.trim().replaceAll("^/+|/+$", "").split("/");

    for (String segment : segments) {
      if (!segment.isEmpty()) {
        pathSegments.add(segment);
      }
    }

    return pathSegments;
  }

  /**
   * 解析出 Query Parameter
   */
  private static QueryParams.Builder parseQuery(final String query) {
    final QueryParams.Builder builder = QueryParams.builder();

    if (TextUtils.isEmpty(query)) {
      return builder;
    }

    final String fixedQuery =
      query.startsWith("?") ? query.substring(1) : query;
    final String[] params = fixedQuery.split("&");

    for (String param : params) {
      String key = param;
      String value = "";

      int length;

      // Only an = after position 0 splits the key from the value. "a=1" gives a→1, while "b" and
      // "b=" both give b→"". "=c" keeps "=c" as its key with an empty value, and empty pieces from
      // "&&" are dropped by the empty-key rule.
      if ((length = key.indexOf("=")) > 0) {
        key = param.substring(0, length);

        if (length < param.length() - 1) {
          value = param.substring(length + 1);
        }
      }

      builder.put(key, value);
    }

    return builder;
  }

  private static int normalizePort(final int port) {
    return port > 0 ? port : 80;
  }

  /**
   * 根据端口计算插值
   */
  private static String portSuffix(final int port) {
    // Port 80 is never printed, whatever the scheme, so a URL without a port prints without one
    // and an explicit :80 is removed.
    return port <= 0 || port == 80 ? "" : String.format(Locale.US, ":%d", port);
  }

  /**
   * 合并 URL 路径
   */
  private static String joinPath(final List pathSegments) {
    if (pathSegments.isEmpty()) {
      // A URL with no path segments prints a single /.
      return "/";
    }

    final StringBuilder builder = new StringBuilder();

    for (Object pathSegment : pathSegments) {
      builder.append("/").append(pathSegment);
    }

    return builder.toString();
  }

  /**
   * 构造出 Query Parameter
   */
  private static String queryString(final QueryParams params) {
    final String query = params.toString();

    return TextUtils.isEmpty(query) ? "" : String.format("?%s", query);
  }

  /**
   * 以当前 URL 新建 Builder
   */
  public Builder toBuilder() {
    return builder(toString());
  }

  /**
   * 返回最终的 URL
   */
  @Override
  public String toString() {
    // Both stored strings are parsed again before formatting. For example, port 8080 with segments
    // [pb, api] and query a=1 prints as host:8080/pb/api?a=1 after the scheme and ://, with no
    // trailing slash.
    final List pathSegments = splitPath(this.pathSegments);

    final String path = joinPath(pathSegments);
    final String query = queryString(parseQuery(this.query).build());

    return String.format(
      Locale.US,
      "%s://%s%s%s%s",
      this.scheme,
      this.host,
      portSuffix(port),
      path,
      query
    );
  }

}
