/*
 * A MediaView that forces its own measure and layout pass after every layout request, including
 * the one it makes when attached.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.nativead.MediaView;

public class RelayoutMediaView extends MediaView {

    public RelayoutMediaView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        requestLayout();
    }

    // After each layout request, re-measure and re-layout with the current bounds.
    @Override
    public void requestLayout() {
        super.requestLayout();
        // Posting defers the pass until the current message finishes. The EXACTLY specs keep the
        // view at its current width and height, so a view still 0 by 0 stays that size.
        post(() -> {
            measure(
                    View.MeasureSpec.makeMeasureSpec(RelayoutMediaView.this.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(RelayoutMediaView.this.getHeight(), View.MeasureSpec.EXACTLY));
            layout(RelayoutMediaView.this.getLeft(), RelayoutMediaView.this.getTop(),
                    RelayoutMediaView.this.getRight(), RelayoutMediaView.this.getBottom());
        });
    }
}
