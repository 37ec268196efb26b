// Stand-in for Google Mobile Ads, which no registry here serves: only what the SDK calls.
package com.google.android.gms.ads;

import android.graphics.drawable.Drawable;

public interface MediaContent {

    boolean hasVideoContent();

    Drawable getMainImage();

    float getAspectRatio();
}
