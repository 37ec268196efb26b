package org.tellevo.ads.common.network;

import androidx.annotation.NonNull;

/**
 * Each request calls exactly one of these methods, on the request thread rather than the caller's
 * thread.
 */
public interface Callback {

  /**
   * 请求成功，已收到有效响应！
   *
   * @param body 获取到的数据
   */
  void onSuccess(@NonNull final String body);

  /**
   * 出现站点通信异常或 HTTP 响应异常
   *
   * @param message 错误原因
   */
  void onError(@NonNull final String message);

}
