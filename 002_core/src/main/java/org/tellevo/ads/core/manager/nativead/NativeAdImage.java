/*
 * Holds a native ad image as a Drawable, a Uri, or both; either may be null.
 */
package org.tellevo.ads.core.manager.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * <p>
 * <ul>
 *   <li>Native advertising image definition class</li>
 *   <li>These images should be used as assets of A native ad</li>
 * </ul>
 * </p>
 */
public class NativeAdImage {
    private Drawable drawable;
    private Uri uri;

    public NativeAdImage(@Nullable Drawable drawable) {
        this.drawable = drawable;
    }

    /**
     * The single-argument constructors leave the other source null.
     */
    public NativeAdImage(@Nullable Uri uri) {
        this.uri = uri;
    }

    public NativeAdImage(@Nullable Drawable drawable, @Nullable Uri uri) {
        this.drawable = drawable;
        this.uri = uri;
    }

    @Nullable
    public Drawable getDrawable() {
        return drawable;
    }

    @Nullable
    public Uri getUri() {
        return uri;
    }

    @NonNull
    @Override
    public String toString() {
        // The drawable takes precedence: when both are set, only its intrinsic size is printed and
        // the uri is left out.
        if (drawable != null) {
            return "NativeAdImage.Drawable(width=" + drawable.getIntrinsicWidth() + ", height=" + drawable.getIntrinsicHeight() + ")";
        } else {
            return "NativeAdImage.Uri(uri=" + uri + ")";
        }
    }
}
