/*
 * Adapts the raw-string Callback to JSON replies. The body is wrapped in ServerResponse: success
 * routes its data to the abstract onSuccess(JSONObject), and failure routes its message to
 * onError.
 */
package org.tellevo.ads.common.network;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;
import org.tellevo.ads.common.internal.ServerResponse;

public abstract class JsonCallback implements Callback {

  @Override
  public void onSuccess(@NonNull final String body) {
    try {
      final ServerResponse responseBase = new ServerResponse(body);

      if (responseBase.isSuccess()) {
        onSuccess(responseBase.getData());
      } else {
        onError(responseBase.getMessage());
      }
    } catch (JSONException e) {
      // A body that fails JSON parsing is reported through onError and is never thrown.
      onError("The ad server returned data with exception!");
    }
  }

  protected abstract void onSuccess(@NonNull final JSONObject data);

}
