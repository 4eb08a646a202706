// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry here
// serves: only the members that AppFileExplorer calls. No ad network is reached.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A banner's place in a layout; with no ad network there is no ad to show in it.
 */
public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
