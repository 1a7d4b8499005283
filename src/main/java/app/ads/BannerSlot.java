/*
 * Holds one banner's unit id, looked up at construction, plus its AdView and a loaded flag. The
 * view is null until BannerManager.createBanner builds it, and nothing in this class sets the
 * flag.
 */
package app.ads;

import com.google.android.gms.ads.AdView;

import java.util.concurrent.atomic.AtomicBoolean;

import app.util.ResourceLookup;

public final class BannerSlot {
    public String adUnitId = "";
    public final AtomicBoolean loaded;
    public AdView view;

    public BannerSlot(BannerManager manager, int resId) {
        adUnitId = ResourceLookup.getString(
                resId,
                "",
                manager.host.activity
        );
        this.loaded = new AtomicBoolean(false);
        this.view = null;
    }

    /**
     * A slot without a view is never busy. A slot with a view is busy while it is loading or once
     * loaded, and either case blocks new loads in loadBanner.
     */
    public boolean isBusy() {
        return view != null && (view.isLoading() || loaded.get());
    }
}
