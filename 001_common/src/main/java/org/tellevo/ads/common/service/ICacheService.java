/*
 * Cache service contract: initialize supplies a Context, and objects are written and read under a
 * key plus a data name, with reads typed by the class passed in.
 */
package org.tellevo.ads.common.service;

import android.content.Context;

import androidx.annotation.NonNull;

import org.tellevo.ads.common.module.spi.IService;

/**
 * Keeps objects in private app files named by key.
 */
public interface ICacheService extends IService {

    void initialize(@NonNull Context context);

    <T> T readObject(@NonNull String key, @NonNull String dataName, @NonNull Class<T> cls);

    <T> void writeObject(@NonNull String key, @NonNull String dataName, @NonNull T data);
}
