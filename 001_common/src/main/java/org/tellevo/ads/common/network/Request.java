/*
 * Describes one HTTP call and runs it in the background. Request.Builder starts from a copy of a
 * base ServerUrl and collects path segments, URL query values, headers and timeouts, plus body
 * parameters for POST only. execute() schedules a task on TaskManager's request thread. That task
 * builds the Request, hands it to HttpCall and reports the outcome through a Callback. Request
 * itself exposes the computed URL, method, headers, JSON body and timeouts.
 */
package org.tellevo.ads.common.network;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.tellevo.ads.common.internal.HttpCall;
import org.tellevo.ads.common.internal.RequestBody;
import org.tellevo.ads.common.internal.Response;
import org.tellevo.ads.common.task.TaskManager;

/**
 * HTTP 请求数据类，通过 Builder 构建
 */
public class Request {

  /**
   * GET 或 POST
   */
  public enum HttpMethod {
    GET,
    POST,
  }

  /**
   * Request 构建类
   */
  public static class Builder {

    /**
     * 构建请求地址
     */
    private final ServerUrl.Builder urlBuilder;

    /**
     * 请求类型：GET/POST
     */
    private final HttpMethod method;

    /**
     * 请求头
     */
    private final Map headers = new HashMap();

    /**
     * 请求参数
     */
    private final QueryParams.Builder paramsBuilder;

    /**
     * 连接超时（ms）
     */
    private int connectTimeout = 3000;

    /**
     * 读超时（ms）
     */
    private int readTimeout = 3000;

    /**
     * 重试次数
     */
    private int retryCount = 1;

    /**
     * 请求标识
     */
    private Object tag;

    /**
     * 构建类
     *
     * @param method HttpMethod.GET 或 HttpMethod.POST
     */
    public Builder(ServerUrl url, HttpMethod method) {
      // toBuilder re-parses the base URL into a fresh builder, so paths and queries added here
      // never change the ServerUrl passed in.
      urlBuilder = url.toBuilder();
      this.method = method;
      paramsBuilder = QueryParams.builder();
    }

    /**
     * 构建 Request
     */
    private Request build() {
      return new Request(this);
    }

    /**
     * 设置 URL 路径
     */
    public Builder path(final int pathSegment) {
      urlBuilder.appendPath(pathSegment);
      return this;
    }

    public Builder path(final boolean pathSegment) {
      urlBuilder.appendPath(pathSegment);
      return this;
    }

    public Builder path(final String pathSegment) {
      urlBuilder.appendPath(pathSegment);
      return this;
    }

    /**
     * 设置 URL 的 Query Parameter
     */
    public Builder query(String key, int value) {
      urlBuilder.addQuery(key, value);
      return this;
    }

    public Builder query(String key, long value) {
      urlBuilder.addQuery(key, value);
      return this;
    }

    public Builder query(String key, boolean value) {
      urlBuilder.addQuery(key, value);
      return this;
    }

    public Builder query(String key, String value) {
      urlBuilder.addQuery(key, value);
      return this;
    }

    public Builder query(Map<String, Object> params) {
      urlBuilder.addQuery(params);
      return this;
    }

    /**
     * 设置提交的参数，仅 POST 请求生效
     */
    public Builder param(final String key, final int value) {
      // Parameters only go into a POST body; on GET, every param overload returns without storing
      // anything.
      if (method == HttpMethod.POST) {
        paramsBuilder.put(key, value);
      }
      return this;
    }

    public Builder param(final String key, final boolean value) {
      if (method == HttpMethod.POST) {
        paramsBuilder.put(key, value);
      }
      return this;
    }

    public Builder param(final Map<String, Object> params) {
      if (method == HttpMethod.POST) {
        paramsBuilder.putAll(params);
      }
      return this;
    }

    public Builder param(final String json) {
      if (method == HttpMethod.POST) {
        try {
          // Text that is not valid JSON is dropped as a whole, and params stored earlier stay as
          // they were.
          paramsBuilder.putAll(new JSONObject(json));
        } catch (JSONException e) {
          // 忽略无效的 JSON
        }
      }
      return this;
    }

    public Builder param(final JSONObject json) {
      if (method == HttpMethod.POST) {
        paramsBuilder.putAll(json);
      }
      return this;
    }

    public Builder param(final String key, final String value) {
      if (method == HttpMethod.POST) {
        paramsBuilder.put(key, value);
      }
      return this;
    }

    /**
     * 设置头信息
     */
    public Builder addHeader(final String key, final Object value) {
      // A header with an empty key or a null value is skipped; a repeated key replaces the earlier
      // value.
      if (!TextUtils.isEmpty(key) && (value != null)) {
        headers.put(key, value);
      }
      return this;
    }

    /**
     * 删除已经存在的头信息
     */
    public Builder removeHeader(final String key) {
      if (!TextUtils.isEmpty(key)) {
        headers.remove(key);
      }
      return this;
    }

    public Builder connectTimeout(final int connectTimeout, final TimeUnit timeUnit) {
      // The duration is converted to milliseconds and capped before the int cast. For example, 5
      // seconds stores 5000, while 30 days is 2,592,000,000 ms and is clamped to 2,147,483,647
      // instead of wrapping negative.
      this.connectTimeout = (int) Math.min(timeUnit.toMillis(connectTimeout), Integer.MAX_VALUE);

      return this;
    }

    public Builder readTimeout(final int readTimeout, final TimeUnit timeUnit) {
      this.readTimeout = (int) Math.min(timeUnit.toMillis(readTimeout), Integer.MAX_VALUE);

      return this;
    }

    public Builder retry(final int retryCount) {
      this.retryCount = retryCount;
      return this;
    }

    /**
     * 为请求添加一个 tag
     */
    public Builder tag(final Object tag) {
      this.tag = tag;
      return this;
    }

    /**
     * 执行请求任务。
     * <p>
     * 请求在请求线程中执行，结果通过 callback 回调
     */
    public void execute(Callback callback) {
      // Nothing is sent on the calling thread. The whole request, including build(), runs later
      // inside the task, so the Request reflects the builder's state when the task starts.
      TaskManager.getInstance().runRequestThread(
        () -> {
          try {
            // 发送请求（耗时任务）
            Response response = new HttpCall(build()).execute();

            // A non-successful response still carries its body, which is passed to onError as the
            // message.
            if (response.isSuccessful()) {
              callback.onSuccess(response.getBody());
            } else {
              callback.onError(response.getBody());
            }
          } catch (Throwable throwable) {
            // Because the callback calls sit inside the try, an exception thrown by onSuccess is
            // also caught here, so a single request can reach both onSuccess and onError.
            callback.onError(
              throwable.getMessage() == null ? "Request Has Error!" : throwable.getMessage());
          }
        }
      );
    }
  }

  /**
   * 请求地址，在构造时计算好
   */
  private final String url;

  /**
   * 请求类型：GET/POST
   */
  private final HttpMethod method;

  /**
   * 请求头
   */
  private final Map headers;

  /**
   * 请求参数
   */
  private final RequestBody body;

  /**
   * 连接超时时间
   */
  private final int connectTimeout;

  /**
   * 读超时时间
   */
  private final int readTimeout;

  /**
   * 重试次数
   */
  private final int retryCount;

  /**
   * 请求标识
   */
  private final Object tag;

  /**
   * 私有的创建对象，只能通过 builder 构造
   */
  private Request(final Builder builder) {
    // The URL string is fixed at this point from the builder's path and query; later builder
    // changes do not alter it.
    url = builder.urlBuilder.build().toString();
    method = builder.method;
    // This is the builder's own header map, not a copy.
    headers = builder.headers;
    // The body is always JSON text. For GET no param is ever stored, so the body is built from an
    // empty map and reads "{}".
    body = new RequestBody(builder.paramsBuilder.build().toJson());
    connectTimeout = builder.connectTimeout;
    readTimeout = builder.readTimeout;
    retryCount = builder.retryCount;
    tag = builder.tag;
  }

  /**
   * 获取请求地址
   */
  public String getUrl() {
    return url;
  }

  /**
   * 获取所有头信息
   */
  public Map getHeaders() {
    return headers;
  }

  /**
   * 获取请求类型：HttpMethod.GET/HttpMethod.POST
   */
  public HttpMethod getMethod() {
    return method;
  }

  /**
   * 获取 body 部分参数
   */
  public RequestBody getBody() {
    return body;
  }

  /**
   * 获取连接超时时间（ms）
   */
  public int getConnectTimeout() {
    return connectTimeout;
  }

  /**
   * 获取读超时时间（ms）
   */
  public int getReadTimeout() {
    return readTimeout;
  }

}
