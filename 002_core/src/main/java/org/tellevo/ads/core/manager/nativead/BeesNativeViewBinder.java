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
     * Setters append whatever they are given, including null, and never remove; calling a setter
     * twice leaves both views in the list.
     */
    private final List clickableViews = new ArrayList();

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

    /**
     * A root view built by the caller; the layout id is -1 to mark that no layout resource is
     * used.
     */
    public BeesNativeViewBinder(View adRootView) {
        this(-1, adRootView);
    }

    /**
     * The root view stays null until a subclass inflates or assigns it.
     */
    public BeesNativeViewBinder(@LayoutRes int adRootLayoutId) {
        this(adRootLayoutId, null);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private BeesNativeViewBinder(int adRootLayoutId,
                                 View adRootView) {
        this.adRootView = adRootView;
        this.adRootLayoutId = adRootLayoutId;
    }

    public abstract void renderAdView(@NonNull ViewGroup adContainer);

    @Nullable
    public View getAdRootView(){
        return this.adRootView;
    }

    public int getAdRootLayoutId() {
        return adRootLayoutId;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public List<View> getClickableViews() {
        // The live internal list is returned, so changes by the caller affect later registration.
        return this.clickableViews;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public ImageView getIconView() {
        return this.iconView;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public ImageView getMainImageView() {
        return this.mainImageView;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public TextView getTitleView() {
        return this.titleView;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public TextView getBodyView() {
        return this.bodyView;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public TextView getAdvertiserView() {
        return this.advertiserView;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public ViewGroup getMediaLayoutView() {
        return this.mediaLayoutView;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public View getStarRatingView() {
        return this.starRatingView;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public View getCallToActionView() {
        return this.callToActionView;
    }

    @SuppressWarnings("unchecked")
    public void setIconView(@Nullable ImageView iconView) {
        this.iconView = iconView;
        this.clickableViews.add(iconView);
    }

    @SuppressWarnings("unchecked")
    public void setMainImageView(@Nullable ImageView mainImageView) {
        this.mainImageView = mainImageView;
        this.clickableViews.add(mainImageView);
    }

    @SuppressWarnings("unchecked")
    public void setTitleView(@Nullable TextView titleView) {
        this.titleView = titleView;
        this.clickableViews.add(titleView);
    }

    @SuppressWarnings("unchecked")
    public void setBodyView(@Nullable TextView bodyView) {
        this.bodyView = bodyView;
        this.clickableViews.add(bodyView);
    }

    @SuppressWarnings("unchecked")
    public void setAdvertiserView(@Nullable TextView advertiserView) {
        this.advertiserView = advertiserView;
        this.clickableViews.add(advertiserView);
    }

    /**
     * Only the children present at call time are added, not the container itself; children added
     * later are not clickable.
     */
    @SuppressWarnings("unchecked")
    public void setMediaLayoutView(@Nullable ViewGroup mediaLayoutView) {
        this.mediaLayoutView = mediaLayoutView;
        if (mediaLayoutView != null) {
            for (int i = 0; i < mediaLayoutView.getChildCount(); i++) {
                this.clickableViews.add(mediaLayoutView.getChildAt(i));
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void setStarRatingView(@Nullable View starRatingView) {
        this.starRatingView = starRatingView;
        this.clickableViews.add(starRatingView);
    }

    @SuppressWarnings("unchecked")
    public void setCallToActionView(@Nullable View callToActionView) {
        this.callToActionView = callToActionView;
        this.clickableViews.add(callToActionView);
    }
}
