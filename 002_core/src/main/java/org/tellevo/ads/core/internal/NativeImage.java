/*
 * Wraps a native ad image URL and downloads it eagerly. The constructor fetches the bytes over
 * HTTP, decodes them into a bitmap and keeps the resulting drawable. As a result, getDrawable
 * never touches the network, and the constructing thread blocks for the whole download.
 */
package org.tellevo.ads.core.internal;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.tellevo.ads.common.log.AdsLog;

public class NativeImage extends BaseNativeAd.Image {
    private final Uri uri;
    private final Drawable drawable;

    public NativeImage(Uri uri) {
        this.uri = uri;
        AdsLog.iTag("NativeAd", "Native image url: " + uri);
        drawable = loadImage();
    }

    private Drawable loadImage() {
        try {
            URL url = new URL(uri.toString());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setUseCaches(false);
            connection.setDoInput(true);
            // A redirect is not followed, so only the first response's body is read.
            connection.setInstanceFollowRedirects(false);
            connection.connect();
            // If readStream returns null, calling toByteArray on it throws, and the catch supplies
            // the gray placeholder.
            ByteArrayOutputStream outputStream = readStream(connection.getInputStream());
            byte[] bytes = outputStream.toByteArray();
            Bitmap bitmap = decodeBitmap(bytes);
            // Bytes that do not decode as an image give a null bitmap and so a null drawable, not
            // the placeholder.
            return toDrawable(bitmap);
        } catch (Exception e) {
            // gray placeholder when the image cannot be loaded
            final ShapeDrawable drawable = new ShapeDrawable(new RectShape());
            drawable.getPaint().setColor(Color.GRAY);
            // The 100 by 100 intrinsic size lets layouts that size themselves by the drawable
            // still reserve a square for the placeholder.
            drawable.setIntrinsicWidth(100);
            drawable.setIntrinsicHeight(100);
            return drawable;
        }
    }

    private Bitmap decodeBitmap(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private Drawable toDrawable(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDrawable(Resources.getSystem(), bitmap);
    }

    private ByteArrayOutputStream readStream(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            // Reads in 8192-byte chunks until the end of the stream. A read failure discards the
            // partial data and returns null, and the stream is closed either way.
            while ((len = inputStream.read(buffer, 0, 8192)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            return outputStream;
        } catch (IOException e) {
            return null;
        } finally {
            try {
                inputStream.close();
            } catch (IOException ignore) {
            }
        }
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
