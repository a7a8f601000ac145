// Stand-in for the Google Mobile Ads SDK's AdView: no network, no ad content. Once loaded it is
// a plain grey strip with a short "Ad" label.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Lacks size, unit id and listener, and loadAd skips the SDK's check that both are set.
 */
public class AdView extends FrameLayout {
    private boolean loaded = false;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        if (!loaded) {
            loaded = true;
            setBackgroundColor(Color.LTGRAY);
            TextView label = new TextView(getContext());
            label.setText("Ad");
            label.setGravity(Gravity.CENTER);
            addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }
}
