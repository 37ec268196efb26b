/*
 * Collects ordered key/value parameters and renders them as a query string or as a JSON body.
 * Builder turns int and boolean values into strings, drops empty keys and accepts bulk input from
 * a Map or a JSONObject. build() wraps the builder's map, which toString and toJson read in
 * insertion order.
 */
package org.tellevo.ads.common.network;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求参数。可选 URL 附加，也可选 POST 的 Body
 */
public class QueryParams {

  public static class Builder {

    /**
     * 请求参数
     * <p>
     * 使用 LinkedHashMap，保持 put 的顺序
     */
    private final Map params = new LinkedHashMap();

    private Builder() {

    }

    /**
     * private 不允许子类或外部访问；空 key 会被忽略
     */
    private Builder put(String key, Object value) {
      if (!TextUtils.isEmpty(key)) {
        // Putting an existing key again replaces its value but keeps its first position, as
        // LinkedHashMap does.
        params.put(key, value);
      }

      return this;
    }

    /**
     * 根据类型重载一些方法，内部实现为 private put
     */
    public Builder put(String key, int value) {
      return put(key, Integer.toString(value));
    }

    public Builder put(String key, boolean value) {
      return put(key, Boolean.toString(value));
    }

    public Builder put(String key, CharSequence value) {
      return put(key, (Object) value);
    }

    /**
     * 添加 Map
     */
    public Builder putAll(Map params) {
      if (params == null) {
        return this;
      }

      // Keys are cast to String, so the map must use String keys; values are stored unchanged.
      for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
        put((String) entry.getKey(), entry.getValue());
      }

      return this;
    }

    /**
     * 添加 JSONObject
     */
    public Builder putAll(JSONObject json) {
      if (json == null) {
        return this;
      }

      Iterator it = json.keys();

      while (it.hasNext()) {
        String key = (String) it.next();

        try {
          // Values keep their JSON types, so a nested JSONObject or a number is stored as that
          // object, not as text.
          put(key, json.get(key));
        } catch (JSONException ignored) {
          // ignored
        }
      }

      return this;
    }

    public QueryParams build() {
      return new QueryParams(this);
    }

  }

  public static Builder builder() {
    return new Builder();
  }

  private final Map params;

  private QueryParams(Builder builder) {
    // The map is shared, not copied, so puts made on the builder after build() are visible here.
    params = builder.params;
  }

  /**
   * 获取 key 对应的参数值
   */
  public Object get(String key) {
    return params.get(key);
  }

  /**
   * 获取所有 key
   */
  public Set keys() {
    return params.keySet();
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();

    for (String key : (Set<String>) keys()) {
      Object value = get(key);

      // Values are appended without encoding, and null prints as "null". Example: put("a", 1) and
      // put("b", true) build "&a=1&b=true", and the leading & is then deleted.
      builder.append("&").append(key).append("=").append(value);
    }

    if (builder.length() > 0) {
      builder.deleteCharAt(0);
    }

    return builder.toString();
  }

  public String toJson() {
    JSONObject jsonObject = new JSONObject(params);

    return jsonObject.toString();
  }

}
