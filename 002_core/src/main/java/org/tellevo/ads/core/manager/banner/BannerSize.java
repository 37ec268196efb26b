package org.tellevo.ads.core.manager.banner;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.annotation.NonNull;

import java.util.Locale;

/**
 * Fixed banner dimensions in dp. The pixel getters convert them using the given context's display
 * density.
 */
public final class BannerSize {
    /**
     * banner size
     */
    @NonNull
    public static final BannerSize BANNER;

    /**
     * large banner size
     */
    @NonNull
    public static final BannerSize LARGE_BANNER;

    /**
     * medium rectangle banner size
     */
    @NonNull
    public static final BannerSize MEDIUM_RECTANGLE;

    /**
     * full banner size
     */
    @NonNull
    public static final BannerSize FULL_BANNER;

    /**
     * leaderboard banner size
     */
    @NonNull
    public static final BannerSize LEADERBOARD;

    static {
        // Values are in dp, not pixels. For example, BANNER on a density 2.0 screen is 640×100 px.
        BANNER = new BannerSize(320, 50);
        LARGE_BANNER = new BannerSize(320, 100);
        MEDIUM_RECTANGLE = new BannerSize(320, 250);
        FULL_BANNER = new BannerSize(468, 60);
        LEADERBOARD = new BannerSize(728, 90);
    }

    private final int width;
    private final int height;

    public BannerSize(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The result is truncated toward zero by the cast. For example, 50 dp at density 1.33 gives
     * 66.5, which becomes 66 px.
     */
    private int toPixels(@NonNull DisplayMetrics metrics, int dpSize) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dpSize,
                metrics);
    }

    /**
     * gets the banner size width
     *
     * @return width ad width
     */
    public int getWidth() {
        return width;
    }

    /**
     * gets the banner size width in pixels
     *
     * @param context context used to get metrics size
     * @return width ad width in pixels
     */
    public int getWidthInPixels(@NonNull Context context) {
        return toPixels(context.getResources().getDisplayMetrics(), width);
    }

    /**
     * gets the banner size height
     *
     * @return height ad height
     */
    public int getHeight() {
        return height;
    }

    /**
     * gets the banner size height in pixels
     *
     * @param context context used to get metrics size
     * @return height ad height in pixels
     */
    public int getHeightInPixels(@NonNull Context context) {
        return toPixels(context.getResources().getDisplayMetrics(), height);
    }

    @NonNull
    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "BannerSize{width=%d, height=%d}", width, height);
    }
}
