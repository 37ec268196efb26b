/*
 * Collects the views of a custom native ad layout so that ad data can be bound into them. A
 * subclass supplies either an existing root view or a layout resource id, and implements
 * renderAdView. Each asset setter stores its view and also appends it to one shared clickable
 * list, which ad implementations receive when registering views.
 */
package org.tellevo.ads.core.manager.nativead;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>The native advertisement data binder is used to associate the data of the advertisement
 * service provider to the customized layout information view</p>
 */
public abstract class BeesNativeViewBinder {
    /**
     * The list grows on every setter call and is never cleared. Setting the same slot twice adds
     * the view twice, and null arguments are added as well.
     */
    private final List<View> clickableViews = new ArrayList<>();

    /**
     * Protected, so subclasses can assign it. When only a layout id was given it starts as null.
     */
    protected View adRootView;
    protected final int adRootLayoutId;

    private ImageView iconView;
    private ImageView mainImageView;
    private TextView titleView;
    private TextView bodyView;
    private TextView advertiserView;
    private ViewGroup mediaLayoutView;
    private View starRatingView;
    private View callToActionView;

    public BeesNativeViewBinder(View adRootView) {
        // -1 means no layout id was given when the binder is built from a view.
        this(-1, adRootView);
    }

    public BeesNativeViewBinder(@LayoutRes int adRootLayoutId) {
        this(adRootLayoutId, null);
    }

    private BeesNativeViewBinder(int adRootLayoutId,
                                 View adRootView) {
        this.adRootView = adRootView;
        this.adRootLayoutId = adRootLayoutId;
    }

    /**
     * Subclasses place their layout into the given container.
     */
    public abstract void renderAdView(@NonNull ViewGroup adContainer);

    @Nullable
    public View getAdRootView(){
        return this.adRootView;
    }

    public int getAdRootLayoutId() {
        return adRootLayoutId;
    }

    @NonNull
    public List<View> getClickableViews() {
        // Returns the live list rather than a copy, so a caller's changes affect later readers.
        return this.clickableViews;
    }

    @Nullable
    public ImageView getIconView() {
        return this.iconView;
    }

    @Nullable
    public ImageView getMainImageView() {
        return this.mainImageView;
    }

    @Nullable
    public TextView getTitleView() {
        return this.titleView;
    }

    @Nullable
    public TextView getBodyView() {
        return this.bodyView;
    }

    @Nullable
    public TextView getAdvertiserView() {
        return this.advertiserView;
    }

    @Nullable
    public ViewGroup getMediaLayoutView() {
        return this.mediaLayoutView;
    }

    @Nullable
    public View getStarRatingView() {
        return this.starRatingView;
    }

    @Nullable
    public View getCallToActionView() {
        return this.callToActionView;
    }

    public void setIconView(@Nullable ImageView iconView) {
        this.iconView = iconView;
        // Every view passed here also becomes clickable, including null.
        this.clickableViews.add(iconView);
    }

    public void setMainImageView(@Nullable ImageView mainImageView) {
        this.mainImageView = mainImageView;
        this.clickableViews.add(mainImageView);
    }

    public void setTitleView(@Nullable TextView titleView) {
        this.titleView = titleView;
        this.clickableViews.add(titleView);
    }

    public void setBodyView(@Nullable TextView bodyView) {
        this.bodyView = bodyView;
        this.clickableViews.add(bodyView);
    }

    public void setAdvertiserView(@Nullable TextView advertiserView) {
        this.advertiserView = advertiserView;
        this.clickableViews.add(advertiserView);
    }

    /**
     * Only the layout's current children are added as clickable, not the layout itself. Children
     * added later are not included, and a null layout adds nothing.
     */
    public void setMediaLayoutView(@Nullable ViewGroup mediaLayoutView) {
        this.mediaLayoutView = mediaLayoutView;
        if (mediaLayoutView != null) {
            for (int i = 0; i < mediaLayoutView.getChildCount(); i++) {
                this.clickableViews.add(mediaLayoutView.getChildAt(i));
            }
        }
    }

    public void setStarRatingView(@Nullable View starRatingView) {
        this.starRatingView = starRatingView;
        this.clickableViews.add(starRatingView);
    }

    public void setCallToActionView(@Nullable View callToActionView) {
        this.callToActionView = callToActionView;
        // The call-to-action view is added to the clickable list like every other asset view.
        this.clickableViews.add(callToActionView);
    }
}
