/*
 * Stores one serialized Java object per file in the app's private files directory, using the key
 * as the file name; dataName appears only in log messages. The context is held weakly and set by
 * initialize. Before that call, or once the context is collected, reads return null and writes do
 * nothing. Every failure is logged and absorbed: a read gives null, a write throws nothing to the
 * caller, and the stream chain is closed in either case.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.auto.service.AutoService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.service.ICacheService;

/**
 * AutoService generates the service-loader registration for ICacheService, which relies on the
 * public no-argument constructor.
 */
@AutoService(ICacheService.class)
public class CacheServiceImpl implements ICacheService {

    private WeakReference<Context> contextRef;

    public CacheServiceImpl() {
        // An empty reference instead of null, so readObject and writeObject can call get() before
        // initialize and see null.
        contextRef = new WeakReference<>(null);
    }

    @Override
    public void initialize(@NonNull Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public <T> T readObject(@NonNull String key, @NonNull String dataName, @NonNull Class<T> cls) {

        Context context = contextRef.get();
        if (context == null) {
            return null;
        }

        T data = null;

        // Always holds the outermost stream opened so far, so closing it closes the whole chain.
        InputStream inputStream = null;
        try {
            inputStream = context.openFileInput(key);
            inputStream = new BufferedInputStream(inputStream);
            ObjectInputStream objectInputStream = new ObjectInputStream(inputStream);
            inputStream = objectInputStream;
            try {
                // Class.cast turns a stored object of the wrong type into a ClassCastException,
                // caught below, so the caller gets null rather than a mistyped value.
                data = cls.cast(objectInputStream.readObject());
                AdsLog.iTag("CacheService", "read %s: %s", dataName, data);
            } catch (ClassNotFoundException e) {
                AdsLog
                    .eTag("CacheService", "failed to find %s class (%s)", dataName, e.getMessage());
            } catch (ClassCastException e) {
                AdsLog
                    .eTag("CacheService", "failed to cast %s object (%s)", dataName, e.getMessage());
            } catch (Exception e) {
                AdsLog.eTag("CacheService", "failed to read %s object (%s)", dataName,
                    e.getMessage());
            }
        } catch (FileNotFoundException e) {
            AdsLog
                .eTag("CacheService", "%s file not found", dataName);
        } catch (Exception e) {
            AdsLog.eTag("CacheService", "failed to open %s file for reading (%s)", dataName,
                e);
        }
        // Reached on success and failure alike; closing the outermost stream also closes the file.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {
                AdsLog.eTag("CacheService", "failed to close %s file for reading (%s)", dataName,
                    e);
            }
        }
        return data;
    }

    @Override
    public <T> void writeObject(@NonNull String key, @NonNull String dataName,
        @NonNull T data) {

        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        // Always holds the outermost stream opened so far, so closing it flushes and closes the whole chain.
        OutputStream outputStream = null;
        try {
            // MODE_PRIVATE replaces any existing file for this key, so each write keeps only the
            // latest object.
            outputStream = context.openFileOutput(key,
                Context.MODE_PRIVATE);
            outputStream = new BufferedOutputStream(outputStream);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
            outputStream = objectOutputStream;
            try {
                objectOutputStream.writeObject(data);
                AdsLog.iTag("CacheService", "write %s: %s", dataName, data);
            } catch (NotSerializableException e) {
                AdsLog.eTag("CacheService", "failed to serialize %s", dataName);
            }
        } catch (Exception e) {
            AdsLog.eTag("CacheService", "failed to open %s for writing (%s)", dataName,
                e);
        }
        // Closing the ObjectOutputStream flushes the buffer; without it the written bytes would
        // not reach the file.
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Exception e) {
                AdsLog
                    .eTag("CacheService", "failed to close %s file for writing (%s)", dataName, e);
            }
        }
    }
}
