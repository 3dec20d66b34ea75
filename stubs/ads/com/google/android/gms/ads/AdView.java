// Stand-in for the ad library's AdView, which no registry here serves: a plain View for layouts
// whose loadAd does nothing. No ad is fetched or shown, and it takes no height.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // No ad is shown, so the view takes no height from the screen above it.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }
}
