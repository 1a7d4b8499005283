/*
 * Checks the ad flow through real taps. After consent there is no banner, and the first opening of
 * settings uses up the interstitial that was due. A later opening shows a banner. After node 80 is
 * tapped and settings are toggled again, the banner is gone and the ads are muted.
 */
package rc4812.android.mastermind;

import static org.junit.Assert.*;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import org.junit.Test;

/** Consent, then a banner while the settings panel is open; ads follow the sound. */
public class AdsTest extends AppTest {
    /**
     * A banner counts as shown when some direct child of the root layout is a group whose first
     * child is an AdView.
     */
    private boolean bannerShown() {
        ViewGroup root = host.rootLayout;
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof ViewGroup && ((ViewGroup) root.getChildAt(i)).getChildCount() > 0
                    && ((ViewGroup) root.getChildAt(i)).getChildAt(0) instanceof AdView) return true;
        }
        return false;
    }

    @Test
    public void bannerShowsWithTheSettingsPanelAndFollowsTheSound() {
        start();
        assertNotNull("consent allowed the ads", host.adManager);
        assertFalse(bannerShown());
        openSettings();
        waitFor("the due interstitial", () -> !host.adManager.interstitialManager.canShow.get());
        assertFalse("the first opening showed the interstitial that was due",
                host.adManager.interstitialManager.canShow.get());
        // After node 92 is tapped, settingsClosed waits until the panel is gone, so the next
        // openSettings opens it again rather than closing it.
        tap(find(board().getPanelSettings(), 92));
        settingsClosed();
        openSettings();
        waitFor("the banner", this::bannerShown);
        tap(find(board().getPanelSettings(), 80));
        openSettings();
        waitFor("no banner", () -> !bannerShown());
        assertTrue("sound off mutes the ads", MobileAds.appMuted);
    }
}
