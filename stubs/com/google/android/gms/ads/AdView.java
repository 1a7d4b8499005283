// Local stand-in for the Google Mobile Ads SDK class of this name: no network, no real ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public final class AdView extends TextView {
    private final Handler main = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private volatile boolean loading;

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFF3F51B5);
    }

    public void setAdUnitId(String adUnitId) {}

    public void setAdSize(AdSize size) {
        float d = getResources().getDisplayMetrics().density;
        setMinWidth((int) (size.getWidth() * d));
        setMinHeight((int) (size.getHeight() * d));
    }

    public void setAdListener(AdListener l) { listener = l; }

    /**
     * Always reports success on the next main-looper turn without checking the unit id or size,
     * while the SDK fetches over the network and may report onAdFailedToLoad.
     */
    public void loadAd(AdRequest request) {
        loading = true;
        main.post(() -> {
            loading = false;
            AdListener l = listener;
            if (l != null) l.onAdLoaded();
        });
    }

    public boolean isLoading() { return loading; }
    public void pause() {}
    public void resume() {}
    public void destroy() { listener = null; loading = false; }
}
